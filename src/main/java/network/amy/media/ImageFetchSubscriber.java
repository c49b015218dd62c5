package network.amy.media;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Hands the fetched image to the screen, or shows its placeholder when the fetch fails.
 */
class ImageFetchSubscriber extends BaseBitmapDataSubscriber {

    private final ImageViewActivity_ activity;

    ImageFetchSubscriber(ImageViewActivity_ activity) {
        this.activity = activity;
    }

    /**
     * The pipeline recycles its bitmap once this returns, so the screen gets a copy.
     */
    @Override
    protected void onNewResultImpl(Bitmap bitmap) {
        if (bitmap == null) {
            activity.showPlaceholder();
            return;
        }
        activity.showImage(bitmap.copy(bitmap.getConfig(), false));
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        activity.showPlaceholder();
    }
}
