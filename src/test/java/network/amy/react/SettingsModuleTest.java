/*
 * Tests the settings native module as its JS side would call it. Each test opens Home with a
 * signed-in intent, taps the settings entry to start the settings screen, and then calls module
 * methods. It checks the screen each call starts, the extras or React app properties that screen
 * carries, and what the module writes to the stored preferences. Setup gives the package one
 * signature, starts a local server and points the server URL property at it before any screen is
 * built; teardown clears the property and stops the server. next() and open() take the settings
 * screen's started intents one at a time, so they must be read in the order the calls were made.
 */
package network.amy.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.fleeber.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import network.amy.AmyApplication;
import network.amy.DeviceGeocoder;
import network.amy.SignIn;
import network.amy.activities.home.HomeActivity_;
import network.amy.activities.profile.EditLocationActivity_;
import network.amy.react.modules.SettingsModule;
import network.amy.util.helpers.AppLocationHelper;
import network.amy.react.profiles.ArtistMembers_;
import network.amy.react.profiles.edition.EditProfileCommonActivity_;
import network.amy.react.profiles.edition.NewBandActivity_;
import network.amy.react.profiles.edition.NewMusicianActivity_;
import network.amy.react.settings.SettingsActivity_;
import network.amy.react.talents.EditTalentActivity_;
import network.amy.webview.SimpleWebViewActivity_;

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
 * SettingsModule's methods, called on the settings screen as its JS calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsModuleTest {

    /**
     * The cast gives access to the application's React context, which supplies the module, device
     * events and the current activity used below.
     */
    private final AmyApplication app = (AmyApplication) RuntimeEnvironment.getApplication();
    /**
     * Reads the same stored preferences the module writes, so the assertions see the module's
     * writes directly.
     */
    private final ActivityPresenter prefs = new ActivityPresenter(app);
    private HomeActivity_ home;
    private SettingsActivity_ settings;
    private SettingsModule module;
    private LocalServer server;

    @Before
    public void signInAndOpenTheSettings() throws IOException {
        // The package gets one signature before any screen is built, so reads of the app's
        // signatures during setup find one instead of none.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        home = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
        // The click records Home's started intent on its shadow; building the settings screen from
        // that intent gives it the same extras a real start would.
        home.findViewById(R.id.settings).performClick();
        settings = Robolectric.buildActivity(SettingsActivity_.class, shadowOf(home).getNextStartedActivity()).setup().get();
        module = app.reactContext.getNativeModule(SettingsModule.class);
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so a later test cannot pick up this
        // stopped server's address.
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void changeActiveProfileStoresTheProfileAndAsksToReloadProfiles() {
        List<String> events = new ArrayList<>();
        // Only event names are kept; the test checks just that reload_profiles was emitted.
        app.reactContext.addDeviceEventListener((name, data) -> events.add(name));
        WritableMap band = Arguments.createMap();
        band.putString("avatar", "https://img.example/band.png");
        band.putInt("id", 42);
        band.putString("name", "The Band");
        band.putString("nickname", "theband");
        band.putInt("profileTypeId", 19);
        List<Object> answers = new ArrayList<>();

        module.changeActiveProfile(band, promise(answers));

        // The profile id is stored as a long, so the int 42 from the map reads back as 42L.
        assertEquals(42L, (long) prefs.profileId().get());
        assertEquals("The Band", prefs.profileName().get());
        assertEquals(19, (int) prefs.profileTypeId().get());
        // Lets posted main-thread work run, so the drawer's profile name is updated before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // the drawer, which holds the settings
        View drawer = (View) home.findViewById(R.id.settings).getParent();
        assertEquals("The Band", ((TextView) drawer.findViewById(R.id.profileName)).getText().toString());
        assertTrue(events.contains("reload_profiles"));
        // Exactly one resolve with true; a rejection would have added its code string instead.
        assertEquals(Collections.singletonList(true), answers);
    }

    @Test
    public void createProfileOpensTheScreenOfEachType() {
        // MUSICIAN opens the musician screen with dj false, DJ the same screen class with the dj
        // extra true, BAND the band screen, STUDIO the common edit screen with type STUDIO, and
        // EXPLORER starts nothing, so the next started activity is null.
        module.createProfile("MUSICIAN");
        NewMusicianActivity_ musician = open(NewMusicianActivity_.class);
        assertEquals("NewMusicianProfile", component(musician));
        assertFalse(root(musician).getAppProperties().getBoolean("dj"));
        module.createProfile("DJ");
        assertTrue(next(NewMusicianActivity_.class).getBooleanExtra("dj", false));
        module.createProfile("BAND");
        next(NewBandActivity_.class);
        module.createProfile("STUDIO");
        EditProfileCommonActivity_ studio = open(EditProfileCommonActivity_.class);
        assertEquals("EditProfileCommon", component(studio));
        assertEquals("STUDIO", root(studio).getAppProperties().getString("type"));
        module.createProfile("EXPLORER");
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void editTalentMembersAndProfileOpenTheirScreensWithTheirExtras() {
        // Guitar becomes the toolbar title, Strings the talentGroup property and 11 the talentId
        // property; the first argument is not checked here.
        module.editTalent(3, "Guitar", "Strings", 11);
        EditTalentActivity_ talent = open(EditTalentActivity_.class);
        assertEquals("EditTalent", component(talent));
        assertEquals("Guitar", String.valueOf(((Toolbar) talent.findViewById(R.id.toolbar)).getTitle()));
        assertEquals("Strings", root(talent).getAppProperties().getString("talentGroup"));
        assertEquals(11, root(talent).getAppProperties().getInt("talentId"));

        module.editMembers(42);
        ArtistMembers_ members = open(ArtistMembers_.class);
        assertEquals("ArtistMembers", component(members));
        assertEquals(42, root(members).getAppProperties().getInt("bandId"));

        module.editProfile();
        EditProfileCommonActivity_ profile = open(EditProfileCommonActivity_.class);
        // The expected id comes from the server's demo account, so editProfile without arguments
        // must open the signed-in account's profile.
        assertEquals(server.data().accountByEmail(ServerData.DEMO_EMAIL).profileId, root(profile).getAppProperties().getLong("profileId"));
    }

    @Test
    public void privacyPolicyAndTermsOfUseOpenTheirPagesInTheWebView() {
        module.openPrivacyPolicy();
        SimpleWebViewActivity_ privacy = open(SimpleWebViewActivity_.class);
        WebView page = privacy.findView(R.id.mWebView);
        assertEquals("https://share.site.example/privacy", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.loading).getVisibility());
        // Calling the client's onPageFinished directly stands for the load completing; the loading
        // view must go from VISIBLE to GONE.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://share.site.example/privacy");
        assertEquals(View.GONE, privacy.findViewById(R.id.loading).getVisibility());
        module.openTermsOfUse();
        // The terms page is checked only by the data URL of its intent.
        assertEquals("https://share.site.example/terms", next(SimpleWebViewActivity_.class).getDataString());
    }

    @Test
    public void editLocationKeepsThePlacePickedInTheSearchOrSaysThereIsNone() throws Exception {
        List<Object> answers = new ArrayList<>();
        // An empty map stands for no location yet, which leads to the hideBack extra and the
        // settings screen finishing.
        module.editLocation(Arguments.createMap(), 0, promise(answers));
        EditLocationActivity_ location = open(EditLocationActivity_.class);
        // without a location yet there is no way back, and the settings close
        assertTrue(location.getIntent().getBooleanExtra("hideBack", false));
        assertTrue(settings.isFinishing());

        Address found = new Address(Locale.US);
        found.setAddressLine(0, "Rua Augusta 1, Lisboa");
        found.setLatitude(38.71);
        found.setLongitude(-9.14);
        // The static list makes the device geocoder find this one address, so searching Rua
        // Augusta matches it.
        DeviceGeocoder.known = Collections.singletonList(found);
        DialogFragment dialog = search(location, "Rua Augusta",
                shown -> ((TextView) location.findViewById(R.id.address)).getText().length() > 0);
        assertEquals("Rua Augusta 1, Lisboa", ((TextView) location.findViewById(R.id.address)).getText().toString());
        assertFalse(dialog.isAdded());
        // the user's place, set by hand, and the answer to the settings
        assertEquals(38.71, Double.longBitsToDouble(prefs.latitude().get()), 0);
        assertEquals(-9.14, Double.longBitsToDouble(prefs.longitude().get()), 0);
        assertTrue(prefs.manualLocation().get());
        WritableMap place = (WritableMap) answers.get(0);
        // The map is read through toHashMap so lat comes back as a double.
        assertEquals(38.71, (double) place.toHashMap().get("lat"), 0);
        assertEquals("Rua Augusta 1, Lisboa", place.getString("address"));
        // a Home opened later keeps the place set by hand
        // (the helper is one per process; the one made for an earlier test's application is dropped)
        java.lang.reflect.Field helper = AppLocationHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        Robolectric.buildActivity(HomeActivity_.class).setup();
        // Waits a second of wall-clock time for any location update Home starts, so the unchanged
        // latitude shows the manual place was kept.
        long looked = System.currentTimeMillis() + 1000;
        NotificationsModuleTest.waitFor(() -> System.currentTimeMillis() > looked);
        assertEquals(38.71, Double.longBitsToDouble(prefs.latitude().get()), 0);

        // Nowhere is not in the known list, so the dialog shows noAddressFound and keeps its
        // search button visible.
        dialog = search(location, "Nowhere",
                shown -> shown.getView().findViewById(R.id.noAddressFound).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.noAddressFound).getVisibility());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.search).getVisibility());

        // with no screen in front, a call is refused at once
        app.reactContext.onHostDestroy(app.reactContext.getCurrentActivity());
        answers.clear();
        module.editLocation(Arguments.createMap(), 0, promise(answers));
        assertEquals(Collections.singletonList("500"), answers);
    }

    /**
     * Searches the address in the location screen's dialog; the search runs in the background
     * until done says it has answered.
     */
    private DialogFragment search(EditLocationActivity_ location, String address, Predicate<DialogFragment> done) {
        // The search button opens the dialog; idling commits the fragment so findFragmentByTag
        // finds it under the address tag.
        location.findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) location.getSupportFragmentManager().findFragmentByTag("address");
        ((EditText) dialog.getView().findViewById(R.id.address)).setText(address);
        dialog.getView().findViewById(R.id.search).performClick();
        // waitFor idles the main looper between polls, so results posted back from the background
        // search can reach the dialog.
        NotificationsModuleTest.waitFor(() -> done.test(dialog));
        return dialog;
    }

    private Intent next(Class<? extends Activity> screen) {
        // Takes and consumes the settings screen's next started intent, and asserts that it
        // targets the expected screen class.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Builds and sets up the screen from that intent, so its React root and views exist.
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    private static ReactRootView root(Activity screen) {
        return screen.findViewById(R.id.reactRoot);
    }

    private static String component(Activity screen) {
        return root(screen).getJSModuleName();
    }

    /**
     * Resolved values are added as they are and rejections as their code, so one list records the
     * outcome in call order.
     */
    private static Promise promise(List<Object> answers) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                answers.add(value);
            }

            @Override
            public void reject(String code, String message) {
                answers.add(code);
            }
        };
    }
}
