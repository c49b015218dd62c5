/*
 * Robolectric tests of the compose screen's media picker, the trim editor (MediaEditActivity_) and
 * the upload service, run on real files that ffmpeg writes into the app's files directory. The
 * shadows decode no media, so register gives ShadowMediaMetadataRetriever the mime type and what
 * ffprobe reports for a file, and the audio test also gives ShadowMediaExtractor the file's raw
 * samples. picked serves a file through the Recordings provider as a content URI, and the compose
 * screen then copies it and starts the editor. chooseFromTheMiddleAndSave drags the editor's range
 * and returns its result, which recordAndKeepTheSecondHalf hands back to the compose screen.
 * uploaded runs the upload service by hand and reads the notification it posts. ffmpeg and ffprobe
 * must be on the PATH; run fails the test when either one exits with an error.
 */
package network.amy.components.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import network.amy.SignIn;
import network.amy.activities.home.HomeActivity_;
import network.amy.activities.home.NewPublicationActivity_;
import network.amy.common.ui_items.MediaSourceDialogFragment;
import network.amy.services.SendPublicationMediaService_;
import network.amy.util.helpers.ImageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.LocalServer;
import server.ServerData;
import unnamed.ServerUrls;

/**
 * The compose screen's media picker, the trim editor and the upload service, reached from Home's
 * feed after the demo sign-in, on files that ffmpeg makes. The device's media framework is played
 * by the test: it registers what ffprobe reads from each file, and an audio file's PCM samples.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEditTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started anew before each test, and its URL is set as the system property that ServerUrls
     * reads.
     */
    private LocalServer server;

    @Before
    public void startServer() throws IOException {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trimEditorDrawsTheWaveformAndReturnsTheChosenRangeOfAnAudioFile() throws Exception {
        // two seconds of silence, then a tone
        File recording = ffmpeg("voice.wav", "-f", "lavfi", "-i", "aevalsrc=0.25*sin(2*PI*440*t)*gte(t\\,2):d=4:s=8000");
        // Raw signed 16-bit little-endian mono samples at 8000 Hz: 4 s × 8000 × 2 bytes = 64000
        // bytes.
        File pcm = ffmpeg("voice.pcm", "-i", recording.getPath(), "-f", "s16le", "-ac", "1", "-ar", "8000");
        NewPublicationActivity_ compose = compose();
        Intent editing = picked(compose, R.id.mic, MediaStore.Audio.Media.RECORD_SOUND_ACTION, "voice.wav");
        // The editor is handed the copy the compose screen made, so the metadata and the samples
        // are registered for the copy's path, not for the ffmpeg output.
        File audio = new File(editing.getStringExtra("file_path"));
        register(audio, "audio/x-wav");
        // The format matches the raw samples: 8000 Hz and one channel.
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio.getPath()), format, Files.readAllBytes(pcm.toPath()));

        MediaEditActivity_ editor = open(editing);
        assertFalse(editor.isFinishing());
        assertEquals(View.GONE, editor.findViewById(R.id.loadingBar).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.audioIcon).getVisibility());
        // The registered duration of 4000 ms is shown as minutes and seconds.
        assertEquals("00:04", ((TextView) editor.findViewById(R.id.durationLabel)).getText().toString());
        // a line across the middle as high as the samples under it are loud: none over the
        // silence, and over the tone (a root mean square of 0.18) 0.18 x 4 of the 40 dp, give or
        // take the line's ends
        View waveForm = editor.findViewById(R.id.waveForm);
        // A quarter of the width lies at 1 s, over the silence; three quarters lies at 3 s, over
        // the tone.
        assertEquals(0, drawnHeight(waveForm, waveForm.getWidth() / 4));
        assertEquals(28, drawnHeight(waveForm, waveForm.getWidth() * 3 / 4), 2);

        Intent result = chooseFromTheMiddleAndSave(editor, "Hum");
        // The start is dragged to the middle of the 4 s bar and the end is left alone, so the
        // range is 2 to 4 seconds.
        assertEquals(2, result.getIntExtra("start", -1));
        assertEquals(4, result.getIntExtra("end", -1));
        assertEquals(MediaType.AUDIO, result.getSerializableExtra("type"));
        assertEquals("Hum", result.getStringExtra("title"));
        assertEquals(audio.getAbsolutePath(), result.getStringExtra("file_path"));
    }

    @Test
    public void trimEditorClosesWithAnErrorOnAFileTheDeviceCantRead() throws Exception {
        // The file itself is valid; the failure comes from the exception registered for the path
        // the editor reads.
        ffmpeg("broken.mp4", "-f", "lavfi", "-i", "testsrc=duration=1", "-pix_fmt", "yuv420p");
        Intent editing = picked(compose(), R.id.video, MediaStore.ACTION_VIDEO_CAPTURE, "broken.mp4");
        // The data source is built the same way register builds one, so it matches the source the
        // editor opens.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app,
                Uri.parse(editing.getStringExtra("file_path"))), new IllegalArgumentException("unsupported"));

        MediaEditActivity_ editor = open(editing);

        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.error_reading_media), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void composeScreensPickerTakesAPhotoWithTheCamera() throws IOException {
        NewPublicationActivity_ compose = compose();
        // The picture is written where ImageHelper.getCameraFile points, as a camera app would
        // save it.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", ImageHelper.getCameraFile(app));
        // the storage not yet allowed, the picker asks for it; that request is cancelled
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied, the first request the picker makes is the permission request, not
        // the camera.
        shadowOf(compose).receiveResult(pick(compose, R.id.camera), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once storage is granted, the same tap asks for the camera.
        Intent asked = pick(compose, R.id.camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        // The result intent is empty, because the photo is read from the camera file and not from
        // the result's data.
        shadowOf(compose).receiveResult(asked, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, compose.findViewById(R.id.mediaContainer).getVisibility());
        assertNotNull(((ImageView) compose.findViewById(R.id.mediaImage)).getDrawable());
        // The play button stays hidden for a photo.
        assertEquals(View.GONE, compose.findViewById(R.id.playButton).getVisibility());
    }

    @Test
    public void aRecordedVideoGoesThroughTheEditorAndIsPublishedTrimmed() throws Exception {
        NewPublicationActivity_ compose = compose();
        // Returns the copy that the editor was given.
        File copy = recordAndKeepTheSecondHalf(compose);
        // the recording was copied to a file of the app, which the editor opened
        assertTrue(Arrays.equals(Files.readAllBytes(new File(app.getFilesDir(), "gig.mp4").toPath()),
                Files.readAllBytes(copy.toPath())));

        // the compose screen previews the video with its title, and sends it to be trimmed
        assertEquals(View.VISIBLE, compose.findViewById(R.id.playButton).getVisibility());
        assertEquals("Gig", ((TextView) compose.findViewById(R.id.titleText)).getText().toString());
        ((TextView) compose.findViewById(R.id.messageInput)).setText("Last night");
        compose.findViewById(R.id.submitLayout).performClick();

        // The success title shows that the upload service ran and the post reached the server.
        assertEquals(app.getString(R.string.media_sent_title), uploaded());
        // The post is found by its message, since the map holds other publications as well.
        ServerData.Publication sent = server.data().publications.values().stream()
                .filter(item -> "Last night".equals(item.content)).findFirst().get();
        assertEquals(server.data().accountByEmail(ServerData.DEMO_EMAIL).profileId, sent.senderId);
        assertEquals(MediaType.VIDEO, sent.media.type);
        assertEquals("Gig", sent.media.title);
        // the server holds the two seconds that were kept
        assertEquals(2, (int) server.data().lengthOf(sent.media));
    }

    @Test
    public void aVideoGoneBeforeItIsSentIsReportedAndNothingIsPublished() throws Exception {
        NewPublicationActivity_ compose = compose();
        int publications = server.data().publications.size();
        // The copy is deleted after the editor returns but before submit, so the upload service
        // finds no file.
        recordAndKeepTheSecondHalf(compose).delete();
        compose.findViewById(R.id.submitLayout).performClick();

        assertEquals(app.getString(R.string.processing_media_issue_title), uploaded());
        // The failed upload leaves the server's publication count unchanged.
        assertEquals(publications, server.data().publications.size());
    }

    /**
     * Signs the demo account in and opens the compose screen from the feed's button, with a camera
     * and a recorder app on the device and the storage allowed.
     */
    private NewPublicationActivity_ compose() {
        // Each action the picker can start resolves to a single capture activity, so the device
        // has an app to answer every source.
        String[] actions = {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE, MediaStore.Audio.Media.RECORD_SOUND_ACTION};
        for (String action : actions) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "camera.test";
            camera.activityInfo.name = "camera.test.Capture";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
        // Storage is granted before the compose screen opens; the camera test denies it again
        // afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.newPublication).performClick();
        return Robolectric.buildActivity(NewPublicationActivity_.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the compose screen's media picker and taps the source; returns what it asks the device for.
     */
    private static Intent pick(NewPublicationActivity_ compose, int source) {
        compose.findViewById(R.id.placeholderView).performClick();
        // Idling lets the dialog fragment's show run before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up on the framework fragment manager, not the support one, under
        // the tag "mediaSource".
        MediaSourceDialogFragment picker = (MediaSourceDialogFragment) compose.getFragmentManager().findFragmentByTag("mediaSource");
        picker.getDialog().findViewById(source).performClick();
        // The request the picker made is left on the shadow's started-for-result stack, and this
        // takes it off.
        return shadowOf(compose).getNextStartedActivityForResult().intent;
    }

    /**
     * Picks the source, and the device's app answers with the file of the app's files directory
     * that ffmpeg made, as an item of the media store; gives the editor's start that follows.
     */
    private Intent picked(NewPublicationActivity_ compose, int source, String action, String name) throws IOException {
        // The URI's authority is the one the Recordings provider is registered under on the next
        // line.
        Uri recording = Uri.parse("content://media.test/" + name);
        Robolectric.setupContentProvider(Recordings.class, "media.test");
        // The resolver hands back the ffmpeg file's bytes for this URI, while the provider answers
        // only its type.
        shadowOf(app.getContentResolver()).registerInputStream(recording,
                new FileInputStream(new File(app.getFilesDir(), name)));
        Intent asked = pick(compose, source);
        assertEquals(action, asked.getAction());
        // The capture app's answer carries the content URI as its data.
        shadowOf(compose).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(recording));
        shadowOf(Looper.getMainLooper()).idle();
        // Answering the capture request makes the compose screen start the editor for a result,
        // and this reads that start.
        Intent editing = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(MediaEditActivity_.class.getName(), editing.getComponent().getClassName());
        return editing;
    }

    /**
     * Records four seconds of video on the compose screen and keeps their second half, titled Gig,
     * in the editor; gives the file the editor was given.
     */
    private File recordAndKeepTheSecondHalf(NewPublicationActivity_ compose) throws Exception {
        // every frame a key frame, so that the trim without re-encoding cuts where it is told
        ffmpeg("gig.mp4", "-f", "lavfi", "-i", "testsrc=duration=4:size=320x240:rate=10", "-pix_fmt", "yuv420p", "-g", "1");
        // Output is four seconds at 10 frames per second and 320×240.
        Intent editing = picked(compose, R.id.video, MediaStore.ACTION_VIDEO_CAPTURE, "gig.mp4");
        File copy = new File(editing.getStringExtra("file_path"));
        // Registered as video/mp4, with ffprobe's duration, width and height.
        register(copy, "video/mp4");
        MediaEditActivity_ editor = open(editing);
        // as many 40 dp thumbnails as fit across the strip
        ViewGroup strip = editor.findViewById(R.id.thumbnailStrip);
        assertTrue(strip.getChildCount() > 0);
        // Integer division of the strip's width by 40 dp in pixels. For example, 400 px at a
        // density of 1 gives 10 thumbnails.
        assertEquals((int) (strip.getWidth() / (40 * app.getResources().getDisplayMetrics().density)), strip.getChildCount());
        // The editor's result is delivered to the compose screen as the answer to the same
        // request, with the result code RESULT_MEDIA_EDITED.
        shadowOf(compose).receiveResult(editing, MediaEditActivity_.RESULT_MEDIA_EDITED, chooseFromTheMiddleAndSave(editor, "Gig"));
        shadowOf(Looper.getMainLooper()).idle();
        return copy;
    }

    /**
     * Does the system's part for the upload service that the compose screen started; gives the
     * title of the notification that tells how it went.
     */
    private String uploaded() throws InterruptedException {
        // One 20 second deadline covers both waits below.
        long end = System.currentTimeMillis() + 20000;
        // This wait stops at the deadline without failing on its own; the next started service is
        // read after it either way.
        while (shadowOf(app).peekNextStartedService() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(SendPublicationMediaService_.class.getName(), upload.getComponent().getClassName());
        // Robolectric doesn't run a started service, so it is built with the compose screen's
        // intent and started with flags 0 and start id 1.
        Robolectric.buildService(SendPublicationMediaService_.class, upload).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The service reports how the upload went in the notification under id 400, and the loop
        // waits until it is posted.
        while (shadowOf(notifications).getNotification(400) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(notifications).getNotification(400).extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * The device's media store, which types its items by their extension.
     */
    public static class Recordings extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return uri.getPath().endsWith(".mp4") ? "video/mp4" : uri.getPath().endsWith(".wav") ? "audio/x-wav"
                    : uri.getPath().endsWith(".mp3") ? "audio/mpeg" : "image/png";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The file's contents are served by the stream registered on the content resolver, so
            // query and the three methods after it do nothing.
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

    public static MediaEditActivity_ open(Intent editing) {
        MediaEditActivity_ editor = Robolectric.buildActivity(MediaEditActivity_.class, editing).setup().get();
        // Setup lays the editor out; idling then runs the work it posted.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Drags the range's start to the middle of the bar, names the media and saves.
     */
    public static Intent chooseFromTheMiddleAndSave(MediaEditActivity_ editor, String title) {
        View bar = editor.findViewById(R.id.rangeSeekBar);
        assertTrue(bar.getWidth() > 0);
        // The touch goes down at x = 1, on the range's left end where the start handle is. It
        // moves and lifts at half the width, at the bar's vertical centre.
        touch(bar, MotionEvent.ACTION_DOWN, 1);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2.0F);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2.0F);
        ((TextView) editor.findViewById(R.id.titleField)).setText(title);

        assertTrue(shadowOf(editor).clickMenuItem(R.id.save));
        ShadowActivity shadow = shadowOf(editor);
        // Save must set the edited result code and finish the editor before the result intent is
        // returned.
        assertEquals(MediaEditActivity_.RESULT_MEDIA_EDITED, shadow.getResultCode());
        assertTrue(editor.isFinishing());
        return shadow.getResultIntent();
    }

    /**
     * How many pixels of the column the view draws.
     */
    private static int drawnHeight(View view, int x) {
        // The view is drawn into a bitmap of its own size. Real pixels are only drawn under the
        // NATIVE graphics mode that the audio test sets.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int height = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            // Any pixel in column x that is not fully transparent counts toward the height.
            if (Color.alpha(shot.getPixel(x, y)) != 0) {
                height++;
            }
        }
        return height;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta state; the event is sent straight to
        // the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2.0F, 0));
    }

    /**
     * What the device reads from the file's header, here read by ffprobe.
     */
    private void register(File media, String mimeType) throws IOException, InterruptedException {
        DataSource source = DataSource.toDataSource(app, Uri.parse(media.getPath()));
        // ffprobe prints one "key=value" line per entry, for example "width=320", "height=240" and
        // "duration=4.000000".
        String[] probe = run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=width,height",
                "-of", "default=noprint_wrappers=1", media.getPath()).split("\n");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mimeType);
        // The rotation is always registered as 0, so frames are read upright.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        for (String line : probe) {
            String[] pair = line.split("=");
            if (pair[0].equals("duration")) {
                // The duration in seconds is rounded to milliseconds: 4.000000 gives 4000.
                String millis = String.valueOf(Math.round(Double.parseDouble(pair[1]) * 1000));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
            } else if (pair[0].equals("width")) {
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, pair[1]);
            } else if (pair[0].equals("height")) {
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, pair[1]);
            }
        }
    }

    public static File ffmpeg(String name, String... args) throws IOException, InterruptedException {
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Five more slots hold "ffmpeg", "-v", "error", "-y" and the output path. For example,
        // three arguments give a command of eight words.
        String[] command = new String[args.length + 5];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        System.arraycopy(args, 0, command, 3, args.length);
        // -y overwrites a file left by an earlier run. The output goes into the app's files
        // directory, where picked reads it.
        command[args.length + 3] = "-y";
        command[args.length + 4] = out.getPath();
        run(command);
        return out;
    }

    private static String run(String... command) throws IOException, InterruptedException {
        // Error output is merged into standard output. The output is read fully before waiting, so
        // a full pipe can't block the process. If the exit code is not 0, the assertion fails with
        // that output as its message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
