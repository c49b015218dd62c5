/*
 * Sets up the product form screen on top of SellProductActivity. onCreate makes viewBinder current
 * and fills the fields the base class uses before super.onCreate: preferences, header interceptor,
 * the product client with its timeouts and error handling, the currency helper and the media
 * dialog. It then registers the picture receiver and sets the form layout, which notifies
 * viewBinder, and onEvent binds the form views and calls initViews. loadCategories, saveProduct
 * and finishIfProductReady run the base code as TaskScheduler tasks. The popup, dialog, redraw and
 * error steps run the base code through ThreadRunner.
 */
package network.amy.activities.products;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.fleeber.R;
import com.fleeber.api.domain.store.ProductCategoryData;
import com.fleeber.api.domain.store.StoreProductData;
import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;
import java.util.List;

import network.amy.common.ui_items.BigLoading;
import network.amy.util.helpers.CurrencyHelperFactory;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.MediaDialog;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.ProductApi;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

/**
 * Wires the product form: the product client with the sign-in headers, the currency helper, the
 * media picker, the views, the picture receiver, the server calls as TaskScheduler tasks and
 * what they show on the main thread.
 */
public final class SellProductActivity_ extends SellProductActivity implements ViewFinder, EventListener {

    /**
     * Current only while onCreate runs the base setup; each setContentView overload passes it this
     * activity after the new content is in place.
     */
    private final ActivityInjector viewBinder = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Objects created until super.onCreate returns register with viewBinder; the injector that
        // was current before is restored right after.
        ActivityInjector previous = ActivityInjector.setCurrent(viewBinder);
        presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        headerInterceptor = NotificationConfigHelper.getInstance(this, null);
        productApi = new ProductApi();
        // Uses the header interceptor created just above, so that line must stay first.
        NetworkErrorHandler.applyDefaultTimeouts(productApi.getHttpClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(productApi, this, this, false);
        currencyHelper = CurrencyHelperFactory.create(this, null);
        mediaDialog = new MediaDialog();
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
        // the media picker broadcasts the pictures it gets
        ContextCompat.registerReceiver(this, mediaReceiver, new IntentFilter("newPicture"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Comes after the receiver and after the injector is restored; the override below then
        // notifies viewBinder for this layout.
        setContentView(R.layout.activity_sell_product);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        cancelButton = (AppCompatButton) finder.findView(R.id.cancelButton);
        saveButton = (AppCompatButton) finder.findView(R.id.saveButton);
        mediaContainer = (LinearLayout) finder.findView(R.id.mediaContainer);
        categoryAnchor = (FrameLayout) finder.findView(R.id.categoryAnchor);
        categoryText = (TextView) finder.findView(R.id.categoryText);
        currencySpinner = (AppCompatSpinner) finder.findView(R.id.currencySpinner);
        addMediaCard = (CardView) finder.findView(R.id.addMediaCard);
        nameInput = (TextInputEditText) finder.findView(R.id.nameInput);
        priceInput = (EditText) finder.findView(R.id.priceInput);
        descriptionInput = (TextInputEditText) finder.findView(R.id.descriptionInput);
        newButton = (RadioButton) finder.findView(R.id.newButton);
        usedButton = (RadioButton) finder.findView(R.id.usedButton);
        loading = (BigLoading) finder.findView(R.id.loading);
        progressBar = (ProgressBar) finder.findView(R.id.progressBar);
        // Runs only after every form view is assigned, so initViews can use any of them.
        initViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    void loadCategories() {
        // The base loading runs inside a TaskScheduler task, so this call returns without waiting
        // for it.
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    SellProductActivity_.super.loadCategories();
                } catch (Throwable e) {
                    // Any Throwable from the base call, errors included, is handed to the
                    // process's default uncaught-exception handler along with the current thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void setupCategoryPopup(final List<ProductCategoryData> categories) {
        // The base popup setup runs later through ThreadRunner; categories is final so the
        // Runnable can capture it.
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                SellProductActivity_.super.setupCategoryPopup(categories);
            }
        }, 0L);
    }

    @Override
    void saveProduct(final BigDecimal price) {
        // The price is captured for the task, which runs like loadCategories, so this method
        // returns before the base saveProduct has run.
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    SellProductActivity_.super.saveProduct(price);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void finishIfProductReady() {
        // Same scheduling as saveProduct; failures reach the default handler the same way.
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    SellProductActivity_.super.finishIfProductReady();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void redrawAndFinish() {
        // Like every view step of this class, posted through ThreadRunner instead of running on
        // the calling thread, so it may run after the caller goes on.
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                SellProductActivity_.super.redrawAndFinish();
            }
        }, 0L);
    }

    @Override
    void showProcessingDialog() {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                SellProductActivity_.super.showProcessingDialog();
            }
        }, 0L);
    }

    @Override
    void showMediaProcessingDialog(final StoreProductData product) {
        // The product is captured as final; the dialog appears only once the posted Runnable runs.
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                SellProductActivity_.super.showMediaProcessingDialog(product);
            }
        }, 0L);
    }

    @Override
    void showReadyDialog(final StoreProductData product) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                SellProductActivity_.super.showReadyDialog(product);
            }
        }, 0L);
    }

    @Override
    public void onMessageError(final HttpStatusCodeException error, final String message) {
        // Error and message are captured for the posted call, so the base display can run away
        // from the thread that reported the error.
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                SellProductActivity_.super.onMessageError(error, message);
            }
        }, 0L);
    }
}
