/*
 * Tests the feed's media rows and the screens they open under Robolectric, against a local HTTP
 * server whose address goes into a system property before each test. Each test stores bytes on the
 * server, and feedRow attaches them to a new publication by a looked-up account. feedRow then
 * signs in as the demo account and returns the first row after the headers. Images and GIFs are
 * made in memory with ImageIO and checked by size or drawn colour. Playback runs on
 * ShadowMediaPlayer, whose registered media info supplies the duration and preparation delay, so
 * the tests advance the looper clock.
 */
package network.amy.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaOrigin;
import com.fleeber.api.domain.enumx.MediaType;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import network.amy.SignIn;
import network.amy.activities.home.HomeActivity_;
import network.amy.adapters.PublicationsAdapter;
import network.amy.components.player.audio.AudioPlayer_;
import network.amy.components.player.video.VideoPlayerActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.LocalServer;
import server.ServerData;
import unnamed.ServerUrls;

/**
 * The media viewers and the inline players, as the demo account meets them in Home's feed on
 * Ana's publications, with files served by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void startServer() throws IOException {
        // Gives the app's package info a signature before the home activity is built, so code
        // reading the signatures finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        // Set once the server has started and its URL is known; stopServer clears it before
        // stopping the server.
        System.setProperty(ServerUrls.PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    /**
     * Native graphics: the pipeline decodes into bitmaps it reuses, which the legacy shadows
     * ignore.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewerShowsAServedImage() throws IOException, InterruptedException {
        // A 40 by 30 PNG, so the drawable's intrinsic size shows the served bytes were decoded
        // rather than a placeholder shown.
        ImageViewActivity_ viewer = openImage(served(image(40, 30, "png"), "png"));

        waitFor(() -> ((ImageView) viewer.findViewById(R.id.image)).getDrawable() != null);
        Drawable shown = ((ImageView) viewer.findViewById(R.id.image)).getDrawable();
        assertEquals(40, shown.getIntrinsicWidth());
        assertEquals(30, shown.getIntrinsicHeight());
        assertEquals(View.GONE, viewer.findViewById(R.id.loading).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewerAnimatesAGifInItsOwnView() throws IOException, InterruptedException {
        // Three solid frames, red, green and blue, each checked in turn as the looper clock moves.
        ImageViewActivity_ viewer = openImage(served(gif(0xFF0000, 0x00FF00, 0x0000FF), "gif"));

        SimpleDraweeView animated = viewer.findViewById(R.id.gifImage);
        waitFor(() -> animated.getHierarchy().hasImage());
        // The animatable is cast to a drawable so that shownColor can draw its current frame.
        Drawable frames = (Drawable) animated.getController().getAnimatable();
        assertEquals(0xFF0000, shownColor(frames));
        // a frame without a delay lasts 100 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0x00FF00, shownColor(frames));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0x0000FF, shownColor(frames));
        // The still image view stays empty, because the GIF is shown only in the animated view.
        assertNull(((ImageView) viewer.findViewById(R.id.image)).getDrawable());
        assertEquals(View.GONE, viewer.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void imageViewerShowsThePlaceholderForAnUnreachableImage() throws InterruptedException {
        // Nothing is stored under this path, so the download fails. This test runs without native
        // graphics, so the shadow records the drawable's resource id.
        ImageViewActivity_ viewer = openImage("/files/missing.png");

        waitFor(() -> ((ImageView) viewer.findViewById(R.id.image)).getDrawable() != null);
        Drawable shown = ((ImageView) viewer.findViewById(R.id.image)).getDrawable();
        assertEquals(R.drawable.image_placeholder, shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void videoScreenPreparesTheUrlHidesItsLoadingBarWhenReadyAndTakesTheVideosRatio() throws InterruptedException {
        // The four bytes are never decoded; playback comes from the media info registered for this
        // URL.
        String path = served(new byte[] {0, 0, 0, 24}, "mp4");
        // the device's decoder: the clip lasts 4 s and takes 300 ms to prepare
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + path), new ShadowMediaPlayer.MediaInfo(4000, 300));
        // A one-element array lets the create listener hand out the player the screen makes; that
        // player is needed later to reach its size listener.
        MediaPlayer[] decoder = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> decoder[0] = player);
        // a video from elsewhere opens the video screen
        View row = feedRow(MediaType.VIDEO, MediaOrigin.EXTERNAL, path);
        // The tap starts the video screen, whose intent is taken from the application shadow to
        // build that activity.
        row.findViewById(R.id.image).performClick();
        VideoPlayerActivity_ screen = Robolectric.buildActivity(VideoPlayerActivity_.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The bar still shows because no surface exists yet.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());

        TextureView texture = screen.findViewById(R.id.textureView);
        // Robolectric gives the texture view no surface, so its listener is called by hand with a
        // 320 by 240 size.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // 100 ms is less than the 300 ms preparation, so the bar must still be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());
        // Another 800 ms moves the clock well past the preparation time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());

        // the decoder finds a 320x240 picture and tells the listener MediaPlayer was given
        ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(decoder[0], "mOnVideoSizeChangedListener"))
                .onVideoSizeChanged(decoder[0], 320, 240);
        shadowOf(Looper.getMainLooper()).idle();
        View frame = screen.findViewById(R.id.video_frame);
        assertTrue(frame.getWidth() > 0);
        // A 320 by 240 picture has a 4:3 ratio, so 3 times the width equals 4 times the height; a
        // frame 480 wide must be 360 high.
        assertEquals(3 * frame.getWidth(), 4 * frame.getHeight());
    }

    @Test
    public void inlineAudioPlayerPlaysShowsItsProgressAndPauses() throws InterruptedException {
        // These bytes are not decoded either: the media info gives a 10 s recording that is ready
        // at once.
        String path = served(new byte[] {73, 68, 51}, "mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        View row = feedRow(MediaType.AUDIO, MediaOrigin.FLEEBER, path);
        // The inline player is the first child the row puts in its audio container.
        AudioPlayer_ player = (AudioPlayer_) ((ViewGroup) row.findViewById(R.id.audioPlayerContainer)).getChildAt(0);
        TextView time = player.findViewById(R.id.timeText);
        // Before any playback the time text shows the full 10 s length in minutes and seconds.
        assertEquals("00:10", time.getText().toString());

        player.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(player.isPlaying());
        // Polls in real time until the shown time reaches three seconds.
        waitFor(() -> "00:03".equals(time.getText().toString()));
        // 3000 ms of a 10000 ms recording gives 30, so the bar counts hundredths of the length.
        assertEquals(30, ((ProgressBar) player.findViewById(R.id.progressBar)).getProgress());

        player.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The real sleep and further idle give any pending update time to land, so the time is
        // read only after it could have moved.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        // The time stays at 00:03 although 2 more seconds passed on the clock while paused.
        assertEquals("00:03", time.getText().toString());

        // played to its end, the recording is back at its start and stays stopped
        player.findViewById(R.id.playButton).performClick();
        // 8 s from the paused 3 s passes the 10 s end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertFalse(player.isPlaying());
        assertEquals("00:10", time.getText().toString());
        assertEquals(0, ((ProgressBar) player.findViewById(R.id.progressBar)).getProgress());
        // Another 12 s of clock shows that nothing starts playback again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12000));
        assertFalse(player.isPlaying());
    }

    @Test
    public void inlineVideoPlaysOverItsPicture() throws InterruptedException {
        String path = served(new byte[] {0, 0, 0, 24}, "mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + path), new ShadowMediaPlayer.MediaInfo(4000, 300));
        View row = feedRow(MediaType.VIDEO, MediaOrigin.FLEEBER, path);
        // The inline video view is the first child of the row's video container; its thumbnail is
        // kept to check that it hides once playback is ready.
        View video = ((ViewGroup) row.findViewById(R.id.video_media)).getChildAt(0);
        View picture = video.findViewById(R.id.thumbnail);
        assertEquals(View.VISIBLE, video.findViewById(R.id.playIcon).getVisibility());

        video.findViewById(R.id.playIcon).performClick();
        TextureView texture = video.findViewById(R.id.textureView);
        // As on the video screen, the surface is handed to the listener by hand.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // Straight after the tap and the surface, the play icon is hidden and the loading bar
        // shows while the 300 ms preparation runs.
        assertEquals(View.GONE, video.findViewById(R.id.playIcon).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.loading).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        assertEquals(View.GONE, video.findViewById(R.id.loading).getVisibility());
        // Once prepared, the thumbnail hides so the video is seen in its place.
        assertEquals(View.GONE, picture.getVisibility());
    }

    /**
     * Taps the picture of Ana's publication in the feed; gives the image viewer it opens.
     */
    private ImageViewActivity_ openImage(String path) throws InterruptedException {
        feedRow(MediaType.PHOTO, MediaOrigin.FLEEBER, path).findViewById(R.id.image).performClick();
        // The intent started by the tap is taken from the application shadow and used to build the
        // viewer.
        return Robolectric.buildActivity(ImageViewActivity_.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Ana publishes the medium (a picture's path is its picture, else its file's); the demo
     * account signs in and finds it first in Home's feed. Gives its row.
     */
    private View feedRow(MediaType type, MediaOrigin origin, String path) throws InterruptedException {
        // The owner is looked up by email in the server's data, so the same account owns and posts
        // the publication.
        long ana = server.data().accountByEmail("ana@fleeber.example").profileId;
        ServerData.Media media = server.data().addMedia(ana, type);
        media.origin = origin;
        // A photo's path goes in picUrl and its mediaUrl stays null; every other type gets the
        // reverse.
        media.picUrl = type == MediaType.PHOTO ? path : null;
        media.mediaUrl = type == MediaType.PHOTO ? null : path;
        // what the server measured of the recording
        media.length = 10;
        // Added before the home activity is built, so the first feed load already holds it.
        server.data().addPublication(ana, ana, null, "New").media = media;
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
        RecyclerView feed = home.findViewById(R.id.feedList);
        PublicationsAdapter rows = (PublicationsAdapter) feed.getAdapter();
        // the rows are drawn again once the ad is in; the publication is scrolled to the top
        waitFor(() -> rows.getMapAd() != null && !rows.getFeedData().isEmpty());
        // Adapter position getHeaderCount is the first feed item, the publication just added.
        feed.scrollToPosition(rows.getHeaderCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the holder only after the looper has run the scroll, so that position is bound.
        return feed.findViewHolderForAdapterPosition(rows.getHeaderCount()).itemView;
    }

    /**
     * Returns the server-relative path; callers prepend server.url() where a full URL is needed.
     */
    private String served(byte[] bytes, String extension) {
        return server.data().storeFile(bytes, extension);
    }

    private static byte[] image(int width, int height, String format) throws IOException {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // One pixel at (1, 1) is set to another colour, so the picture is not a single flat
        // colour.
        picture.setRGB(1, 1, 0xFF7043);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, format, out);
        return out.toByteArray();
    }

    /**
     * A GIF of one solid frame for each colour.
     */
    private static byte[] gif(int... colors) throws IOException {
        // Takes the first GIF writer ImageIO offers; the write-sequence calls produce one image
        // per colour in a single file.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            // No stream or image metadata is passed, so frame timing is left to the writer's
            // defaults.
            writer.prepareWriteSequence(null);
            for (int color : colors) {
                BufferedImage frame = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
                Graphics paint = frame.getGraphics();
                paint.setColor(new Color(color));
                paint.fillRect(0, 0, 20, 20);
                writer.writeToSequence(new IIOImage(frame, null, null), null);
            }
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    /**
     * The colour in the middle of what the drawable draws now.
     */
    private static int shownColor(Drawable drawable) {
        Rect bounds = drawable.getBounds();
        // The bitmap is sized to the bounds' right and bottom, so drawing from the origin fits.
        // The alpha byte is masked off the pixel, so the result compares with plain RGB values
        // such as 0xFF0000.
        Bitmap shot = Bitmap.createBitmap(bounds.right, bounds.bottom, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(shot));
        return shot.getPixel(bounds.centerX(), bounds.centerY()) & 0xFFFFFF;
    }

    /**
     * Polls like the feed test's helper, but with a 10 s limit, and passes an interruption on to
     * the caller instead of wrapping it.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
