/*
 * Checks MainReactModule's calls as the React JavaScript makes them, inside a signed-in app with
 * Home built over a local server started for each test. The user information is compared with the
 * demo account read from the server's data. Screen-opening calls are checked by the intents Home
 * queues. The pickers are driven through pick, which runs a full started-for-result round trip
 * from Settings. Each promise stores its single resolved value in a one-slot array, or an
 * AssertionError on rejection, and the test reads that slot afterwards.
 */
package network.amy.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.ProfileTypeBase;

import network.amy.AmyApplication;
import network.amy.SignIn;
import network.amy.activities.home.HomeActivity_;
import network.amy.profiles.UserMusicianProfile_;
import network.amy.react.modules.MainReactModule;
import network.amy.react.profiles.SelectProfilesActivity_;
import network.amy.react.settings.SettingsActivity_;
import network.amy.react.talents.TalentsPickerReactActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;
import server.ServerData;
import unnamed.ServerUrls;

/**
 * MainModule, called as the JavaScript of the React screens calls it, with the app's package and
 * screens around it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainModuleTest {

    private final AmyApplication app = (AmyApplication) RuntimeEnvironment.getApplication();
    private LocalServer server;
    /**
     * The demo account as the server holds it, the source of the expected ids.
     */
    private ServerData.Account demo;
    private MainReactModule module;
    private HomeActivity_ home;

    @Before
    public void signInAndOpenHome() throws java.io.IOException {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        home = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
        module = app.reactModules.mainReactModule;
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void userInformationIsTheStoredUser() {
        // Read straight after the call, so getUserInformation must resolve before it returns.
        Object[] answer = new Object[1];
        module.getUserInformation(promise(answer));
        WritableMap user = (WritableMap) answer[0];
        // Numbers in the map come back as Double, so the ids are compared as doubles with zero
        // tolerance.
        assertEquals((double) demo.profileId, (double) user.toHashMap().get("profileId"), 0);
        assertEquals((double) demo.userId, (double) user.toHashMap().get("userId"), 0);
        assertEquals("Dana Demo", user.getString("name"));
        assertEquals(ServerData.DEMO_EMAIL, user.getString("email"));
        assertTrue(user.getBoolean("logged"));
    }

    @Test
    public void openProfileOpensThePageAndClosesTheDrawers() {
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // Opened without animation, so the drawer counts as open at once.
        drawer.openDrawer(GravityCompat.START, false);
        long ana = server.data().accountByEmail("ana@fleeber.example").profileId;

        // The profile id is narrowed to int as the JavaScript passes it; the page's intent must
        // carry it back as a long extra.
        module.openProfile((int) ana, "Ana Lima", ProfileTypeBase.USER_MUSICIAN.getId());
        // Runs posted main-thread work before the intent and the drawer state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(UserMusicianProfile_.class.getName(), page.getComponent().getClassName());
        assertEquals(ana, page.getLongExtra("profileId", 0));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void thePickersResolveTheirPromisesWithWhatWasPicked() {
        home.findViewById(R.id.settings).performClick();
        // The pickers are started for a result from Settings, the current screen, so its
        // controller is kept for pause and resume in pick.
        ActivityController<SettingsActivity_> settings = Robolectric.buildActivity(SettingsActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Activity screen = settings.get();

        Object[] profiles = new Object[1];
        // The picked ids come back as a JSON string: the doubles 7.0 and 9.0 become [7,9].
        module.selectProfiles("BAND", true, false, promise(profiles));
        pick(settings, SelectProfilesActivity_.class, picker -> module.profilesSelected(JavaOnlyArray.of(7.0, 9.0)));
        assertEquals("[7,9]", profiles[0]);

        Object[] talents = new Object[1];
        module.selectTalents(false, promise(talents));
        pick(settings, TalentsPickerReactActivity_.class, picker -> module.talentsSelected(JavaOnlyArray.of(3.0)));
        assertEquals("[3]", talents[0]);

        Object[] information = new Object[1];
        // The current choice reaches the picker as a JSON array in the currentInfo extra.
        module.selectMultiInformation("styles", JavaOnlyArray.of("Jazz"), promise(information));
        // peek leaves the request queued, so pick can still take it next.
        Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals("[\"Jazz\"]", asked.getStringExtra("currentInfo"));
        pick(settings, BaseMultiPickerReactActivity_.class, picker -> module.informationSelected(JavaOnlyArray.of("Jazz", "Soul")));
        assertEquals("[\"Jazz\",\"Soul\"]", information[0]);
    }

    @Test
    public void homeTabsAndErrorsReachTheScreens() {
        // Index 2 must become the selected tab child once posted work has run.
        module.changeHomeTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout tabs = home.findViewById(R.id.tabs);
        assertTrue(tabs.getChildAt(2).isSelected());

        module.goToHome();
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), again.getComponent().getClassName());
        // The restart must carry CLEAR_TOP; a bit mask is used because other flags may be set as
        // well.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        module.showError("No connection");
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the picker the module started for a result, lets it answer as its JavaScript would,
     * and hands its result back to the screen that asked.
     */
    private void pick(ActivityController<? extends Activity> screen, Class<? extends Activity> type, java.util.function.Consumer<Activity> answer) {
        // Consumes the request, and fails if the module started a different screen.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        // Pausing the asker before the picker starts and resuming it after the result follows the
        // platform's order, where a result arrives before onResume.
        screen.pause();
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, asked.intent).setup();
        Activity picker = opened.get();
        // The answer is a module call, as the picker's JavaScript would make it, and it must
        // finish the picker.
        answer.accept(picker);
        assertTrue(picker.isFinishing());
        // The picker is paused before its result is delivered, as it would be while leaving.
        opened.pause();
        // The picker's own code and intent become the result of the request the module made.
        shadowOf(screen.get()).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screen.resume();
    }

    private static Promise promise(Object[] answer) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                answer[0] = value;
            }

            @Override
            public void reject(String code, String message) {
                // Stored in the slot in place of a value, so an equality check on it fails and
                // shows the code and message.
                answer[0] = new AssertionError(code + " " + message);
            }
        };
    }
}
