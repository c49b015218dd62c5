package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unsetUserIdReadsZero() {
        // HeaderInterceptor and the upload services call toString() on it before any login
        assertEquals("0", new ActivityPresenter(context).userId().get().toString());
    }

    @Test
    public void valuesPutOnOneScreenAreReadOnAnother() {
        new ActivityPresenter(context).edit()
                .userId().put(42L)
                .profileId().put(7L)
                .apiToken().put("secret")
                .apply();

        ActivityPresenter other = new ActivityPresenter(context);
        assertEquals(Long.valueOf(42L), other.userId().get());
        assertEquals(Long.valueOf(7L), other.profileId().get());
        assertEquals("secret", other.apiToken().get());
    }

    @Test
    public void reactModuleReadsTheSameKeys() {
        new ActivityPresenter(context).edit().userId().put(42L).apiToken().put("secret").apply();

        // MainReactModule.getUserInformation reads the file directly by these key strings
        SharedPreferences raw = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        assertEquals(42L, raw.getLong("user", 0));
        assertEquals("secret", raw.getString("token", ""));
    }

    @Test
    public void removeClearsTheKey() {
        ActivityPresenter prefs = new ActivityPresenter(context);
        prefs.userId().put(42L);

        prefs.userId().remove();

        assertFalse(new ActivityPresenter(context).userId().exists());
        assertEquals(Long.valueOf(0L), new ActivityPresenter(context).userId().get());
    }

    @Test
    public void coordinatesRoundTripAsBits() {
        ActivityPresenter prefs = new ActivityPresenter(context);
        prefs.latitude().put(Double.doubleToLongBits(41.3851));
        prefs.longitude().put(Double.doubleToLongBits(-2.1734));

        ActivityPresenter other = new ActivityPresenter(context);
        assertEquals(41.3851, Double.longBitsToDouble(other.latitude().get()), 0.0);
        assertEquals(-2.1734, Double.longBitsToDouble(other.longitude().get()), 0.0);
    }
}
