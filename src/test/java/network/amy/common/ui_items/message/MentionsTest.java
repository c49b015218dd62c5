package network.amy.common.ui_items.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.FrameLayout;

import com.fleeber.R;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;
import server.ServerData;
import unnamed.ActivityPresenter;
import unnamed.ServerUrls;

/**
 * Mentions as the signed-in demo account types them, the profiles coming from the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ServerData.Account demo;

    @Before
    public void signIn() throws IOException {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        demo.apiToken = ServerData.newToken();
        new ActivityPresenter(app).edit().userId().put(demo.userId).profileId().put(demo.profileId)
                .apiToken().put(demo.apiToken).loggedIn().put(true).apply();
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void typingAtAndThreeLettersOffersProfilesAndPickingOneTagsIt() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(R.id.view_container);
        TaggingEditText input = new TaggingEditText_(activity, null);
        root.addView(input);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        type(input, "Hi @Li");
        assertTrue(!input.popUp.isShowing());
        type(input, "m");
        waitFor(() -> input.popUp.isShowing());
        input.popUp.profileList.getChildAt(0).performClick();

        long ana = server.data().accountByEmail("ana@fleeber.example").profileId;
        assertEquals("Hi Ana Lima", input.getText().toString());
        assertEquals("Hi <profile_tag id=\"" + ana + "\" extra=\"0\">Ana Lima</profile_tag>", input.getTaggedContent());
    }

    /** Types the text a key at a time, then waits as long as a user who stops typing. */
    static void type(TaggingEditText input, String text) throws InterruptedException {
        for (char key : text.toCharArray()) {
            input.getText().append(key);
        }
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
