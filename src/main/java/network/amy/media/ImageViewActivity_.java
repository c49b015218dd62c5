/*
 * Extends ImageViewActivity to show one image full screen with its description, wiring views
 * through an injector. onCreate makes this activity's injector current around super.onCreate, and
 * each setContentView then notifies it. onEvent binds the views and reads the URL and description
 * from the intent. Still images are decoded through the Fresco pipeline and handed to a
 * subscriber. URLs ending in "gif" go to an animated Drawee view instead. showPlaceholder and
 * showImage route their view updates through ThreadRunner.
 */
package network.amy.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fleeber.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

public final class ImageViewActivity_
    extends ImageViewActivity
    implements ViewFinder, EventListener
{

    /**
     * One injector per activity; it is made current during super.onCreate and told about each
     * content view.
     */
    private final ActivityInjector injector = new ActivityInjector();

    public ImageViewActivity_() {
    }

    @Override
    public < T extends View >T findView(int id) {
        return ((T)findViewById(id));
    }

    /**
     * Binds the zoomable image, description and animated views by id, then clears the action bar
     * title and gives it a fully transparent background.
     */
    @Override
    public void onEvent(ViewFinder viewFinder) {
        imageView = ((ImageViewTouch)viewFinder.findView(R.id.image));
        imageDescription = ((TextView)viewFinder.findView(R.id.imageDescription));
        gifImage = ((SimpleDraweeView) viewFinder.findView(R.id.gifImage));
        hideLoading();
        getSupportActionBar().setTitle("");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        String imageUrl = getIntent().getExtras().getString("imageUrl");
        // This local shadows the field of the same name, which is why the next line reaches the
        // view through this.
        String imageDescription = getIntent().getExtras().getString("imageDescription");
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        this.imageDescription.setText(imageDescription);

        // Non-gif URLs are fetched as a decoded image; CallerThreadExecutor makes the subscriber's
        // callbacks run on whichever thread delivers the result.
        if(!imageUrl.endsWith("gif")) {
            ImageRequest imageRequest =  ImageRequest.fromUri(imageUrl);
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest,getApplicationContext());
            dataSource.subscribe(new ImageFetchSubscriber(this), CallerThreadExecutor.getInstance());
        }
        else {
            ImageRequest gifRequest = ImageRequestBuilder.newBuilderWithSource(
                    Uri.parse(imageUrl)).
                    setProgressiveRenderingEnabled(true)
                    .build();
            // GIFs are shown by a Drawee controller with autoplay and progressive rendering; the
            // old controller is passed so the view can reuse it.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(gifRequest)
                    .setAutoPlayAnimations(true)
                    .setOldController(gifImage.getController())
                    .build();
            gifImage.setController(controller);
        }
    }

    @Override
    public void showPlaceholder() {
        // The parent's showPlaceholder is handed to ThreadRunner with an empty id and zero delay
        // rather than run inline.
        ThreadRunner.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageViewActivity_
                        .super
                        .showPlaceholder();
            }
        }
        , 0);
    }

    @Override
    void showImage(final Bitmap bitmap) {
        // The bitmap update takes the same route; the final parameter lets the anonymous task
        // capture it.
        ThreadRunner.runTask("", new Runnable() {


            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        }
        , 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current injector is saved and restored after super.onCreate, so injection during the
        // parent's setup uses this activity's injector and the previous one is current again
        // afterwards.
        ActivityInjector previousInjector;
        previousInjector = ActivityInjector.setCurrent(injector);
        presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        // Fullscreen is set on the window before any content is added.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previousInjector);
        // Runs after the injector is restored; the override below still notifies this activity's
        // own injector field.
        setContentView(R.layout.activity_image_view);
    }

    /**
     * Every setContentView overload notifies the injector, so views are bound whichever one is used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

}
