package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fleeber.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import network.amy.Splash_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The runtime under the X_ classes, as Splash_ and the app's background work use it. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeTest {

    @Test
    public void viewsAreBoundAndTheSetupHookRunsOnceAfterSetContentView() {
        Splash_ splash = Robolectric.buildActivity(Splash_.class).create().get();

        assertSame(splash.findViewById(R.id.haveAccountText), splash.findView(R.id.haveAccountText));
        // initViews ran on the bound fields: it wrote the account links and registered the login
        // receiver, once
        assertEquals("Have an account? Log in", ((TextView) splash.findViewById(R.id.haveAccountText)).getText().toString());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("loginChanged")).size());
    }

    @Test
    public void threadRunnerRunsATaskOnTheMainLooperAfterItsDelay() {
        List<Looper> ranOn = new ArrayList<>();

        ThreadRunner.runTask("", () -> ranOn.add(Looper.myLooper()), 500L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(ranOn.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        assertEquals(1, ranOn.size());
        assertSame(Looper.getMainLooper(), ranOn.get(0));
    }
}
