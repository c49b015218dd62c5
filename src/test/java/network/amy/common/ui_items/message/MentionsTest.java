/*
 * A single Robolectric test that signs the demo account in against a local server, opens the
 * compose screen from Home, types into its TaggingEditText one key at a time, and picks profiles
 * from the mention popup. It then submits the post and checks the stored content on the server and
 * in Home's feed list. A picked mention is stored as a profile_tag element, with the profile's id
 * as an attribute and the display name as its text. type advances the main looper's clock while it
 * types, and waitFor polls the looper against a real-time deadline. The test needs waitFor because
 * the popup, the submit and the feed refresh finish only after work outside the main thread.
 */
package network.amy.common.ui_items.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.feed.FeedData;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import network.amy.SignIn;
import network.amy.activities.home.HomeActivity_;
import network.amy.activities.home.NewPublicationActivity_;
import network.amy.adapters.PublicationsAdapter;
import network.amy.fragments.FeedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;
import server.ServerData;
import unnamed.ServerUrls;

/**
 * Posting from Home's feed once the demo account is signed in, to the server stand-in: a text that
 * mentions a profile picked from the popup, and an empty post that isn't sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ServerData.Account demo;

    @Before
    public void startServer() throws IOException {
        // Each installed app is signed; the signature is set before the server starts and before
        // any request is made.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        // Looked up so the stored post's sender can be compared with this account's profile.
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void aPostMentioningAPickedProfileReachesTheServerAndTheFeed() throws InterruptedException {
        // SignIn.demo() returns the intent that Home is built from.
        Activity home = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
        // Taken now, while Home is set up, and read at the end to find the post in the feed.
        FeedFragment feed = (FeedFragment) ((HomeActivity_) home).getSupportFragmentManager().findFragmentById(R.id.feedTab);
        Activity compose = compose(home);
        TaggingEditText input = compose.findViewById(R.id.messageInput);

        // Only part of a name is typed after "@"; the popup's list is what completes it.
        type(input, "Jam with @Lim");
        waitFor(() -> input.popUp.isShowing());
        // The first row of the popup's list is the profile picked.
        input.popUp.profileList.getChildAt(0).performClick();
        // typing on straight after the pick adds the tag once
        type(input, " tonight");
        // The "@Lim" query is replaced by the full display name with no "@", and the text typed
        // after it appears once.
        assertEquals("Jam with Ana Lima tonight", input.getText().toString());
        // then a profile tagged before it, typed at the start
        input.getText().insert(0, " ");
        // at once, so the space searches nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The cursor moves back to the start, so "@Ech" is typed in front of the space that was
        // just inserted.
        input.setSelection(0);
        type(input, "@Ech");
        waitFor(() -> input.popUp.isShowing());
        input.popUp.profileList.getChildAt(0).performClick();
        assertEquals("Echo Studio Jam with Ana Lima tonight", input.getText().toString());

        compose.findViewById(R.id.submitLayout).performClick();
        // The compose screen finishes only after the post has been handled, so the server can be
        // read after this wait.
        waitFor(compose::isFinishing);
        long ana = server.data().accountByEmail("ana@fleeber.example").profileId;
        long echo = server.data().accountByEmail("studio@fleeber.example").profileId;
        // The content lists the tags in the order they appear in the text, not the order in which
        // the profiles were picked, and each tag keeps its own extra value.
        String tagged = "<profile_tag id=\"" + echo + "\" extra=\"2\">Echo Studio</profile_tag> Jam with <profile_tag id=\""
                + ana + "\" extra=\"0\">Ana Lima</profile_tag> tonight";
        ServerData.Publication posted = null;
        for (ServerData.Publication publication : server.data().publications.values()) {
            // The loop leaves posted holding the last value the map yields, and that value is
            // compared with the new post.
            posted = publication;
        }
        assertEquals(tagged, posted.content);
        assertEquals(demo.profileId, posted.senderId);
        // The feed holds the post with the same tagged markup the server stored, and the item only
        // appears there once the list has refreshed.
        waitFor(() -> {
            RecyclerView list = feed.getView().findViewById(R.id.feedList);
            for (FeedData item : ((PublicationsAdapter) list.getAdapter()).getFeedData()) {
                if (tagged.equals(item.getContent())) {
                    return true;
                }
            }
            return false;
        });

        // A second compose screen, with its input left empty.
        Activity empty = compose(home);
        int before = server.data().publications.size();
        empty.findViewById(R.id.submitLayout).performClick();
        // Idling once is enough here: the screen stays open and the server holds no new
        // publication.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(empty.isFinishing());
        assertEquals(before, server.data().publications.size());
    }

    private static Activity compose(Activity home) {
        // The feed's button starts the compose screen, and the assertion after it checks which
        // screen was started.
        home.findViewById(R.id.newPublication).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NewPublicationActivity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewPublicationActivity_.class, next).setup().get();
    }

    /** Types the text at the cursor a key a tenth of a second, then waits as long as a user who stops typing. */
    static void type(TaggingEditText input, String text) throws InterruptedException {
        for (char key : text.toCharArray()) {
            // Each key is inserted at the current cursor, so the text can be typed into the middle
            // of the input as well as at its end.
            input.getText().insert(input.getSelectionStart(), String.valueOf(key));
            // A tenth of a second passes on the looper's clock between keys.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A real pause lets work outside the main thread run. The looper's clock then advances a
        // further 700 ms, so anything the input posted with a delay up to that length runs.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    static void waitFor(BooleanSupplier done) {
        // The deadline is in wall-clock time: 15 seconds from the first check.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs what is queued on the main thread, then sleeps 20 ms so background
            // threads can progress. An interrupt fails the test as an AssertionError, so callers
            // don't have to declare it.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
