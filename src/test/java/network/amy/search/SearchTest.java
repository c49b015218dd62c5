/*
 * Drives Home's search tab against a local server and counts search broadcasts to know when each
 * background search has begun and finished. Setup clears the search manager's static instance so
 * it is made again for this test's server, gives the package a signature, sets the server URL
 * property and registers a receiver that keeps every intent with SearchManager.ACTION. starts()
 * and ends() count those intents with the searchStart or searchEnd extra. Opening the tab makes
 * one map search, so the first typed search is the second to end, and tests wait for ends() to
 * reach such counts. Helpers type and wait out the typing pause, walk the map's views for pins and
 * the info window, and lay lists out so that their rows exist.
 */
package network.amy.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fleeber.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.content.ContextCompat;

import com.fleeber.api.domain.search.IndexType;
import com.fleeber.api.domain.search.ResultObject;

import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import network.amy.SignIn;
import network.amy.activities.events.EventActivity_;
import network.amy.activities.home.HomeActivity;
import network.amy.activities.home.HomeActivity_;
import network.amy.profiles.UserMusicianProfile_;
import network.amy.react.chats.ChatMessagesActivity_;
import network.amy.util.helpers.SearchManager;
import network.amy.webview.StudioCalendarWebViewActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LocalServer;
import server.ServerData;
import unnamed.ServerUrls;

/**
 * The search of the search tab, signed in on the login screen, with the map that the Maps SDK
 * finds in the Play services stand-in, over HTTP to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in setup; the tests read it through starts() and ends().
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // The search is one per process; a test before this one may have made it for its own server.
        java.lang.reflect.Field search = SearchManager.class.getDeclaredField("instance");
        search.setAccessible(true);
        // Nulling the static field makes the next getInstance call build a manager bound to this
        // test's server URL.
        search.set(null, null);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within the app.
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(SearchManager.ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void aFailedSearchKeepsTheLastResults() {
        HomeActivity_ home = openSearchTab(SignIn.demo());
        search(home, "jazz");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // With the server stopped, the drums search fails; the third end counts the map search,
        // jazz and drums. No new dialog, a hidden loader and jazz's 2 pins and 2 rows show the
        // last results were kept.
        server.stop();

        ((EditText) home.findViewById(R.id.searchEditText)).setText("drums");
        home.findViewById(R.id.searchIconButton).performClick();
        waitFor(() -> ends() == 3);

        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, home.findViewById(R.id.loadingView).getVisibility());
        assertEquals(2, pins(home).size());
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.resultsList)).getAdapter().getItemCount());
    }

    @Test
    public void typingSearchesOnceAfterThePauseAndShowsTypedPinsAndCards() throws Exception {
        HomeActivity_ home = openSearchTab(SignIn.demo());
        EditText field = home.findViewById(R.id.searchEditText);

        field.setText("ja");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The one start is the map's from openSearchTab; ja starts no search within a second of
        // looper time.
        assertEquals(1, starts());
        field.setText("jaz");
        // Only 100 ms pass before the next change, under the 350 ms pause, so jaz never searches
        // and jazz is the only typed search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        field.setText("jazz");
        pause();
        waitFor(() -> ends() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, starts());
        List<ResultObject> results = SearchManager.getInstance(app).getResultBundle().getResults();
        assertEquals(2, results.size());
        List<ImageView> pins = pins(home);
        assertEquals(2, pins.size());
        for (int i = 0; i < results.size(); i++) {
            // Event results must use pin_event and any other type pin_product, in the same order
            // as the results.
            int pin = results.get(i).getSearchResultTypeId() == IndexType.EVENT.ordinal() ? R.drawable.pin_event : R.drawable.pin_product;
            assertEquals(pin, shadowOf(pins.get(i).getDrawable()).getCreatedFromResId());
        }
        assertEquals(2, pager(home).getAdapter().getCount());
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.resultsList)).getAdapter().getItemCount());
    }

    @Test
    public void swipingTheCardsSelectsTheMarkerAndAMarkerTapShowsItsCard() throws Exception {
        HomeActivity_ home = openSearchTab(SignIn.demo());
        search(home, "jazz");
        List<ResultObject> results = SearchManager.getInstance(app).getResultBundle().getResults();

        // Selecting card 1 and idling lets the map react before its pin and info window are read.
        pager(home).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // the map centres on the card's pin and shows its name
        ImageView pin = pins(home).get(1);
        // A pin translated to half its parent's width and height, within 1 px, sits at the map's
        // centre.
        assertEquals(((View) pin.getParent()).getWidth() / 2, pin.getTranslationX(), 1);
        assertEquals(((View) pin.getParent()).getHeight() / 2, pin.getTranslationY(), 1);
        assertEquals(results.get(1).getName(), infoWindow(home));

        // Tapping pin 0 must move the pager back to card 0 and switch the info window to that
        // result.
        pins(home).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager(home).getCurrentItem());
        assertEquals(results.get(0).getName(), infoWindow(home));
    }

    @Test
    public void theToggleButtonSwitchesTheSheetBetweenMapAndList() {
        HomeActivity_ home = openSearchTab(SignIn.demo());
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(home.findViewById(R.id.bottomSheetView));
        // The sheet starts collapsed; each toggle click flips it between collapsed and expanded.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        home.findViewById(R.id.toggleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals(View.GONE, home.findViewById(R.id.suggestionsCard).getVisibility());
        // back on the search tab from another, the suggestions show again
        ViewGroup tabs = home.findViewById(R.id.tabs);
        // Leaving for the feed tab and coming back to search must bring the suggestions card back
        // while the sheet stays expanded.
        tabs.getChildAt(HomeActivity.FEED_TAB).performClick();
        tabs.getChildAt(HomeActivity.SEARCH_TAB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.suggestionsCard).getVisibility());

        home.findViewById(R.id.toggleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
    }

    @Test
    public void aCardOpensItsPageAndItsButtonFollowsOrUnfollows() throws Exception {
        HomeActivity_ home = openSearchTab(SignIn.demo());
        search(home, "jazz");
        RecyclerView list = laidOut(home.findViewById(R.id.resultsList));
        List<ResultObject> results = SearchManager.getInstance(app).getResultBundle().getResults();
        // With two results of which one is an event, the event's row is 0 if the first result is
        // an event and 1 otherwise.
        int event = results.get(0).getSearchResultTypeId() == IndexType.EVENT.ordinal() ? 0 : 1;

        list.getChildAt(event).findViewById(R.id.result_container).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(EventActivity_.class.getName(), opened.getComponent().getClassName());
        // The event page's data is the share URL built from the result id.
        assertEquals(Uri.parse("https://shared.app.example/event/" + results.get(event).getResultId()), opened.getData());

        ServerData.Account demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        // The demo account already follows Ana Lima, the first result, so a tap on her follow
        // button unfollows, and the wait polls the server's data until her id is gone.
        search(home, "ana lima");
        list = laidOut(home.findViewById(R.id.resultsList));
        ResultObject ana = SearchManager.getInstance(app).getResultBundle().getResults().get(0);
        list.getChildAt(0).findViewById(R.id.result_container).performClick();
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(UserMusicianProfile_.class.getName(), opened.getComponent().getClassName());
        assertEquals((long) ana.getResultId(), opened.getLongExtra("profileId", 0));
        assertTrue(server.data().followed(demo.profileId).contains(ana.getResultId()));
        list.getChildAt(0).findViewById(R.id.follow_button).performClick();
        waitFor(() -> !server.data().followed(demo.profileId).contains(ana.getResultId()));
    }

    @Test
    public void theSuggestionsFillFromTheServerAndOneRunsItsSearch() {
        HomeActivity_ home = openSearchTab(SignIn.demo());
        search(home, "jazz");
        RecyclerView suggestions = laidOut(home.findViewById(R.id.suggestionsList));
        // The server answers the jazz search with two suggestions.
        assertEquals(2, suggestions.getAdapter().getItemCount());

        // The second suggestion's text fills the search field; after the pause its search is the
        // third to end and finds one result.
        suggestions.getChildAt(1).performClick();
        assertEquals("Jazz Jam Night", ((EditText) home.findViewById(R.id.searchEditText)).getText().toString());
        pause();
        waitFor(() -> ends() == 3);
        assertEquals(1, SearchManager.getInstance(app).getResultBundle().getResults().size());
    }

    @Test
    public void aSearchBeyondItsPlaceAsksBeforeShowingAndNothingFoundSaysSo() {
        HomeActivity_ home = openSearchTab(SignIn.demo());
        ((EditText) home.findViewById(R.id.suggestionInput)).setText("Berlin");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        search(home, "jazz");
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        home.findViewById(R.id.searchIconButton).performClick();
        waitFor(() -> ends() == 3);

        AlertDialog widen = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.expandSearch), shadowOf(widen).getMessage().toString());
        // Accepting the wider search shows the 2 pins; tuba then ends as the fourth search with
        // the noResults message.
        widen.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pins(home).size());

        ((EditText) home.findViewById(R.id.searchEditText)).setText("tuba");
        home.findViewById(R.id.searchIconButton).performClick();
        waitFor(() -> ends() == 4);
        assertEquals(app.getString(R.string.noResults), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSearchLinkOpensTheSearchTabAndSearchesItsText() {
        // Called only to sign in; its intent is not used, and the link intent carries no extras.
        SignIn.demo();
        // the link as a browser hands it, without a screen
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/search/Jazz+Jam+Night"));
        // The manifest's intent filter must route the link to Home.
        assertEquals(HomeActivity_.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<HomeActivity_> screen = Robolectric.buildActivity(HomeActivity_.class, link).setup();
        HomeActivity_ home = screen.get();
        // the link's search, and the map's around the device once the map is ready
        waitFor(() -> ends() == 2);

        assertEquals(View.VISIBLE, home.findViewById(R.id.searchTab).getVisibility());
        List<ResultObject> results = SearchManager.getInstance(app).getResultBundle().getResults();
        assertEquals(IndexType.EVENT, IndexType.findById(results.get(0).getSearchResultTypeId()));
        // back on Home from another screen, the link doesn't search again
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, starts());
    }

    @Test
    public void aVisitorsSearchLinkShowsTheResultsAndAFollowOrMessageAsksForTheLogin() {
        // Location permissions are granted with nobody signed in, so only the link gives Home its
        // search.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // nobody signed in; the link as a browser hands it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/search/ana+lima"));
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, link).setup().get();
        // At least 2 ends, as with the signed-in link, before the rows are laid out.
        waitFor(() -> ends() >= 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(home.isFinishing());
        RecyclerView list = laidOut(home.findViewById(R.id.resultsList));
        assertEquals("Ana Lima", SearchManager.getInstance(app).getResultBundle().getResults().get(0).getName());
        list.getChildAt(0).findViewById(R.id.follow_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Follow without a login shows the dialog tagged loginDialog with the please-login
        // message.
        DialogFragment prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("loginDialog");
        assertEquals(app.getString(R.string.pleaseLoginToUseFeature),
                ((TextView) prompt.getView().findViewById(R.id.loginMessage)).getText().toString());

        // a message asks too, and once logged in the chat opens over Home
        prompt.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(0).findViewById(R.id.message_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("loginDialog");
        prompt.getView().findViewById(R.id.loginButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent started by the login button goes through SignIn.demo, and the intent it
        // returns must name the chat screen.
        Intent chat = SignIn.demo(shadowOf(home).getNextStartedActivity());
        assertEquals(ChatMessagesActivity_.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void aMusiciansCardShowsItsTalentsAndAStudiosCardBooksTheStudio() {
        HomeActivity_ home = openSearchTab(SignIn.demo());
        search(home, "ana lima");
        // Ana Lima's card holds two talent views; the last text of the first is Violin followed by
        // a comma and a space.
        FlexboxLayout talents = laidOut(home.findViewById(R.id.resultsList)).getChildAt(0).findViewById(R.id.flexbox);
        assertEquals(2, talents.getChildCount());
        ViewGroup violin = (ViewGroup) talents.getChildAt(0);
        assertEquals("Violin, ", ((TextView) violin.getChildAt(violin.getChildCount() - 1)).getText().toString());

        search(home, "echo studio");
        FlexboxLayout studio = laidOut(home.findViewById(R.id.resultsList)).getChildAt(0).findViewById(R.id.flexbox);
        // The first item on the studio's card starts the calendar screen with that studio's public
        // calendar URL.
        studio.getChildAt(0).performClick();
        Intent calendar = shadowOf(home).getNextStartedActivity();
        assertEquals(StudioCalendarWebViewActivity_.class.getName(), calendar.getComponent().getClassName());
        assertEquals("https://studio.app.example/studios/echo.studio/publicCalendar?app", calendar.getDataString());
    }

    @Test
    public void aMapReadyWithoutResultsLeavesNothingWaiting() {
        Intent signedIn = SignIn.demo();
        // The server stops after sign-in and before Home opens, so the map's search fails.
        server.stop();
        openSearchTab(signedIn);
        // offline, the map's search finds nothing: no marker refresh stays scheduled on the main thread
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Opens Home and taps its search tab; once the map is ready it searches around the device's place.
     */
    private HomeActivity_ openSearchTab(Intent intent) {
        // Builds Home with the given intent and taps the search tab, which starts the map's search
        // once the map is ready.
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, intent).setup().get();
        ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(HomeActivity.SEARCH_TAB).performClick();
        // Waits for the map's search to end, then gives a second of looper time for work it posts.
        waitFor(() -> ends() >= 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /**
     * The pins that the map shows, in the order of their markers.
     */
    private static List<ImageView> pins(HomeActivity_ home) {
        // Collects every ImageView under the map view in depth-first order.
        List<ImageView> pins = new ArrayList<>();
        mapViews(home.findViewById(R.id.map), view -> {
            if (view instanceof ImageView) {
                pins.add((ImageView) view);
            }
        });
        return pins;
    }

    /**
     * The title in the map's info window, or null while none shows.
     */
    private static String infoWindow(HomeActivity_ home) {
        List<String> shown = new ArrayList<>();
        mapViews(home.findViewById(R.id.map), view -> {
            // Takes the first visible TextView found in the same depth-first walk.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                shown.add(((TextView) view).getText().toString());
            }
        });
        return shown.isEmpty() ? null : shown.get(0);
    }

    /**
     * Visits a view before its children, depth first, so the order follows the view tree.
     */
    private static void mapViews(View view, Consumer<View> each) {
        each.accept(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                mapViews(((ViewGroup) view).getChildAt(i), each);
            }
        }
    }

    private void search(HomeActivity_ home, String text) {
        // Counting ends before typing makes the wait end on this search, not on an earlier one.
        int before = ends();
        ((EditText) home.findViewById(R.id.searchEditText)).setText(text);
        pause();
        waitFor(() -> ends() > before);
        // A second of looper time lets the results reach the pins, cards and list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The list as a screen would lay it out, so that its rows exist.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        // Exact 1080 by 1920 specs and a matching layout give the list a size, so its adapter
        // binds the visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The pause after typing that the search waits for.
     */
    private static void pause() {
        try {
            // Both the wall clock and the main looper advance 350 ms, so the typing pause has
            // passed on either clock.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            // An interruption becomes an AssertionError, so the test fails instead of going on
            // early.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    private static ViewPager pager(HomeActivity_ home) {
        return home.findViewById(R.id.pager);
    }

    private int starts() {
        // Counts the kept broadcasts with the searchStart extra set to true.
        return (int) broadcasts.stream().filter(intent -> intent.getBooleanExtra("searchStart", false)).count();
    }

    private int ends() {
        // Counts the kept broadcasts with the searchEnd extra set to true.
        return (int) broadcasts.stream().filter(intent -> intent.getBooleanExtra("searchEnd", false)).count();
    }

    static void waitFor(BooleanSupplier done) {
        // Gives the condition 15 seconds of wall-clock time; after that the assertion fails with
        // timed out.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round idles the main looper so callbacks posted from background threads run,
            // then sleeps 20 ms before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
