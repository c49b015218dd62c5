/*
 * Lets JavaScript pick an image and receive it through a promise as a Base64 PNG string.
 * openImagePicker stores the promise, registers a receiver for the "newPicture" broadcast and
 * shows an ImageSourceDialog tagged for this module. The receiver loads the picture from a content
 * Uri or a camera file, then either resolves the promise itself or starts a square crop. Crop
 * results come back through the activity-result listener, which passes them to handleCrop on a
 * background thread. The receiver and handleCrop share currentPromise and profile_pic_orientation,
 * so the orientation read before a crop is the one applied after it.
 */
package network.amy.react.modules;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import network.amy.common.ui_items.ImageSourceDialog;
import network.amy.util.helpers.ImageHelper;

import unnamed.Strings;

public class ImagePickerReactModule extends ReactContextBaseJavaModule {
    final NewPictureReceiver newPictureBroadcastReceiver = new NewPictureReceiver();
    Promise currentPromise;
    /**
     * Starts at 0 and keeps its old value on paths that do not set it, such as a camera picture
     * sent to the cropper.
     */
    int profile_pic_orientation = 0;
    public ImagePickerReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // mActivityEventListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here; registering it is what routes crop results
        // to handleCrop.
        reactContext.addActivityEventListener(mActivityEventListener);
    }
    private void beginCrop(Uri source) {
        if( getCurrentActivity() != null) {
            // The crop writes to a new cache-directory file whose name joins "cropped" with a
            // random int, and asSquare fixes the aspect at 1:1.
            Crop crop = Crop.of(source, Uri.fromFile(new File(getCurrentActivity().getCacheDir(), Strings.newBuilder("cropped").append(new Random().nextInt()).toString())));
            crop.asSquare();
            crop.start(getCurrentActivity());
        }
    }
    public void handleCrop(final int resultCode, final Intent result) {
        // Decoding, rotating, resizing and encoding run off the main thread. The promise is
        // resolved with the Base64 text or rejected with "500" on an IOException, and it stays
        // pending if the activity is gone.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (resultCode == Activity.RESULT_OK) {
                    if( getCurrentActivity() != null ){
                        Uri photoUri = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                        try {
                            Bitmap bitmap = ImageHelper.rotateBitmap(MediaStore.Images.Media.getBitmap(getCurrentActivity().getContentResolver(), photoUri), profile_pic_orientation);
                            bitmap = ImageHelper.resizeBitmap(bitmap, true);
                            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
                            byte[] byteArray = byteArrayOS.toByteArray();
                            currentPromise.resolve(Base64.encodeToString(byteArray, Base64.DEFAULT));
                        } catch (IOException e) {
                            currentPromise.reject("500", e.getMessage());
                        }
                    }

                }
            }
        });


    }
    final private ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // A cancelled or failed crop is ignored here, so the promise stays unsettled.
            if( resultCode == Activity.RESULT_OK && requestCode == Crop.REQUEST_CROP )
                handleCrop(resultCode, data);
        }
    };
    private class NewPictureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(getCurrentActivity() != null) {
                // Only broadcasts carrying the tag value that openImagePicker passes to the dialog
                // are handled. Request code 30 reads the Uri from the nested data intent, and 20
                // reads the camera file.
                if(intent.getStringExtra("tag").equals("imagePickerModule")){
                    int requestCode = intent.getIntExtra("requestCode", 0);
                    Intent data = (Intent) intent.getExtras().get("data");
                    boolean showCropper = intent.getBooleanExtra("showCropper", false);
                    Bitmap bitmap = null;
                    if( requestCode == 30 ) {
                        profile_pic_orientation = ImageHelper.getImageOrientation(getCurrentActivity(), data.getData());
                        if( showCropper ) {
                            beginCrop(data.getData());
                        } else {
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(getCurrentActivity().getContentResolver(), data.getData());
                            } catch(IOException e) {
                                // leave bitmap null so nothing is resolved
                            }
                        }
                    } else if( requestCode == 20 ) {
                        final File cameraFile = ImageHelper.getCameraFile(getCurrentActivity());
                        if( !showCropper ) {
                            profile_pic_orientation = ImageHelper.getFileOrientation(cameraFile.getPath());
                            // decodeFile returns null when the file cannot be decoded, which also
                            // leaves the promise unsettled.
                            bitmap = BitmapFactory.decodeFile(cameraFile.getPath());
                        } else {
                            beginCrop(Uri.fromFile(cameraFile));
                        }
                    }
                    if( bitmap != null ) {
                        bitmap = ImageHelper.rotateBitmap(bitmap, profile_pic_orientation);
                        if(bitmap != null) {
                            // Scale to roughly 900 x 900 pixels of area, keeping the aspect ratio
                            int scaledPicDim = 900;
                            int picDim = bitmap.getWidth();
                            float widthHeight = picDim * bitmap.getHeight();
                            // Example: 1200 x 1600 gives an area of 1,920,000 and a factor of
                            // sqrt(810000 / 1920000) ≈ 0.6495, which yields 779 x 1039. Smaller
                            // pictures grow, so 300 x 300 becomes 900 x 900.
                            float factor = (float) Math.sqrt((float) (scaledPicDim * scaledPicDim) / widthHeight);
                            bitmap = Bitmap.createScaledBitmap(
                                    bitmap,
                                    Math.round(bitmap.getWidth() * factor),
                                    Math.round(bitmap.getHeight() * factor),
                                    true);
                        }
                        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
                        byte[] byteArray = byteArrayOS.toByteArray();
                        currentPromise.resolve(Base64.encodeToString(byteArray, Base64.DEFAULT));
                    }
                }
                // Runs for any "newPicture" broadcast while an activity is present, whether or not
                // the tag matched, so the receiver does not stay registered for later broadcasts.
                getCurrentActivity().unregisterReceiver(newPictureBroadcastReceiver);
            }
        }
    }
    @ReactMethod
    public void openImagePicker(boolean showCropper, Promise promise){
        Activity activity = getCurrentActivity();
        // With no current activity, nothing is registered or shown and the promise is never
        // settled.
        if(activity != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 registration takes an export flag; RECEIVER_NOT_EXPORTED limits
                // delivery to broadcasts sent from within this app.
                activity.registerReceiver(newPictureBroadcastReceiver, new IntentFilter("newPicture"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(newPictureBroadcastReceiver, new IntentFilter("newPicture"));
            }
            // A second call before a result replaces the stored promise, so only the newest one
            // can be settled.
            currentPromise = promise;
            Bundle bundle = new Bundle();
            bundle.putString("tag", "imagePickerModule");
            bundle.putBoolean("showCropper", showCropper);
            DialogFragment imageSourceDialog = new ImageSourceDialog();
            imageSourceDialog.setArguments(bundle);
            imageSourceDialog.show(activity.getFragmentManager(), "imageSource");

        }
    }
    @Override
    public String getName() {
        return "ImagePickerModule";
    }
}
