package network.amy.util.helpers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.TalentGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Picture helpers: where the camera writes, how a picture is turned, and its size for upload.
 */
public class ImageHelper {

    /**
     * The larger side of a picture prepared for upload.
     */
    static final int PICTURE_SIZE = 900;

    /**
     * The file the camera writes its picture to.
     */
    public static File getCameraFile(Context context) {
        File pictures = new File(context.getCacheDir(), "pictures");
        pictures.mkdirs();
        return new File(pictures, "camera.jpg");
    }

    /**
     * Degrees the gallery's picture is turned by, 0 when the gallery doesn't say.
     */
    public static int getImageOrientation(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // not a gallery entry: no orientation
        }
        return 0;
    }

    /**
     * Degrees the picture file is turned by, from its EXIF data.
     */
    public static int getFileOrientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The bitmap turned upright by the given degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The bitmap scaled so that its larger side is PICTURE_SIZE, filtered when asked.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, boolean filter) {
        float factor = (float) PICTURE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor),
                Math.round(bitmap.getHeight() * factor), filter);
    }

    /**
     * The icon of an instrument's group, one colour each.
     */
    public static int instrumentTypeIcon(TalentGroup group) {
        switch (group) {
            case VOCALS:
                return R.drawable.ic_talent_vocals;
            case STRINGS:
                return R.drawable.ic_talent_strings;
            case KEYBOARDS:
                return R.drawable.ic_talent_keyboards;
            case PERCUSSION:
                return R.drawable.ic_talent_percussion;
            case WIND:
                return R.drawable.ic_talent_wind;
            case ELECTRONIC:
                return R.drawable.ic_talent_electronic;
            default:
                return R.drawable.ic_talent_production;
        }
    }

    /**
     * The bitmap as JPEG bytes, as a publication's picture is uploaded.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The bytes of the picture file at the path; none when it can't be read.
     */
    public static byte[] toByteArray(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
