package network.amy.media;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import network.amy.common.ui_items.BaseActivity;

/**
 * Full-screen image: a zoomable picture, or an animated GIF in its own view, with its description.
 * The X_ binds the views and starts the fetch.
 */
public abstract class ImageViewActivity extends BaseActivity {

    ImageViewTouch imageView;
    TextView imageDescription;
    SimpleDraweeView gifImage;

    /**
     * Hides the spinner that the layout shows while the screen is set up.
     */
    void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    /**
     * Shown when the image can't be fetched.
     */
    public void showPlaceholder() {
        imageView.setImageResource(R.drawable.image_placeholder);
    }

    abstract void showImage(Bitmap bitmap);

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
