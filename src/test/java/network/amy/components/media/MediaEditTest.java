package network.amy.components.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import network.amy.common.data.ProductMedia;
import network.amy.common.ui_items.MediaSourceDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.ActivityPresenter;

/**
 * The trim editor and the media picker on files that ffmpeg makes. The device's media framework is played by the test:
 * it registers what ffprobe reads from each file, and an audio file's PCM samples.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEditTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        new ActivityPresenter(app).loggedIn().put(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void trimEditorReturnsTheChosenRangeOfAnAudioFile() throws Exception {
        File audio = ffmpeg("voice.wav", "-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-ac", "1", "-ar", "8000");
        File pcm = ffmpeg("voice.pcm", "-i", audio.getPath(), "-f", "s16le", "-ac", "1", "-ar", "8000");
        register(audio, "audio/x-wav");
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio.getPath()), format, Files.readAllBytes(pcm.toPath()));

        MediaEditActivity_ editor = open(audio);
        assertFalse(editor.isFinishing());
        assertEquals(View.GONE, editor.findViewById(R.id.loadingBar).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.audioIcon).getVisibility());
        assertEquals("00:04", ((TextView) editor.findViewById(R.id.durationLabel)).getText().toString());

        Intent result = chooseFromTheMiddleAndSave(editor, "Hum");
        assertEquals(2, result.getIntExtra("start", -1));
        assertEquals(4, result.getIntExtra("end", -1));
        assertEquals(MediaType.AUDIO, result.getSerializableExtra("type"));
        assertEquals("Hum", result.getStringExtra("title"));
        assertEquals(audio.getAbsolutePath(), result.getStringExtra("file_path"));
    }

    @Test
    public void trimEditorReturnsTheChosenRangeOfAVideoFile() throws Exception {
        File video = ffmpeg("clip.mp4", "-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=10", "-pix_fmt", "yuv420p");
        register(video, "video/mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        MediaEditActivity_ editor = open(video);
        assertFalse(editor.isFinishing());
        assertEquals("00:03", ((TextView) editor.findViewById(R.id.durationLabel)).getText().toString());

        Intent result = chooseFromTheMiddleAndSave(editor, "Clip");
        assertEquals(1, result.getIntExtra("start", -1));
        assertEquals(3, result.getIntExtra("end", -1));
        assertEquals(MediaType.VIDEO, result.getSerializableExtra("type"));
        assertEquals(video.getAbsolutePath(), result.getStringExtra("file_path"));
    }

    @Test
    public void mediaPickerBroadcastsAGalleryPhotoAsNewPicture() throws FileNotFoundException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        pick(host, Uri.parse("content://gallery.test/stage.png"));

        Intent broadcast = lastBroadcast("newPicture");
        assertEquals(10, broadcast.getIntExtra("requestCode", -1));
        assertEquals("NewPublicationActivity", broadcast.getStringExtra("tag"));
        assertEquals(Uri.parse("content://gallery.test/stage.png"),
                ((Intent) broadcast.getParcelableExtra("data")).getData());
    }

    @Test
    public void mediaPickerSendsAGalleryVideoThroughTheEditorAsNewMedia() throws Exception {
        ffmpeg("gig.mp4", "-f", "lavfi", "-i", "testsrc=duration=4:size=320x240:rate=10", "-pix_fmt", "yuv420p");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        pick(host, Uri.parse("content://gallery.test/gig.mp4"));

        // the gallery's video is copied to a file of the app, which the editor opens
        Intent editing = shadowOf(host).getNextStartedActivityForResult().intent;
        File copy = new File(editing.getStringExtra("file_path"));
        assertTrue(Arrays.equals(Files.readAllBytes(new File(app.getFilesDir(), "gig.mp4").toPath()),
                Files.readAllBytes(copy.toPath())));
        register(copy, "video/mp4");
        Intent edited = chooseFromTheMiddleAndSave(open(copy), "Gig");
        shadowOf(host).receiveResult(editing, MediaEditActivity_.RESULT_MEDIA_EDITED, edited);

        Intent broadcast = lastBroadcast("newMedia");
        assertEquals("NewPublicationActivity", broadcast.getStringExtra("tag"));
        ProductMedia media = (ProductMedia) broadcast.getSerializableExtra("mediaData");
        assertEquals(2, (int) media.getStart());
        assertEquals(4, (int) media.getEnd());
        assertEquals(MediaType.VIDEO, media.getType());
        assertEquals("Gig", media.getTitle());
        assertEquals(copy.getAbsolutePath(), media.getFilePath());
    }

    /**
     * Opens the picker as NewPublicationActivity does and picks the gallery item.
     */
    private void pick(Activity host, Uri item) throws FileNotFoundException {
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        File file = new File(app.getFilesDir(), item.getLastPathSegment());
        if (file.exists()) {
            shadowOf(host.getContentResolver()).registerInputStream(item, new FileInputStream(file));
        }
        MediaSourceDialogFragment picker = new MediaSourceDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("tag", "NewPublicationActivity");
        arguments.putBoolean("showVideo", true);
        arguments.putBoolean("showAudio", true);
        picker.setArguments(arguments);
        picker.show(host.getFragmentManager(), "mediaSource");
        shadowOf(Looper.getMainLooper()).idle();

        picker.getDialog().findViewById(R.id.gallery).performClick();
        Intent asked = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + action + " broadcast");
    }

    /**
     * The device's gallery, which types its items by their extension.
     */
    public static class Gallery extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/png";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MediaEditActivity_ open(File media) {
        Intent intent = new Intent(app, MediaEditActivity_.class).putExtra("file_path", media.getPath());
        MediaEditActivity_ editor = Robolectric.buildActivity(MediaEditActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Drags the range's start to the middle of the bar, names the media and saves.
     */
    private static Intent chooseFromTheMiddleAndSave(MediaEditActivity_ editor, String title) {
        View bar = editor.findViewById(R.id.rangeSeekBar);
        assertTrue(bar.getWidth() > 0);
        touch(bar, MotionEvent.ACTION_DOWN, 1);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2.0F);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2.0F);
        ((TextView) editor.findViewById(R.id.titleField)).setText(title);

        assertTrue(shadowOf(editor).clickMenuItem(R.id.save));
        ShadowActivity shadow = shadowOf(editor);
        assertEquals(MediaEditActivity_.RESULT_MEDIA_EDITED, shadow.getResultCode());
        assertTrue(editor.isFinishing());
        return shadow.getResultIntent();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2.0F, 0));
    }

    /**
     * What the device reads from the file's header, here read by ffprobe.
     */
    private void register(File media, String mimeType) throws IOException, InterruptedException {
        DataSource source = DataSource.toDataSource(app, Uri.parse(media.getPath()));
        String[] probe = run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=width,height",
                "-of", "default=noprint_wrappers=1", media.getPath()).split("\n");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mimeType);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        for (String line : probe) {
            String[] pair = line.split("=");
            if (pair[0].equals("duration")) {
                String millis = String.valueOf(Math.round(Double.parseDouble(pair[1]) * 1000));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
            } else if (pair[0].equals("width")) {
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, pair[1]);
            } else if (pair[0].equals("height")) {
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, pair[1]);
            }
        }
    }

    private File ffmpeg(String name, String... args) throws IOException, InterruptedException {
        File out = new File(app.getFilesDir(), name);
        String[] command = new String[args.length + 5];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        System.arraycopy(args, 0, command, 3, args.length);
        command[args.length + 3] = "-y";
        command[args.length + 4] = out.getPath();
        run(command);
        return out;
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
