package network.amy.adapters;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Once the media's container is laid out, gives its picture the height worked out from the
 * image (in dp) and the width of its aspect ratio, narrowed to fit the container.
 */
class MediaImageSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WallPublicationAdapter.MediaLayout mediaLayout;
    final float density;
    final float maxHeight;
    final float aspectRatio;

    MediaImageSizeListener(WallPublicationAdapter.MediaLayout mediaLayout, float density, float maxHeight, float aspectRatio) {
        this.mediaLayout = mediaLayout;
        this.density = density;
        this.maxHeight = maxHeight;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void onGlobalLayout() {
        mediaLayout.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        float containerWidth = mediaLayout.container.getWidth() / density;
        float h = maxHeight;
        if (h * aspectRatio > containerWidth) {
            h = containerWidth / aspectRatio;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.round(aspectRatio * h * density), Math.round(h * density));
        params.gravity = Gravity.CENTER;
        mediaLayout.imageView.setLayoutParams(params);
        mediaLayout.imageView.requestLayout();
    }
}
