package network.amy.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaType;
import com.fleeber.api.domain.publications.NewPublicationData;
import com.fleeber.api.domain.store.StoreProductData;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import network.amy.common.data.ProductMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;
import server.ServerData;
import unnamed.ActivityPresenter;
import unnamed.ServerUrls;

/**
 * The two upload services, started as the compose and sell screens start them, trimming with the
 * machine's ffmpeg and sending to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ServerData.Account demo;

    @Before
    public void signIn() throws IOException {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        demo.apiToken = ServerData.newToken();
        new ActivityPresenter(app).edit().userId().put(demo.userId).profileId().put(demo.profileId)
                .apiToken().put(demo.apiToken).loggedIn().put(true).apply();
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void publicationServiceTrimsAVideoAndUploadsIt() throws Exception {
        // every frame a key frame, so that the trim without re-encoding cuts where it is told
        File video = ffmpeg("gig.mp4", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10", "-pix_fmt", "yuv420p", "-g", "1");
        ProductMedia media = new ProductMedia();
        media.setType(MediaType.VIDEO);
        media.setFilePath(video.getAbsolutePath());
        media.setStart(1);
        media.setEnd(4);
        media.setTitle("Gig");
        NewPublicationData publication = new NewPublicationData();
        publication.setContent("Last night");
        publication.setFirstMessage(true);

        SendPublicationMediaService_.IntentBuilder_ request = new SendPublicationMediaService_.IntentBuilder_(app);
        request.putExtra("publicationMedia", media);
        request.putExtra("publicationData", publication);
        request.start();
        startService(SendPublicationMediaService_.class);

        waitFor(() -> resultNotification() != null);
        assertEquals(app.getString(R.string.media_sent_title),
                resultNotification().extras.getString(Notification.EXTRA_TITLE));
        ServerData.Publication sent = server.data().publications.values().stream()
                .filter(item -> "Last night".equals(item.content)).findFirst().get();
        assertEquals(demo.profileId, sent.senderId);
        assertEquals(MediaType.VIDEO, sent.media.type);
        assertEquals("Gig", sent.media.title);
        // the server holds the three seconds that were kept
        assertEquals(3.0, duration(server.data().files.get(sent.media.mediaUrl), "mp4"), 0.2);
    }

    @Test
    public void productServiceCreatesTheProductWithAPhotoAndAddsAnAudio() throws Exception {
        File audio = ffmpeg("riff.wav", "-f", "lavfi", "-i", "sine=frequency=220:duration=5");
        ProductMedia photo = new ProductMedia();
        photo.setType(MediaType.PHOTO);
        photo.setData(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        ProductMedia riff = new ProductMedia();
        riff.setType(MediaType.AUDIO);
        riff.setFilePath(Uri.fromFile(audio).toString());
        riff.setStart(0);
        riff.setEnd(2);
        StoreProductData product = new StoreProductData();
        product.setName("Bass amp");
        product.setPrice(new BigDecimal("120"));

        SendProductMediaService_.MediaSenderTask request = new SendProductMediaService_.MediaSenderTask(app);
        request.putExtra("medias", new ArrayList<>(Arrays.asList(photo, riff)));
        request.putExtra("product", product);
        request.start();
        startService(SendProductMediaService_.class);

        waitFor(() -> resultNotification() != null);
        assertEquals(app.getString(R.string.media_sent_title),
                resultNotification().extras.getString(Notification.EXTRA_TITLE));
        ServerData.Product created = server.data().products.values().stream()
                .filter(item -> "Bass amp".equals(item.data.getName())).findFirst().get();
        assertEquals(demo.profileId, created.sellerId);
        assertEquals(2, created.media.size());
        assertEquals(MediaType.PHOTO, created.media.get(0).type);
        assertEquals(MediaType.AUDIO, created.media.get(1).type);
        assertEquals(2.0, duration(server.data().files.get(created.media.get(1).mediaUrl), "mp3"), 0.2);
    }

    /**
     * Does the system's part: creates the service the request started and hands it the intent.
     */
    private void startService(Class<? extends android.app.Service> service) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    private Notification resultNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(400);
    }

    private double duration(byte[] stored, String extension) throws IOException, InterruptedException {
        assertNotNull(stored);
        File copy = new File(app.getCacheDir(), "stored." + extension);
        Files.write(copy.toPath(), stored);
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", copy.getPath()).trim());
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

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
