package network.amy.media;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import network.amy.common.ui_items.BaseActivity;

/**
 * Full-screen image: a zoomable bitmap, or an animated GIF in its own view, with a description.
 */
public class ImageViewActivity extends BaseActivity {

    ImageViewTouch imageView;
    TextView imageDescription;
    SimpleDraweeView gifImage;

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    void hideLoading() {
    }

    public void showPlaceholder() {
        imageView.setVisibility(View.GONE);
    }

    void showImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
