package network.amy.media;

import android.graphics.Bitmap;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

/**
 * Hands the fetched bitmap to the image screen, or its placeholder when the fetch fails.
 */
class ImageFetchSubscriber extends BaseBitmapDataSubscriber {

    private final ImageViewActivity_ activity;

    ImageFetchSubscriber(ImageViewActivity_ activity) {
        this.activity = activity;
    }

    @Override
    protected void onNewResultImpl(Bitmap bitmap) {
        if (bitmap != null) {
            activity.showImage(bitmap.copy(bitmap.getConfig(), false));
        }
    }

    @Override
    protected void onFailureImpl(DataSource dataSource) {
        activity.showPlaceholder();
    }
}
