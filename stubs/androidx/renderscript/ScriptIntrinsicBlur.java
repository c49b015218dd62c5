// Stand-in for androidx.renderscript (see RenderScript): a box blur of the given radius, run
// across the rows and then the columns.
package androidx.renderscript;

import android.graphics.Bitmap;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        Bitmap source = input.bitmap;
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.max(1, Math.round(radius));
        pixels = pass(pass(pixels, width, height, r, 1, width), width, height, r, width, 1);
        output.bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    // Nothing native to free here.
    public void destroy() {
    }

    /**
     * Averages each pixel with its neighbours along one direction: step 1 runs along a row, step
     * width along a column.
     */
    private static int[] pass(int[] in, int width, int height, int r, int step, int lineStep) {
        int[] out = new int[in.length];
        int lines = step == 1 ? height : width;
        int length = step == 1 ? width : height;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                long alpha = 0, red = 0, green = 0, blue = 0;
                int count = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int pixel = in[start + k * step];
                    alpha += pixel >>> 24;
                    red += (pixel >> 16) & 0xff;
                    green += (pixel >> 8) & 0xff;
                    blue += pixel & 0xff;
                    count++;
                }
                out[start + i * step] = (int) (alpha / count) << 24 | (int) (red / count) << 16
                        | (int) (green / count) << 8 | (int) (blue / count);
            }
        }
        return out;
    }
}
