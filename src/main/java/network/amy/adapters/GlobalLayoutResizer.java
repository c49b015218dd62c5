/*
 * Fits a comment image to its container after layout. It converts the container width to dp,
 * lowers the height if that height at the aspect ratio would be wider than the container, and then
 * sets centered layout params in pixels.
 */
package network.amy.adapters;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class GlobalLayoutResizer implements ViewTreeObserver.OnGlobalLayoutListener {
    final ImageSizeListener listener;
    final float density;
    final float maxHeight;
    final float aspectRatio;

    GlobalLayoutResizer(ImageSizeListener listener, float density, float maxHeight, float aspectRatio) {
        this.listener = listener;
        this.density = density;
        this.maxHeight = maxHeight;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void onGlobalLayout() {
        listener.holder.imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        float containerWidth = listener.holder.container.getWidth() / density;
        float h = maxHeight;
        float ar = aspectRatio;
        // Example: density 2 and a 600 px container give 300 dp. Height 250 at ratio 1.6 is 400 >
        // 300, so the height becomes 187.5 and the params are 600 x 375 px.
        if ((h * ar) > containerWidth) {
            h = containerWidth / ar;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.round(ar * h * density), Math.round(h * density));
        params.gravity = Gravity.CENTER;

        listener.holder.image.setLayoutParams(params);
        listener.holder.image.requestLayout();
    }
}
