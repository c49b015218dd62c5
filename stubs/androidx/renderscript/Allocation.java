// Stand-in for androidx.renderscript (see RenderScript): the pixels of a bitmap.
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    final Bitmap bitmap;

    Allocation(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    public void copyTo(Bitmap target) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        target.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    // Nothing native to free here.
    public void destroy() {
    }
}
