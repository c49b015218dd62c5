package network.amy.components.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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

import network.amy.activities.home.NewPublicationActivity_;
import network.amy.common.data.ProductMedia;
import network.amy.common.ui_items.MediaSourceDialogFragment;
import network.amy.services.SendPublicationMediaService_;
import network.amy.util.helpers.ImageHelper;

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

import unnamed.ActivityPresenter;

/**
 * The trim editor and the compose screen's media picker on files that ffmpeg makes. The device's
 * media framework is played by the test: it registers what ffprobe reads from each file, and an
 * audio file's PCM samples.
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trimEditorDrawsTheWaveformAndReturnsTheChosenRangeOfAnAudioFile() throws Exception {
        // two seconds of silence, then a tone
        File audio = ffmpeg("voice.wav", "-f", "lavfi", "-i", "aevalsrc=0.25*sin(2*PI*440*t)*gte(t\\,2):d=4:s=8000");
        File pcm = ffmpeg("voice.pcm", "-i", audio.getPath(), "-f", "s16le", "-ac", "1", "-ar", "8000");
        register(audio, "audio/x-wav");
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio.getPath()), format, Files.readAllBytes(pcm.toPath()));

        MediaEditActivity_ editor = open(audio);
        assertFalse(editor.isFinishing());
        assertEquals(View.GONE, editor.findViewById(R.id.loadingBar).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.audioIcon).getVisibility());
        assertEquals("00:04", ((TextView) editor.findViewById(R.id.durationLabel)).getText().toString());
        // a line across the middle as high as the samples under it are loud: none over the
        // silence, and over the tone (a root mean square of 0.18) 0.18 x 4 of the 40 dp, give or
        // take the line's ends
        View waveForm = editor.findViewById(R.id.waveForm);
        assertEquals(0, drawnHeight(waveForm, waveForm.getWidth() / 4));
        assertEquals(28, drawnHeight(waveForm, waveForm.getWidth() * 3 / 4), 2);

        Intent result = chooseFromTheMiddleAndSave(editor, "Hum");
        assertEquals(2, result.getIntExtra("start", -1));
        assertEquals(4, result.getIntExtra("end", -1));
        assertEquals(MediaType.AUDIO, result.getSerializableExtra("type"));
        assertEquals("Hum", result.getStringExtra("title"));
        assertEquals(audio.getAbsolutePath(), result.getStringExtra("file_path"));
    }

    @Test
    public void trimEditorClosesWithAnErrorOnAFileTheDeviceCantRead() throws Exception {
        File broken = ffmpeg("broken.mp4", "-f", "lavfi", "-i", "testsrc=duration=1", "-pix_fmt", "yuv420p");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app, Uri.parse(broken.getPath())),
                new IllegalArgumentException("unsupported"));

        MediaEditActivity_ editor = open(broken);

        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.error_reading_media), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void composeScreensPickerTakesAPhotoWithTheCamera() throws IOException {
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", ImageHelper.getCameraFile(app));
        NewPublicationActivity_ compose = compose();
        Intent asked = pick(compose, R.id.camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        shadowOf(compose).receiveResult(asked, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, compose.findViewById(R.id.mediaContainer).getVisibility());
        assertNotNull(((ImageView) compose.findViewById(R.id.mediaImage)).getDrawable());
        assertEquals(View.GONE, compose.findViewById(R.id.playButton).getVisibility());
    }

    @Test
    public void composeScreensPickerSendsARecordedVideoThroughTheEditorToTheUploadService() throws Exception {
        ffmpeg("gig.mp4", "-f", "lavfi", "-i", "testsrc=duration=4:size=320x240:rate=10", "-pix_fmt", "yuv420p");
        Uri recording = Uri.parse("content://media.test/gig.mp4");
        Robolectric.setupContentProvider(Recordings.class, "media.test");
        shadowOf(app.getContentResolver()).registerInputStream(recording,
                new FileInputStream(new File(app.getFilesDir(), "gig.mp4")));
        NewPublicationActivity_ compose = compose();
        Intent asked = pick(compose, R.id.video);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, asked.getAction());
        shadowOf(compose).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(recording));
        shadowOf(Looper.getMainLooper()).idle();

        // the recording is copied to a file of the app, which the editor opens
        Intent editing = shadowOf(compose).getNextStartedActivityForResult().intent;
        File copy = new File(editing.getStringExtra("file_path"));
        assertTrue(Arrays.equals(Files.readAllBytes(new File(app.getFilesDir(), "gig.mp4").toPath()),
                Files.readAllBytes(copy.toPath())));
        register(copy, "video/mp4");
        MediaEditActivity_ editor = open(copy);
        // as many 40 dp thumbnails as fit across the strip
        ViewGroup strip = editor.findViewById(R.id.thumbnailStrip);
        assertTrue(strip.getChildCount() > 0);
        assertEquals((int) (strip.getWidth() / (40 * app.getResources().getDisplayMetrics().density)), strip.getChildCount());
        Intent edited = chooseFromTheMiddleAndSave(editor, "Gig");
        shadowOf(compose).receiveResult(editing, MediaEditActivity_.RESULT_MEDIA_EDITED, edited);
        shadowOf(Looper.getMainLooper()).idle();

        // the compose screen previews the video with its title, and sends it to be trimmed
        assertEquals(View.VISIBLE, compose.findViewById(R.id.playButton).getVisibility());
        assertEquals("Gig", ((TextView) compose.findViewById(R.id.titleText)).getText().toString());
        compose.findViewById(R.id.submitLayout).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(app).peekNextStartedService() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(SendPublicationMediaService_.class.getName(), upload.getComponent().getClassName());
        ProductMedia media = (ProductMedia) upload.getSerializableExtra("publicationMedia");
        assertEquals(2, media.getStart());
        assertEquals(4, media.getEnd());
        assertEquals(MediaType.VIDEO, media.getType());
        assertEquals("Gig", media.getTitle());
        assertEquals(copy.getAbsolutePath(), media.getFilePath());
    }

    /**
     * Home's compose screen, with a camera app on the device.
     */
    private NewPublicationActivity_ compose() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String action : new String[] {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "camera.test";
            camera.activityInfo.name = "camera.test.Capture";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
        return Robolectric.buildActivity(NewPublicationActivity_.class).setup().get();
    }

    /**
     * Opens the compose screen's media picker and taps the source; returns what it asks the device for.
     */
    private static Intent pick(NewPublicationActivity_ compose, int source) {
        compose.findViewById(R.id.placeholderView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaSourceDialogFragment picker = (MediaSourceDialogFragment) compose.getFragmentManager().findFragmentByTag("mediaSource");
        picker.getDialog().findViewById(source).performClick();
        return shadowOf(compose).getNextStartedActivityForResult().intent;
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

    /**
     * How many pixels of the column the view draws.
     */
    private static int drawnHeight(View view, int x) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int height = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            if (Color.alpha(shot.getPixel(x, y)) != 0) {
                height++;
            }
        }
        return height;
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
