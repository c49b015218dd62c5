/*
 * Calls ImagePickerReactModule.openImagePicker over the Settings screen of a signed-in app and
 * plays the user's part. The user picks the gallery in the image source dialog, answers the
 * gallery request with a file's URI, and may then go through the cropper. A Promise made by the
 * test collects every resolve or reject into answers. answer() polls that list until the
 * background work has settled, then decodes the result as a base64 PNG. Each test must call
 * openImagePicker before chooseFromGallery, because the dialog only exists after that call.
 */
package network.amy.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.soundcloud.android.crop.CropImageActivity;
import com.fleeber.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import network.amy.AmyApplication;
import network.amy.SignIn;
import network.amy.activities.home.HomeActivity_;
import network.amy.react.modules.ImagePickerReactModule;
import network.amy.react.settings.SettingsActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;
import unnamed.ServerUrls;

/**
 * ImagePickerModule.openImagePicker, called on a React screen as its JS calls it: the picture
 * chosen in the gallery comes back to the promise as a base64 PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerModuleTest {

    private final AmyApplication app = (AmyApplication) RuntimeEnvironment.getApplication();
    /**
     * Thread-safe list, because the promise is settled from background work while the test thread
     * polls it.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    private SettingsActivity_ screen;
    private ImagePickerReactModule module;
    private LocalServer server;

    @Before
    public void signInAndOpenTheSettings() throws IOException {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
        home.findViewById(R.id.settings).performClick();
        // Settings is built from the intent that Home's click queued, so Settings is the screen
        // whose requests and results the picker flow goes through.
        screen = Robolectric.buildActivity(SettingsActivity_.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Fetched from the React context once Settings is running.
        module = app.reactContext.getNativeModule(ImagePickerReactModule.class);
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void aGalleryPictureComesBackAsAPngScaledToTheUploadSize() throws IOException {
        Uri picture = Uri.fromFile(picture("gallery.png", 1800, 1200));
        // false means no crop step follows the gallery.
        module.openImagePicker(false, promise());
        chooseFromGallery(picture);

        Bitmap answer = answer();
        // the picture's shape, at about 900 x 900 pixels of area
        assertEquals(1102, answer.getWidth());
        // Both sizes keep the 3:2 shape at about 810000 pixels. The factor is the square root of
        // 810000 / 2160000, about 0.612, so 1800 becomes 1102 and 1200 becomes 735.
        assertEquals(735, answer.getHeight());
    }

    @Test
    public void withTheCropperTheCroppedPictureComesBack() throws IOException {
        Uri picture = Uri.fromFile(picture("gallery.png", 1800, 1200));
        // true adds the crop step after the gallery answers.
        module.openImagePicker(true, promise());
        chooseFromGallery(picture);

        // The crop is started for a result on Settings, with the chosen picture's URI as its data.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picture, crop.intent.getData());
        // the cropper loads the picture while it asks to wait; its square, as it first shows, is kept
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Polls until the latest dialog, the cropper's wait dialog, is no longer showing; only
        // then is the done button pressed.
        NotificationsModuleTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        cropper.findViewById(R.id.btn_done).performClick();
        NotificationsModuleTest.waitFor(cropper::isFinishing);
        // The cropper's own result code and intent are handed back to Settings as the crop's
        // answer.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // the square crop, not the gallery's picture
        Bitmap answer = answer();
        assertEquals(900, answer.getWidth());
        assertEquals(900, answer.getHeight());
    }

    private void chooseFromGallery(Uri picture) {
        // Runs posted main-thread work so the image source fragment is added before it is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("imageSource");
        dialog.getView().findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Answers the gallery request as a successful pick of the given URI.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // Runs what the result posted, so the module has started on the picture before the test
        // waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap answer() {
        // the picture is made in the background
        NotificationsModuleTest.waitFor(() -> !answers.isEmpty());
        // Exactly one answer, so the promise was settled only once.
        assertEquals(1, answers.size());
        // A rejection stores only its code here, so it would fail the decode or the PNG check
        // below.
        byte[] png = Base64.decode((String) answers.get(0), Base64.DEFAULT);
        // Bytes 1 to 3 of every PNG signature spell PNG, so this checks the format before the
        // bitmap is decoded.
        assertTrue(new String(png, 1, 3).equals("PNG"));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /**
     * A picture on the device; the host's media store reads pictures by the size it is told.
     */
    private File picture(String name, int width, int height) throws IOException {
        // Written under the screen's cache directory, so a file URI can point at it.
        File file = new File(screen.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The hints are keyed by the file's URI, the same URI the gallery answer carries.
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(file), width, height);
        return file;
    }

    private Promise promise() {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                answers.add(value);
            }

            @Override
            public void reject(String code, String message) {
                // Only the code is kept, in the same list as resolved values, so answer() sees a
                // rejection as a wrong answer.
                answers.add(code);
            }
        };
    }
}
