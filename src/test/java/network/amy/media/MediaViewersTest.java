package network.amy.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import network.amy.components.player.audio.AudioPlayer_;
import network.amy.components.player.video.VideoPlayerActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.LocalServer;
import unnamed.ActivityPresenter;

/**
 * The media viewers of issue 10, opened as the feed opens them, on files served by the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void startServer() throws IOException {
        server = LocalServer.start();
        new ActivityPresenter(app).loggedIn().put(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void imageViewerShowsAGifInTheAnimatedView() throws IOException {
        ImageViewActivity_ viewer = openImage(served(image(20, 20, "gif"), "gif"), "Loop");

        SimpleDraweeView animated = viewer.findViewById(R.id.gifImage);
        assertNotNull(animated.getController());
        assertNull(((ImageView) viewer.findViewById(R.id.image)).getDrawable());
        assertEquals("Loop", ((TextView) viewer.findViewById(R.id.imageDescription)).getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void imageViewerShowsThePlaceholderForAnUnreachableImage() throws InterruptedException {
        ImageViewActivity_ viewer = openImage(server.url() + "/files/missing.png", "");

        waitFor(() -> ((ImageView) viewer.findViewById(R.id.image)).getDrawable() != null);
        Drawable shown = ((ImageView) viewer.findViewById(R.id.image)).getDrawable();
        assertEquals(R.drawable.image_placeholder, shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void videoScreenPreparesTheUrlAndHidesItsLoadingBarWhenReady() {
        String url = served(new byte[] {0, 0, 0, 24}, "mp4");
        // the device's decoder: the clip lasts 4 s and takes 300 ms to prepare
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 300));
        Intent intent = new Intent(app, VideoPlayerActivity_.class).putExtra("mediaUrl", url);
        VideoPlayerActivity_ screen = Robolectric.buildActivity(VideoPlayerActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());

        TextureView texture = screen.findViewById(R.id.textureView);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void inlineAudioPlayerPlaysShowsItsProgressAndPauses() throws InterruptedException {
        String url = served(new byte[] {73, 68, 51}, "mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        AudioPlayer_ player = new AudioPlayer_(app);
        player.onFinishInflate();
        player.loadAudio(url, 10);
        shadowOf(Looper.getMainLooper()).idle();
        TextView time = player.findViewById(R.id.timeText);
        assertEquals("00:10", time.getText().toString());

        player.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(player.isPlaying());
        waitFor(() -> "00:03".equals(time.getText().toString()));
        assertEquals(30, ((ProgressBar) player.findViewById(R.id.progressBar)).getProgress());

        player.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertEquals("00:03", time.getText().toString());
    }

    private ImageViewActivity_ openImage(String url, String description) {
        Intent intent = new Intent(app, ImageViewActivity_.class)
                .putExtra("imageUrl", url)
                .putExtra("imageDescription", description);
        return Robolectric.buildActivity(ImageViewActivity_.class, intent).setup().get();
    }

    private String served(byte[] bytes, String extension) {
        return server.url() + server.data().storeFile(bytes, extension);
    }

    private static byte[] image(int width, int height, String format) throws IOException {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(1, 1, 0xFF7043);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, format, out);
        return out.toByteArray();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
