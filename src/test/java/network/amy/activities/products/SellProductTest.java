/*
 * Runs the product form that the React products module opens. It covers picking media, trimming an
 * audio clip in the editor, saving, and the follow-up media upload service, and checks what the
 * LocalServer stored. Setup signs the package, starts the server and resets the location helper's
 * static instance. It signs in to Home, waits for the currency Home stores, grants storage
 * reading, registers a provider for "gallery.test" URIs and records React event names. Tests open
 * the form with openForm and add media with pick, which registers the bytes and answers the
 * gallery request. prepareAudio tells Robolectric's media shadows what the copied clip holds.
 * Uploads finish in the background, so each check waits for a visible sign: the loading view gone,
 * a dialog, or a notification.
 */
package network.amy.activities.products;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaType;
import com.fleeber.api.domain.store.StoreProductData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import network.amy.AmyApplication;
import network.amy.SignIn;
import network.amy.StartAndLoginTest;
import network.amy.activities.home.HomeActivity_;
import network.amy.components.media.MediaEditActivity_;
import network.amy.components.media.MediaEditTest;
import network.amy.services.SendProductMediaService_;
import network.amy.util.helpers.AppLocationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import server.LocalServer;
import server.ServerData;
import unnamed.ActivityPresenter;
import unnamed.ServerUrls;

/**
 * The product form as the products list opens it, with media from the picker and the trim editor,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SellProductTest {

    private final AmyApplication app = (AmyApplication) RuntimeEnvironment.getApplication();
    /**
     * Names of the device events sent to React, in order; the first test looks for
     * redraw_products.
     */
    private final List<String> jsEvents = Collections.synchronizedList(new ArrayList<>());
    private LocalServer server;
    private ServerData.Account demo;
    private Activity productsScreen;

    @Before
    public void signInAndOpenTheProducts() throws Exception {
        // the header interceptor signs each request with the app's certificate
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        // The location helper is one per process; a test before this one may have made it for its own application.
        java.lang.reflect.Field helper = AppLocationHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // Null for the receiver because the field is static; null for the value to clear what an
        // earlier test left.
        helper.set(null, null);
        productsScreen = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
        // Home's location lookup stores the place's currency
        ActivityPresenter prefs = new ActivityPresenter(app);
        // Waits until Home has stored a currency, so the form has one to preselect: EUR in the
        // first test.
        StartAndLoginTest.waitFor(() -> !prefs.currency().get().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Serves every content URI the tests pick, since each uses the authority "gallery.test".
        Robolectric.setupContentProvider(MediaEditTest.Recordings.class, "gallery.test");
        // the React products list, on the React screen in front; it hears the module's events
        app.reactContext.addDeviceEventListener((name, data) -> jsEvents.add(name));
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void aProductWithAPhotoAndATrimmedAudioClipGoesOnSale() throws Exception {
        SellProductActivity_ sell = openForm(null, null);
        // EUR is the currency Home stored during setup.
        assertEquals("EUR", sell.currencySpinner.getSelectedItem().toString());
        sell.nameInput.setText("Tube amp");
        sell.priceInput.setText("350.50");
        sell.descriptionInput.setText("Warm and loud");
        sell.usedButton.setChecked(true);
        sell.categoryAnchor.performClick();
        // Index 1 is the second entry of the category list.
        assertTrue(sell.categoryPopup.performItemClick(1));
        assertEquals("Amps and effects", sell.categoryText.getText().toString());

        pick(sell, Uri.parse("content://gallery.test/amp.png"), picture());
        // Makes a real 4-second, 440 Hz mono MP3 at 8000 Hz, so the editor works on a clip of
        // known length.
        File clip = MediaEditTest.ffmpeg("riff.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-ac", "1", "-ar", "8000");
        pick(sell, Uri.parse("content://gallery.test/riff.mp3"), Files.readAllBytes(clip.toPath()));
        // the picker copies the clip for the editor, which the form opens for its result
        ShadowActivity.IntentForResult editing = shadowOf(sell).getNextStartedActivityForResult();
        // 98 is the code the form gives the editor; receiveResult below answers that request.
        assertEquals(98, editing.requestCode);
        // file_path names the copy the picker made, and prepareAudio describes that copy to the
        // media shadows.
        File copy = new File(editing.intent.getStringExtra("file_path"));
        prepareAudio(copy);
        Intent trimmed = MediaEditTest.chooseFromTheMiddleAndSave(MediaEditTest.open(editing.intent), "Riff");
        // Choosing from the middle of 4 seconds gives a start of 2.
        assertEquals(2, trimmed.getIntExtra("start", -1));
        shadowOf(sell).receiveResult(editing.intent, MediaEditActivity_.RESULT_MEDIA_EDITED, trimmed);
        assertEquals(2, sell.mediaList.size());
        // The container holds one view more than the media list: 3 views for 2 media.
        assertEquals(3, sell.mediaContainer.getChildCount());

        // without a name the server refuses the product, and the form keeps its photo for the next try
        sell.nameInput.setText("");
        sell.saveButton.performClick();
        // The loading view hides again once the refused save has come back.
        StartAndLoginTest.waitFor(() -> sell.loading.getVisibility() == View.GONE);
        assertEquals(2, sell.mediaList.size());
        sell.nameInput.setText("Tube amp");
        sell.saveButton.performClick();
        // the photo goes with the product; the clip, trimmed by ffmpeg, follows from the service
        StartAndLoginTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The save asks for SendProductMediaService_; Robolectric only records the start, so the
        // test builds the service and calls startCommand itself.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(SendProductMediaService_.class.getName(), job.getComponent().getClassName());
        Robolectric.buildService(SendProductMediaService_.class, job).create().startCommand(0, 1);
        ServerData.Product product = server.data().products.values().stream()
                .filter(p -> p.sellerId == demo.profileId).findFirst().get();
        // The service uploads in the background, so this waits until the server lists both media.
        StartAndLoginTest.waitFor(() -> product.media.size() == 2);

        StoreProductData data = product.data;
        assertEquals("Tube amp", data.getName());
        // BigDecimal.equals also compares scale, so "350.50" matches only when stored with two
        // decimals; 350.5 would not be equal.
        assertEquals(new BigDecimal("350.50"), data.getPrice());
        assertEquals("EUR", data.getCurrency().getCurrencyCode());
        assertEquals("Warm and loud", data.getDescription());
        assertTrue(data.isUsed());
        assertEquals("Amps and effects", data.getProductCategory().getName());
        // The photo, sent with the product, is stored before the clip the service sends.
        assertEquals(MediaType.PHOTO, product.media.get(0).type);
        assertEquals(MediaType.AUDIO, product.media.get(1).type);

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sell.getString(R.string.classified_processing_extra_media), shadowOf(shown).getMessage().toString());
        // Confirming the dialog is what must send redraw_products and finish the form.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(jsEvents.contains("redraw_products"));
        assertTrue(sell.isFinishing());
    }

    @Test
    public void aFormWithoutAPriceIsNotSent() {
        // Counted first so the last check shows that no product was added.
        int products = server.data().products.size();
        SellProductActivity_ sell = openForm(null, null);
        sell.nameInput.setText("Capo");
        sell.priceInput.setText("");
        sell.saveButton.performClick();
        // Checked right after the click with no wait, so the price check runs before any request.
        assertEquals(sell.getString(R.string.product_price_required), sell.priceInput.getError().toString());

        assertEquals(products, server.data().products.size());
        assertEquals(View.GONE, sell.loading.getVisibility());
        assertFalse(sell.isFinishing());
    }

    @Test
    public void anEditedProductSendsItsChangesAndTheRemovedMedia() {
        ServerData.Product product = new ServerData.Product();
        // Builds a product owned by the demo profile straight into the server data, with one
        // stored photo and one stored audio file.
        product.id = server.data().newId();
        product.sellerId = demo.profileId;
        product.data = new StoreProductData();
        product.data.setId(product.id);
        product.data.setName("Old drum");
        product.data.setPrice(new BigDecimal("90"));
        ServerData.Media photo = server.data().addMedia(demo.profileId, MediaType.PHOTO);
        photo.picUrl = server.data().storeFile(picture(), "jpg");
        ServerData.Media demoTake = server.data().addMedia(demo.profileId, MediaType.AUDIO);
        // The audio bytes are only kept, never decoded, so three bytes are enough.
        demoTake.mediaUrl = server.data().storeFile(new byte[] {1, 2, 3}, "mp3");
        product.media.add(photo);
        product.media.add(demoTake);
        server.data().products.put(product.id, product);

        // the list hands the product and its medias as the JS side holds them
        JavaOnlyMap item = new JavaOnlyMap();
        // Ids and prices go in as doubles, as the React side holds numbers.
        item.putDouble("id", product.id);
        item.putString("name", "Old drum");
        item.putDouble("price", 90);
        item.putString("currency", "EUR");
        item.putBoolean("used", true);
        JavaOnlyMap media = new JavaOnlyMap();
        media.putDouble("id", photo.id);
        media.putString("type", "PHOTO");
        media.putString("origin", "FLEEBER");
        // An absolute URL, the server's base joined to the stored path, as the list holds media.
        media.putString("mediaUrl", server.url() + photo.picUrl);
        JavaOnlyMap take = new JavaOnlyMap();
        take.putDouble("id", demoTake.id);
        take.putString("type", "AUDIO");
        take.putString("origin", "FLEEBER");
        take.putString("mediaUrl", server.url() + demoTake.mediaUrl);
        SellProductActivity_ sell = openForm(item, JavaOnlyArray.of(media.toHashMap(), take.toHashMap()));
        assertEquals("Old drum", sell.nameInput.getText().toString());
        // The price arrives as the double 90, shown in Java's double form "90.0".
        assertEquals("90.0", sell.priceInput.getText().toString());

        // the photo goes, the demo take stays as it is stored
        sell.mediaContainer.getChildAt(0).findViewById(R.id.removeIcon).performClick();
        sell.nameInput.setText("Snare drum");
        sell.priceInput.setText("75");
        // the device turns: the form comes back with the edits, not as the list opened it
        Bundle state = new Bundle();
        // The saved bundle and setup(state) rebuild the form as after a rotation: same intent,
        // restored state.
        sell.onSaveInstanceState(state);
        SellProductActivity_ turned = Robolectric.buildActivity(SellProductActivity_.class, sell.getIntent()).setup(state).get();
        StartAndLoginTest.waitFor(() -> turned.progressBar.getVisibility() == View.GONE);
        // The removed photo's id survives the rebuild, so the save still tells the server to drop
        // it.
        assertEquals(Collections.singletonList(photo.id), turned.removedMediaIds);
        assertEquals("Snare drum", turned.nameInput.getText().toString());
        turned.saveButton.performClick();
        StartAndLoginTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("Snare drum", product.data.getName());
        assertEquals(new BigDecimal("75"), product.data.getPrice());
        // Only the demo take remains, the same record object, so it was kept rather than sent
        // again.
        assertEquals(Collections.singletonList(demoTake), product.media);
        // classified_ready, not classified_processing_extra_media, since no new media was left for
        // the service.
        assertEquals(sell.getString(R.string.classified_ready),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void clipsOfAProductTheServerRefusesAreReportedAsNotSent() throws Exception {
        SellProductActivity_ sell = openForm(null, null);
        // No name is entered, so the server refuses the product.
        sell.priceInput.setText("20");
        File clip = MediaEditTest.ffmpeg("riff.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-ac", "1", "-ar", "8000");
        pick(sell, Uri.parse("content://gallery.test/riff.mp3"), Files.readAllBytes(clip.toPath()));
        ShadowActivity.IntentForResult editing = shadowOf(sell).getNextStartedActivityForResult();
        prepareAudio(new File(editing.intent.getStringExtra("file_path")));
        Intent trimmed = MediaEditTest.chooseFromTheMiddleAndSave(MediaEditTest.open(editing.intent), "Riff");
        // the clip twice, and no name: the service's first upload is refused, and so is the next
        shadowOf(sell).receiveResult(editing.intent, MediaEditActivity_.RESULT_MEDIA_EDITED, trimmed);
        shadowOf(sell).receiveResult(editing.intent, MediaEditActivity_.RESULT_MEDIA_EDITED, trimmed);
        sell.saveButton.performClick();
        StartAndLoginTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Runs the upload service the save asked for, as in the first test.
        Robolectric.buildService(SendProductMediaService_.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // 400 is the notification id under which the report is expected.
        StartAndLoginTest.waitFor(() -> shadowOf(notifications).getNotification(400) != null);
        assertEquals(app.getString(R.string.processing_media_issue_title),
                shadowOf(notifications).getNotification(400).extras.getString(Notification.EXTRA_TITLE));
        // No product by the demo profile exists: neither the form's save nor the service's uploads
        // created one.
        assertTrue(server.data().products.values().stream().noneMatch(p -> p.sellerId == demo.profileId));
    }

    /**
     * Opens the form as the products list does, and waits for its categories.
     */
    private SellProductActivity_ openForm(JavaOnlyMap product, JavaOnlyArray medias) {
        // Calls the module as the React list would; the start is recorded on productsScreen, the
        // activity in front, and the form is built from it.
        app.reactModules.productsModule.openProductForm(product, medias);
        Intent form = shadowOf(productsScreen).getNextStartedActivity();
        SellProductActivity_ sell = Robolectric.buildActivity(SellProductActivity_.class, form).setup().get();
        // The progress bar hides once the categories have loaded.
        StartAndLoginTest.waitFor(() -> sell.progressBar.getVisibility() == View.GONE);
        return sell;
    }

    /**
     * Taps the add card and picks the gallery item in the media picker.
     */
    private void pick(SellProductActivity_ sell, Uri item, byte[] content) {
        // Registered before the click, so the resolver returns these bytes when the form opens the
        // URI.
        shadowOf(sell.getContentResolver()).registerInputStreamSupplier(item, () -> new ByteArrayInputStream(content));
        sell.addMediaCard.performClick();
        // Runs the click's posted work so the media dialog exists before its gallery button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        sell.mediaDialog.getDialog().findViewById(R.id.gallery).performClick();
        Intent asked = shadowOf(sell).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        // The request must offer images, video and audio, in that order.
        assertArrayEquals(new String[] {"image/*", "video/*", "audio/*"}, asked.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // The picked item's URI as the result data, as a gallery returns it.
        shadowOf(sell).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(item));
        // Runs the form's handling of the result; for an audio clip, this is what starts the
        // editor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the device's media framework reads from the clip: its header, and its samples as PCM.
     */
    private void prepareAudio(File clip) throws IOException, InterruptedException {
        // Decodes the clip to signed 16-bit little-endian mono at 8000 Hz: 2 bytes per sample
        // gives 64,000 bytes for 4 seconds.
        File pcm = MediaEditTest.ffmpeg("riff.pcm", "-i", clip.getPath(), "-f", "s16le", "-ac", "1", "-ar", "8000");
        DataSource source = DataSource.toDataSource(app, Uri.parse(clip.getPath()));
        // The retriever reports this MIME type and 4000 ms for the clip's URI, matching the
        // 4-second tone.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // The extractor is keyed by the plain path and offers one raw mono track at 8000 Hz, with
        // the PCM bytes as its samples.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()),
                MediaFormat.createAudioFormat("audio/raw", 8000, 1), Files.readAllBytes(pcm.toPath()));
    }

    private static byte[] picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 30 bitmap saved as PNG; PNG is lossless, so the quality of 100 has no
        // effect.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }}
