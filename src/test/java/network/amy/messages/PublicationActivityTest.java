/*
 * Robolectric tests that drive PublicationActivity against a LocalServer started for each test,
 * checking both the screen's views and the server's ServerData after each action. Each test
 * reaches the screen through open, which signs in on HomeActivity_, finds the feed row with the
 * given text, taps it and builds PublicationActivity_ from the intent Home started. Asynchronous
 * work is awaited with waitFor, which idles the main looper in a loop until a condition holds or
 * 15 seconds pass. startServer must run before any screen is built: it clears the
 * PublicationActions singleton and puts the new server's url in the ServerUrls.PROPERTY system
 * property, which stopServer clears again.
 */
package network.amy.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import network.amy.SignIn;
import network.amy.activities.home.HomeActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;
import server.ServerData;
import unnamed.ServerUrls;

/**
 * A publication's comments, opened from Home's feed once the demo account is signed in, served by
 * the server stand-in: reply, note, remove one's own reply and report another's; an audio's length.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    /**
     * The demo account and Ana's profile id are looked up by email on each fresh server in
     * startServer.
     */
    private ServerData.Account demo;
    private long ana;

    @Before
    public void startServer() throws Exception {
        // The actions are one per process; a test before this one may have made them for its own
        // server.
        java.lang.reflect.Field actions = PublicationActions.class.getDeclaredField("instance");
        actions.setAccessible(true);
        actions.set(null, null);
        // The installed package is given a single signature before the server starts and before
        // any activity is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        ana = server.data().accountByEmail("ana@fleeber.example").profileId;
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void replyNoteRemoveOwnReplyAndReportAnothers() {
        // The thread is whichever publication the server's map yields first, so it depends on that
        // map's iteration order.
        ServerData.Publication wall = server.data().publications.values().iterator().next();
        // Passing wall.id as the third argument puts the reply in wall's thread, the same field
        // last() matches on, so the screen lists two rows: the publication at position 0 and this
        // reply at 1.
        ServerData.Publication anasReply = server.data().addPublication(ana, ana, wall.id, "Me too");
        // A 40 by 30 PNG is stored on the server and attached as a photo, so Ana's reply row has a
        // picture, counted later at the media view.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        anasReply.media = server.data().addMedia(ana, MediaType.PHOTO);
        anasReply.media.picUrl = server.data().storeFile(png.toByteArray(), "png");
        PublicationActivity screen = open(wall.content);
        waitFor(() -> screen.adapter != null && screen.adapter.getItemCount() == 2);

        screen.messageInput.setText("Count me in");
        screen.sendButton.performClick();
        waitFor(() -> screen.adapter.getItemCount() == 3);
        // After the send the list holds three rows, and the newest publication in the thread is
        // expected to be the demo account's reply.
        ServerData.Publication mine = last(wall.id);
        assertEquals(demo.profileId, mine.senderId);
        assertEquals("Count me in", mine.content);
        // An empty input shows the box was cleared after the send went through.
        assertEquals("", screen.messageInput.getText().toString());

        // Without a measure and layout pass the RecyclerView has no laid-out view holders, so
        // findViewHolderForAdapterPosition would return null.
        screen.messagesList.measure(0, 0);
        screen.messagesList.layout(0, 0, 480, 2000);
        View notes = screen.messagesList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notes_card);
        // The first click on the main publication's notes card adds the demo's note on the server;
        // the second, at 117, takes it back, and each click is awaited in publicationNotes.
        notes.performClick();
        waitFor(() -> ServerData.notesOf(server.data().publicationNotes, demo.profileId).containsKey(wall.id));
        notes.performClick();
        waitFor(() -> !ServerData.notesOf(server.data().publicationNotes, demo.profileId).containsKey(wall.id));
        // once the answer is in, the card keeps the note taken back
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "publicationNote".equals(sent.getAction()) && !sent.getBooleanExtra("addingNote", true)));
        TextView count = screen.messagesList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notes);
        // The count text is the notes string formatted with 0.
        assertEquals(app.getString(R.string.notes, 0), count.getText().toString());

        // Position 2 is the demo account's own reply, so its menu offers removal.
        PopupMenu menu = longPress(screen, 2);
        assertTrue(menu.getMenu().findItem(R.id.action_remove_publication).isVisible());
        // The shadow's stored listener is called with the remove item, as a tap on it would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_remove_publication));
        waitFor(() -> screen.adapter.getItemCount() == 2);
        // The removal reaches the server as well as the list: the reply's id is gone from
        // publications.
        assertFalse(server.data().publications.containsKey(mine.id));

        // Position 1 is Ana's reply; on another's reply the remove item is hidden and reporting is
        // used instead.
        menu = longPress(screen, 1);
        // the rows bound again after the removal show Ana's picture once
        ViewGroup media = screen.messagesList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.media);
        // A count of 2 would mean the picture was added again when the row was bound after the
        // removal.
        assertEquals(1, media.getChildCount());
        assertFalse(menu.getMenu().findItem(R.id.action_remove_publication).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_report_publication));
        // Reporting adds the demo's profile id to the reply's reporters on the server.
        waitFor(() -> anasReply.reporters.contains(demo.profileId));
        waitFor(() -> app.getString(R.string.message_reported).equals(ShadowToast.getTextOfLatestToast()));

        // notes the server refuses, the thread being gone, are taken back on the screen
        server.data().publications.remove(wall.id);
        server.data().publications.remove(anasReply.id);
        // The toast count starts again from zero, so the wait below counts one refusal toast per
        // click.
        ShadowToast.reset();
        // The views are taken before the clicks; the main row uses notes_card and notes, a reply
        // row uses giveNote and noteAmount.
        View main = screen.messagesList.findViewHolderForAdapterPosition(0).itemView;
        View reply = screen.messagesList.findViewHolderForAdapterPosition(1).itemView;
        main.findViewById(R.id.notes_card).performClick();
        reply.findViewById(R.id.giveNote).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // After both refusals, each row shows a count of zero again.
        assertEquals(app.getString(R.string.notes, 0), ((TextView) main.findViewById(R.id.notes)).getText().toString());
        assertEquals("0", ((TextView) reply.findViewById(R.id.noteAmount)).getText().toString());
    }

    @Test
    public void anAudioShowsItsLength() throws Exception {
        // three seconds of 8 kHz silence
        byte[] silence = new byte[3 * 8000];
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        // 8000 Hz, 8-bit, mono, signed, little-endian, so 24000 one-byte frames last 24000 / 8000
        // = 3 seconds, shown as "00:03".
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), new AudioFormat(8000, 8, 1, true, false),
                silence.length), AudioFileFormat.Type.WAVE, wav);
        // A null third argument makes a top-level publication, which open can find in Home's feed
        // by its text "New take".
        ServerData.Publication take = server.data().addPublication(ana, ana, null, "New take");
        take.media = server.data().addMedia(ana, MediaType.AUDIO);
        take.media.mediaUrl = server.data().storeFile(wav.toByteArray(), "wav");
        // The media is registered in the server's media map under its own id as well.
        server.data().media.put(take.media.id, take.media);

        // and a reply with an audio from elsewhere
        ServerData.Publication elsewhere = server.data().addPublication(ana, ana, take.id, "Same take, elsewhere");
        // This second audio has no stored file and a null origin; the screen must still list both
        // rows while the first row shows its length.
        elsewhere.media = server.data().addMedia(ana, MediaType.AUDIO);
        elsewhere.media.origin = null;

        PublicationActivity screen = open("New take");
        waitFor(() -> screen.adapter != null && screen.adapter.getItemCount() == 2);
        screen.messagesList.measure(0, 0);
        screen.messagesList.layout(0, 0, 480, 2000);
        // timeText of the row at position 0, the publication with the WAV file.
        TextView time = screen.messagesList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.timeText);
        assertEquals("00:03", time.getText().toString());
    }

    @Test
    public void aReplyWithOnlyAPictureFromTheGalleryIsSentWithIt() throws IOException {
        ServerData.Publication wall = server.data().publications.values().iterator().next();
        PublicationActivity screen = open(wall.content);
        waitFor(() -> screen.adapter != null);
        // The count is taken first because the thread's number of replies depends on the server's
        // data.
        int before = screen.adapter.getItemCount();

        screen.findViewById(R.id.addPicture).performClick();
        // Idling the looper runs the pending fragment transaction, so the picker dialog tagged
        // "imageSource" can be found.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag("imageSource");
        picker.getView().findViewById(R.id.gallery).performClick();
        // The gallery choice starts an activity for result; the result is delivered with the file
        // Uri of a PNG written to the cache.
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(screen))));
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen picture shows the attachment container before anything is sent.
        assertEquals(View.VISIBLE, screen.attachmentContainer.getVisibility());

        screen.sendButton.performClick();
        waitFor(() -> screen.adapter.getItemCount() == before + 1);
        ServerData.Publication mine = last(wall.id);
        // With only the picture, the reply is stored with null content and a PHOTO media with a
        // picUrl.
        assertNull(mine.content);
        assertEquals(MediaType.PHOTO, mine.media.type);
        assertNotNull(mine.media.picUrl);
        // Sending hides the attachment container again.
        assertEquals(View.GONE, screen.attachmentContainer.getVisibility());
    }

    /**
     * Signs in, then opens the publication's comments as a user does: a tap on it in Home's feed.
     */
    private PublicationActivity open(String content) {
        // SignIn.demo() gives the intent Home is built with, signed in as the demo account.
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
        RecyclerView feed = home.findViewById(R.id.feedList);
        // A one-element array lets the lambda store the row it finds.
        View[] row = new View[1];
        waitFor(() -> {
            feed.measure(0, 0);
            // A tall layout lays out more of the feed as children; only laid-out children are
            // searched.
            feed.layout(0, 0, 480, 20000);
            for (int i = 0; i < feed.getChildCount(); i++) {
                TextView text = feed.getChildAt(i).findViewById(R.id.messageContent);
                // Each matching child replaces an earlier one, so the last match in the feed wins.
                row[0] = text != null && content.equals(text.getText().toString()) ? feed.getChildAt(i) : row[0];
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.feed_item_container).performClick();
        // The publication screen is built from the intent Home started when the row was tapped.
        return Robolectric.buildActivity(PublicationActivity_.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static File picture(Activity screen) throws IOException {
        File file = new File(screen.getCacheDir(), "reply.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // A 400 by 300 PNG written to the activity's cache directory as reply.png.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private PopupMenu longPress(PublicationActivity screen, int position) {
        screen.messagesList.measure(0, 0);
        screen.messagesList.layout(0, 0, 480, 2000);
        // The long-press goes to the row's container view; the menu it shows is then read from
        // ShadowPopupMenu.
        screen.messagesList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container).performLongClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private ServerData.Publication last(long wallId) {
        ServerData.Publication last = null;
        for (ServerData.Publication publication : server.data().publications.values()) {
            // The null check comes first because groupId is compared by unboxing; top-level
            // publications have none.
            if (publication.groupId != null && publication.groupId == wallId) {
                last = publication;
            }
        }
        // The last match in the map's iteration order, or null when the thread has no reply.
        return last;
    }

    static void waitFor(BooleanSupplier done) {
        // Deadline of 15000 ms; the assertion fails the test with "timed out" once it has passed.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs posted main-looper work, then sleeps 20 ms so background threads can
            // finish before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, which fails the test.
                throw new AssertionError(e);
            }
        }
    }
}
