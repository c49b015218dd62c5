/*
 * Robolectric tests of the profile pages, each run against a LocalServer started for that test and
 * checked both on screen and in ServerData. Pages are reached through open, which builds
 * HomeActivity_ signed in as the demo account once per test, searches a name on the search tab,
 * taps the first card with that name and builds the expected activity from Home's started intent,
 * waiting until its menuEnabled flag is set. Menu actions are driven by calling
 * onOptionsItemSelected with items from a freshly built RoboMenu, so menu titles always reflect
 * the page's current state. Background work is awaited with waitFor, and startServer must run
 * first: it clears the SearchManager singleton and points ServerUrls.PROPERTY at the new server.
 */
package network.amy.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.ProfileTypeBase;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import network.amy.SignIn;
import network.amy.activities.band.BandPositionActivity_;
import network.amy.activities.band.OpenPositionsList_;
import network.amy.activities.home.HomeActivity;
import network.amy.activities.home.HomeActivity_;
import network.amy.activities.providerArea.ProviderAreaMainActivity_;
import network.amy.common.ui_items.DefaultLoginDialog;
import network.amy.db.provider.DBContentProvider;
import network.amy.react.chats.ChatMessagesActivity_;
import network.amy.react.profiles.edition.EditProfileCommonActivity_;
import network.amy.util.helpers.SearchManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;
import server.ServerData;
import unnamed.DefaultProfileFragment;
import unnamed.ServerUrls;

/**
 * The profile pages and what they reach, opened from the search tab's cards after the sign-in, or
 * by a shared link, and served by the server stand-in: musician, band and provider pages, follow,
 * block, share, message and the login prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ServerData.Account demo;
    private Profile ana;
    /**
     * Built by the first open call in a test and reused by later calls in the same test.
     */
    private HomeActivity_ home;

    @Before
    public void startServer() throws Exception {
        // The search is one per process; a test before this one may have made it for its own server.
        java.lang.reflect.Field search = SearchManager.class.getDeclaredField("instance");
        search.setAccessible(true);
        search.set(null, null);
        // The installed package is given a single signature before the server starts and before
        // any activity is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        // Ana's Profile, taken from the server's profiles by the id of her account.
        ana = server.data().profiles.get(server.data().accountByEmail("ana@fleeber.example").profileId);
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void eachTypeOpensOnItsPageFromItsSearchCard() {
        // Follower counts as the header shows them: one for Ana and for the band, none for the
        // studio.
        assertPage(open("Ana Lima", UserMusicianProfile_.class), "Ana Lima", "1");
        assertPage(open("The Night Owls", BandProfile_.class), "The Night Owls", "1");
        assertPage(open("Echo Studio", CommonProviderProfile_.class), "Echo Studio", "0");
    }

    @Test
    public void followThenUnfollowKeepsServerTableAndMenuTogether() {
        // The Profile is taken from the server first so its id can be checked in both the local
        // follow table and the server.
        Profile shop = byName("Fret Shop");
        BaseProfile page = open("Fret Shop", CommonProviderProfile_.class);
        assertEquals("Follow", menuTitle(page, R.id.action_follow));

        page.onOptionsItemSelected(menu(page).findItem(R.id.action_follow));
        // A follow is awaited in the local follow table (has_follow 1), then checked on the
        // server, in the menu title and in the header's follower count.
        waitFor(() -> followRow(shop.getId()) == 1);
        assertTrue(server.data().followed(demo.profileId).contains(shop.getId()));
        assertEquals("Unfollow", menuTitle(page, R.id.action_follow));
        assertEquals("1", page.headerFragment.titleView.getText().toString());

        page.onOptionsItemSelected(menu(page).findItem(R.id.action_follow));
        // Unfollowing sets the same local row back to 0 rather than deleting it.
        waitFor(() -> followRow(shop.getId()) == 0);
        assertFalse(server.data().followed(demo.profileId).contains(shop.getId()));
        assertEquals("Follow", menuTitle(page, R.id.action_follow));

        // the profile is gone meanwhile: the server gives no result and the page stays unfollowed
        server.data().profiles.remove(shop.getId());
        page.onOptionsItemSelected(menu(page).findItem(R.id.action_follow));
        // The wait ends only when the snackbar is shown and the controller has not marked the
        // profile as followed.
        waitFor(() -> page.findViewById(R.id.snackbar_text) != null && !page.followController.isFollowing());
        assertEquals("This profile no longer exists.", ((TextView) page.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals("Follow", menuTitle(page, R.id.action_follow));
        assertEquals("0", page.headerFragment.titleView.getText().toString());
    }

    @Test
    public void theHeaderFadeInEndsWhenTheTransitionEndsBeforeTheHeaderPageHasItsView() {
        View snapshot = new View(app);
        // A bare View is faded without the page's header fragment around it and must end hidden.
        new DefaultProfileFragment().fadeInView(snapshot);
        assertEquals(View.GONE, snapshot.getVisibility());
    }

    @Test
    public void blockAsksFirstAndUnblockDoesNot() {
        BaseProfile page = open("Ana Lima", UserMusicianProfile_.class);

        // Block first shows a confirmation dialog; until its positive button is pressed, nothing
        // is blocked on the server.
        page.onOptionsItemSelected(menu(page).findItem(R.id.action_block));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.block_profile_alert), shadowOf(confirm).getMessage().toString());
        assertFalse(server.data().blocked(demo.profileId).contains(ana.getId()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> page.followController.isBlocked());
        assertTrue(server.data().blocked(demo.profileId).contains(ana.getId()));
        // Blocking also leaves the profile out of the demo's followed list.
        assertFalse(server.data().followed(demo.profileId).contains(ana.getId()));
        assertEquals("Unblock profile", menuTitle(page, R.id.action_block));

        // Unblocking runs at once, with no dialog in between.
        page.onOptionsItemSelected(menu(page).findItem(R.id.action_block));
        waitFor(() -> !page.followController.isBlocked());
        assertFalse(server.data().blocked(demo.profileId).contains(ana.getId()));
    }

    @Test
    public void shareSendsTheLinkMessageOpensTheChatAndEditOpensTheEditor() {
        BaseProfile page = open("Ana Lima", UserMusicianProfile_.class);

        page.onOptionsItemSelected(menu(page).findItem(R.id.action_share));
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the musician link built from Ana's nickname.
        assertEquals("https://bandly.example/musician/" + ana.getNickname(), share.getStringExtra(Intent.EXTRA_TEXT));

        // The chat hash puts the smaller profile id first: with ids 7 and 3 it is "3-7".
        String hash = ana.getId() < demo.profileId ? ana.getId() + "-" + demo.profileId : demo.profileId + "-" + ana.getId();
        page.fab.performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatMessagesActivity_.class.getName(), chat.getComponent().getClassName());
        assertEquals(hash, chat.getStringExtra("hash"));

        // The demo account's own page shows the header container, from which the editor is opened
        // with the demo's profileId.
        BaseProfile own = open("Dana Demo", UserMusicianProfile_.class);
        assertEquals(android.view.View.VISIBLE, own.headerContainer.getVisibility());
        own.findViewById(R.id.edit_profile_click).performClick();
        Intent edit = shadowOf(own).getNextStartedActivity();
        assertEquals(EditProfileCommonActivity_.class.getName(), edit.getComponent().getClassName());
        assertEquals(demo.profileId, edit.getLongExtra("profileId", 0));
    }

    @Test
    public void aVisitorWhoIsNotLoggedInOpensASharedLinkAndGetsTheLoginPromptInsteadOfFollowing() {
        // The link must resolve to UserMusicianProfile_ through the package's intent filters, as
        // it would when opened from outside.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bandly.example/musician/" + ana.getNickname()));
        assertEquals(UserMusicianProfile_.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The page is built straight from the link; Home is never built in this test, so no one is
        // signed in.
        BaseProfile page = Robolectric.buildActivity(UserMusicianProfile_.class, link).setup().get();
        assertPage(page, "Ana Lima", "1");
        assertFalse(page.isFinishing());

        // taps closer than 800 ms to the last prompt are ignored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Following while signed out shows the DefaultLoginDialog tagged "loginDialog" instead.
        page.onOptionsItemSelected(menu(page).findItem(R.id.action_follow));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment prompt = page.getSupportFragmentManager().findFragmentByTag("loginDialog");
        assertTrue(prompt instanceof DefaultLoginDialog);
        assertEquals(app.getString(R.string.pleaseLoginToUseFeature),
                ((TextView) prompt.getView().findViewById(R.id.loginMessage)).getText().toString());
        // Ana still has no row in the local follow table.
        assertEquals(-1, followRow(ana.getId()));
    }

    @Test
    public void aBandsOpenPositionsAreListedRemovedOpenedAndTheirApplicationsAnswered() {
        ServerData data = server.data();
        // A band owned by the demo account with three positions; Bass gets two applications, from
        // Ana and from Fret Shop.
        Profile band = data.addProfile(demo, "Demo Band", ProfileTypeBase.BAND_ARTIST);
        data.addPosition(band, "Vocals");
        ServerData.Position drums = data.addPosition(band, "Drums");
        ServerData.Position bass = data.addPosition(band, "Bass");
        ServerData.Application fromAna = data.addApplication(bass, ana.getId());
        ServerData.Application fromShop = data.addApplication(bass, byName("Fret Shop").getId());

        BaseProfile page = open("Demo Band", BandProfile_.class);
        // The open_positions item starts the list with showActions true, so rows carry remove
        // buttons.
        page.onOptionsItemSelected(menu(page).findItem(R.id.open_positions));
        Intent listIntent = shadowOf(page).getNextStartedActivity();
        assertTrue(listIntent.getBooleanExtra("showActions", false));
        Activity list = Robolectric.buildActivity(OpenPositionsList_.class, listIntent).setup().get();
        RecyclerView rows = list.findViewById(R.id.positionList);
        waitFor(() -> rowCount(rows) == 3);
        // Rows are shown as Bass, Drums, Vocals, not in the order they were added.
        assertEquals("Bass", rowText(rows, 0, R.id.talentName));
        assertEquals("Drums", rowText(rows, 1, R.id.talentName));
        assertEquals("Vocals", rowText(rows, 2, R.id.talentName));

        // Row 2 is Vocals; its removal asks for confirmation first.
        rows.getChildAt(2).findViewById(R.id.removeButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sure_to_remove_position), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rowCount(rows) == 2);
        assertTrue(data.positions.containsKey(drums.id));
        // After confirming, Vocals is gone from the band's positions on the server while Drums
        // remains.
        assertFalse(data.positions.values().stream().anyMatch(p -> p.bandId == band.getId() && p.talentName.equals("Vocals")));

        // Row 0 is Bass, which opens its position screen with Bass's positionId.
        rows.getChildAt(0).performClick();
        Intent positionIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(bass.id, positionIntent.getLongExtra("positionId", 0));
        Activity position = Robolectric.buildActivity(BandPositionActivity_.class, positionIntent).setup().get();
        RecyclerView applications = position.findViewById(R.id.applicationList);
        waitFor(() -> rowCount(applications) == 2);
        assertEquals("Ana Lima", rowText(applications, 0, R.id.profileName));

        // Declining Ana stores accepted as FALSE and drops her row, leaving Fret Shop in row 0.
        applications.getChildAt(0).findViewById(R.id.declineButton).performClick();
        waitFor(() -> rowCount(applications) == 1);
        assertEquals(Boolean.FALSE, fromAna.accepted);
        assertEquals("Fret Shop", rowText(applications, 0, R.id.profileName));

        applications.getChildAt(0).findViewById(R.id.acceptButton).performClick();
        // The wait needs a dialog other than the earlier removal confirmation, and one that is
        // showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog accepted = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New band member: Fret Shop joins the band", shadowOf(accepted).getMessage().toString());
        assertEquals(Boolean.TRUE, fromShop.accepted);
        // Accepting stores accepted as TRUE and makes the applicant a member of the band.
        assertTrue(data.members(band.getId()).contains(fromShop.profileId));
        accepted.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(position::isFinishing);
        // Closing the dialog finishes the position screen, and the filled Bass position leaves the
        // list, so only Drums remains.
        waitFor(() -> rowCount(rows) == 1);
    }

    @Test
    public void aProvidersClientAreaIsSubscribedListedAndOpened() {
        BaseProfile page = open("Echo Studio", CommonProviderProfile_.class);
        // Echo Studio's menu shows the client-area item.
        MenuItem area = menu(page).findItem(R.id.action_special_area);
        assertTrue(area.isVisible());

        page.onOptionsItemSelected(area);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The first dialog has no items: the demo account is not yet subscribed to any area.
        assertEquals(0, shadowOf(offer).getItems().length);
        // Its positive button subscribes; a second dialog then lists the new area and a success
        // toast is shown.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        AlertDialog listed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Echo Studio clients", shadowOf(listed).getItems()[0].toString());
        assertEquals(app.getString(R.string.successfully_subscribed), ShadowToast.getTextOfLatestToast());

        // The area screen is opened from the page and shows the area's title once loading is
        // hidden.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(ProviderAreaMainActivity_.class.getName(), opened.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ProviderAreaMainActivity_.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Echo Studio clients", ((TextView) screen.findViewById(R.id.area_title)).getText().toString());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.loading).getVisibility());
    }

    /**
     * Signs in once, then opens the page as a user does: the name searched on Home's search tab and
     * its card tapped; waits until the server's profile is shown.
     */
    private BaseProfile open(String name, Class<? extends Activity> expected) {
        // Signing in and the first search-tab load happen once per test; later calls only search
        // again.
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
            ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(HomeActivity.SEARCH_TAB).performClick();
            // once the map is ready, it shows what is around the device's place
            waitFor(() -> home.findViewById(R.id.resultsList) != null && rowCount(home.findViewById(R.id.resultsList)) > 0);
        }
        ((EditText) home.findViewById(R.id.searchEditText)).setText(name);
        // The name typed into the search box is searched with the icon button.
        home.findViewById(R.id.searchIconButton).performClick();
        RecyclerView cards = home.findViewById(R.id.resultsList);
        View[] card = new View[1];
        // the first card of that name: a band's positions show the band's name too
        waitFor(() -> {
            // Reset on every round so a card from an earlier poll is never kept; the loop stops at
            // the first match.
            card[0] = null;
            for (int i = 0; card[0] == null && i < rowCount(cards); i++) {
                card[0] = name.equals(rowText(cards, i, R.id.result_name)) ? cards.getChildAt(i) : null;
            }
            return card[0] != null;
        });
        card[0].findViewById(R.id.result_container).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The card must open the activity class the caller expects for that profile type.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        BaseProfile page = (BaseProfile) Robolectric.buildActivity((Class<Activity>) expected, intent).setup().get();
        // menuEnabled is the page's signal that the server's profile has been shown.
        waitFor(() -> page.menuEnabled);
        return page;
    }

    private static void assertPage(BaseProfile page, String name, String followers) {
        waitFor(() -> page.menuEnabled);
        assertEquals(name, page.collapsingToolbar.getTitle().toString());
        assertEquals(followers, page.headerFragment.titleView.getText().toString());
        RecyclerView cards = page.recyclerView;
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 2000);
        // The first card on the page must show the profile's name too.
        assertEquals(name, ((TextView) cards.getChildAt(0).findViewById(R.id.infoTitle)).getText().toString());
    }

    private static int rowCount(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // -1 while the list is hidden or has no adapter, so waits for a count keep polling.
        return list.getVisibility() == android.view.View.VISIBLE && list.getAdapter() != null ? list.getChildCount() : -1;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // Reads a child that rowCount has already laid out; it is not measured again here.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static RoboMenu menu(BaseProfile page) {
        RoboMenu menu = new RoboMenu(page);
        // A new menu is created on every call and idled so work posted while it was built has run.
        page.onCreateOptionsMenu(menu);
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private static String menuTitle(BaseProfile page, int id) {
        MenuItem item = menu(page).findItem(id);
        assertNotNull(item);
        return item.getTitle().toString();
    }

    private Profile byName(String name) {
        for (Profile profile : server.data().profiles.values()) {
            if (profile.getName().equals(name)) {
                return profile;
            }
        }
        // A missing name fails the test with that name as the message.
        throw new AssertionError(name);
    }

    /**
     * has_follow of the profile's row in the local follow table, -1 without a row.
     */
    private int followRow(long profileId) {
        try (Cursor rows = app.getContentResolver().query(DBContentProvider.profileFollowUri,
                new String[] {"has_follow"}, "id_profile = ?", new String[] {String.valueOf(profileId)}, null)) {
            // has_follow of the first row, or -1 when the query finds none.
            return rows.moveToFirst() ? rows.getInt(0) : -1;
        }
    }

    /**
     * The pages load on TaskScheduler threads and report on the main looper.
     */
    static void waitFor(BooleanSupplier done) {
        // Deadline of 15000 ms; each round runs posted main-looper work, then sleeps 20 ms before
        // checking again.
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
