package network.amy.components.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
 * The trim editor on files that ffmpeg makes. The device's media framework is played by the test:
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
