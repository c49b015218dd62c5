/*
 * Drives the home screen's feed tab under Robolectric against a local HTTP server. The server
 * starts before each test, and its address is published through a system property so the app's
 * requests reach it. Each test opens the home activity with the demo sign-in intent and waits for
 * the first page of feed items. It then checks the adapter's data, the row view types, or the
 * intents started by taps. Loading finishes off the main thread, so the helpers poll: waitFor
 * idles the main looper and sleeps until a condition holds, and row lays the list out until the
 * wanted position is bound.
 */
package network.amy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaType;
import com.fleeber.api.domain.feed.FeedData;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import network.amy.SignIn;
import network.amy.activities.home.HomeActivity;
import network.amy.activities.home.HomeActivity_;
import network.amy.adapters.PublicationsAdapter;
import network.amy.messages.PublicationActivity_;
import network.amy.profiles.CommonProviderProfile_;
import network.amy.profiles.UserMusicianProfile_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;
import server.ServerData;
import unnamed.FeedType;
import unnamed.ServerUrls;

/**
 * Home's feed tab as the demo account sees it once signed in, served by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // Gives the app's own package info a signature before any activity is built, so code
        // reading the package signatures finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        // Set only after the server has started, so the URL with its chosen port is known;
        // stopServer clears it so later tests never reach a stopped server.
        System.setProperty(ServerUrls.PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void theFeedShowsEachKindPagesOnScrollAndReloadsForAnotherType() {
        FeedFragment feed = openFeed();
        Set<Integer> kinds = new HashSet<>();
        // Adapter positions include the headers, so the loop covers the header rows as well as the
        // feed items.
        for (int position = 0; position < feed.adapter.getItemCount(); position++) {
            kinds.add(feed.adapter.getItemViewType(position));
        }
        // Only the presence of these kinds is checked, not their order or count.
        assertTrue(kinds.containsAll(java.util.Arrays.asList(PublicationsAdapter.VIEW_TYPES.SUGGESTIONS,
                PublicationsAdapter.VIEW_TYPES.SPONSORED, PublicationsAdapter.VIEW_TYPES.TEXT_MESSAGE,
                PublicationsAdapter.VIEW_TYPES.NEW_EVENT, PublicationsAdapter.VIEW_TYPES.NEW_OPPORTUNITY,
                PublicationsAdapter.VIEW_TYPES.NEW_ACCOUNT)));

        // scrolled to its end
        feed.feedList.scrollBy(0, 10000);
        // A first page is five items, so six means the load triggered by the scroll added one
        // more.
        waitFor(() -> feed.adapter.getFeedData().size() == 6);

        Spinner spinner = feed.getView().findViewById(R.id.feedSpinner);
        long now = SystemClock.uptimeMillis();
        // A down event reaches the spinner before its selection changes, as happens when a user
        // picks an item.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(FeedType.NEARBY.ordinal());
        // the two events near home: the band's and the studio's
        waitFor(() -> feed.adapter.getFeedData().size() == 2);
        // Each reloaded item carries type id 2, the same id the third test waits for after its
        // reload.
        assertEquals(FeedType.NEARBY, feed.getFeedType());
        for (FeedData item : feed.adapter.getFeedData()) {
            assertEquals(2, item.getFeedTypeId());
        }
    }

    @Test
    public void aSuggestionAnOwnersNameAndTheAdOpenTheirTargets() {
        FeedFragment feed = openFeed();
        // Rows are bound again when the ad arrives, so rows are only taken after it is in.
        waitFor(() -> feed.adapter.getMapAd() != null);
        HomeActivity home = (HomeActivity) feed.getActivity();
        // Row 0 is the suggestions header; its nested list gets its own layOut so that its first
        // view holder exists before the click.
        RecyclerView suggestions = row(feed, 0).findViewById(R.id.recyclerView);
        layOut(suggestions);
        suggestions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();
        assertEquals(CommonProviderProfile_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The headers come before the feed items, so a row's adapter position is the header count
        // plus its index in the feed data: with two headers and the first type-1 item at index 3,
        // it is position 5.
        int publication = feed.adapter.getHeaderCount() + indexOf(feed, 1);
        row(feed, publication).findViewById(R.id.profileName).performClick();
        Intent owner = shadowOf(home).getNextStartedActivity();
        assertEquals(UserMusicianProfile_.class.getName(), owner.getComponent().getClassName());
        assertTrue(owner.getBooleanExtra("animated", false));
        // The profile id extra must equal the one the server data holds for the publication
        // owner's email.
        assertEquals(server.data().accountByEmail("ana@fleeber.example").profileId, owner.getLongExtra("profileId", 0));

        // Row 1 is the sponsored header; a tap on its image opens the ad's link with a view
        // intent.
        row(feed, 1).findViewById(R.id.imageContainer).performClick();
        Intent ad = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("https://studio.example/booking", ad.getDataString());
    }

    @Test
    public void rowsWhoseOwnerIsGoneOpenNoOtherProfileAndAnEventHasNoCommentsScreen() {
        FeedFragment feed = openFeed();
        HomeActivity home = (HomeActivity) feed.getActivity();
        // Called only to wait until the first type-1 row is bound; the view itself is not used.
        row(feed, feed.adapter.getHeaderCount() + indexOf(feed, 1));
        // paged to its end, so no page of this feed comes in after the reload
        feed.feedList.scrollBy(0, 10000);
        waitFor(() -> feed.adapter.getFeedData().size() == 6);
        // Ana's audio from elsewhere and her jam, then her profile goes; the feed's rows are bound again
        long ana = server.data().accountByEmail("ana@fleeber.example").profileId;
        ServerData.Publication take = server.data().addPublication(ana, ana, null, "New take");
        take.media = server.data().addMedia(ana, MediaType.AUDIO);
        // The audio is left without an origin, so the row must still bind for a medium of no
        // origin.
        take.media.origin = null;
        server.data().addEvent(ana, 3, "Open jam", new Date(), 0, 0);
        // The profile is removed after its rows are added, so the reloaded items point at an owner
        // the server no longer has.
        server.data().profiles.remove(ana);
        feed.setFeedType(FeedType.WORLDWIDE);
        // The old data already has six items, so the wait also needs a type-2 item first; the old
        // data cannot satisfy both checks.
        waitFor(() -> feed.adapter.getFeedData().size() >= 5 && feed.adapter.getFeedData().get(0).getFeedTypeId() == 2);
        // Drops the intents started so far, so the null checks below see only what the following
        // clicks start.
        shadowOf(home).clearNextStartedActivities();

        // The first item after the headers is the new event, the type-2 item the wait above
        // required.
        View event = row(feed, feed.adapter.getHeaderCount());
        TextView hosting = event.findViewById(R.id.content);
        assertTrue(hosting.getText().toString().startsWith(app.getString(R.string.noProfileName)));
        event.findViewById(R.id.commentsContainer).performClick();
        // An event row's comments area starts no activity at all.
        assertNull(shadowOf(home).getNextStartedActivity());

        // The next row is the new publication; its missing owner's picture opens nothing, yet its
        // comments still open by the publication's own id.
        View publication = row(feed, feed.adapter.getHeaderCount() + 1);
        publication.findViewById(R.id.profileImage).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        publication.findViewById(R.id.commentsContainer).performClick();
        Intent comments = shadowOf(home).getNextStartedActivity();
        assertEquals(PublicationActivity_.class.getName(), comments.getComponent().getClassName());
        assertEquals(take.id, comments.getLongExtra("wallPubId", 0));
    }

    /**
     * Starts the home activity with the demo sign-in intent and takes the feed fragment from the
     * feed tab's container. It returns only once the first page has arrived, so each test starts
     * from at least five items.
     */
    private FeedFragment openFeed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
        FeedFragment feed = (FeedFragment) home.getSupportFragmentManager().findFragmentById(R.id.feedTab);
        // a page is five items
        waitFor(() -> feed.adapter.getFeedData().size() >= 5);
        return feed;
    }

    /**
     * The row at the position once laid out; rows are redrawn while the ad comes in.
     */
    private static View row(FeedFragment feed, int position) {
        // Layout runs on every poll, because a row not yet bound, or replaced when the ad arrives,
        // has no view holder until the next layout pass.
        waitFor(() -> {
            layOut(feed.feedList);
            return feed.feedList.findViewHolderForAdapterPosition(position) != null;
        });
        return feed.feedList.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns an index into the feed data, not an adapter position, so callers add getHeaderCount.
     * It fails the test instead of returning a sentinel when no item matches.
     */
    private static int indexOf(FeedFragment feed, int feedTypeId) {
        int index = 0;
        for (FeedData item : feed.adapter.getFeedData()) {
            if (item.getFeedTypeId() == feedTypeId) {
                return index;
            }
            index++;
        }
        throw new AssertionError("no item of type " + feedTypeId);
    }

    /**
     * Measures exactly 480 by 20000 pixels, so the tall window lets many rows be bound at once;
     * idling afterwards runs the work the layout posted.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 20000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition before the deadline, so a condition that already holds returns at once.
     * Otherwise it runs due main-looper tasks and sleeps 20 ms between checks, and it fails with
     * "timed out" after 15 seconds.
     */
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
