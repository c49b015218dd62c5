/*
 * Form for creating or editing a store product: name, description, price, currency, category,
 * condition and up to four media. restoreProduct loads saved instance state or the launching
 * intent into fields, initViews copies those into the inputs, and onSaveInstanceState writes the
 * form back. Photos arrive through MediaReceiver and edited media through onActivityResult, and
 * each addition or removal rebuilds the thumbnails. Saving parses the price, then sends the
 * product with its first new photo and queues the other new media as a background job, or queues
 * all new media when there is no new photo. A dialog's Ok then redraws the product list and
 * finishes.
 */
package network.amy.activities.products;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.cardview.widget.CardView;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaOrigin;
import com.fleeber.api.domain.enumx.MediaType;
import com.fleeber.api.domain.media.MediaData;
import com.fleeber.api.domain.store.ProductCategoryData;
import com.fleeber.api.domain.store.StoreProductData;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import network.amy.AmyApplication;
import network.amy.common.data.ProductMedia;
import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;
import network.amy.common.ui_items.MediaThumbnailFactory;
import network.amy.components.media.MediaEditActivity_;
import network.amy.services.SendProductMediaService_;
import network.amy.util.helpers.CurrencyHelper;
import network.amy.util.helpers.ImageHelper;

import unnamed.FormData;
import unnamed.FormDataImpl;
import unnamed.HeaderInterceptor;
import unnamed.JobRequest;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.MediaDialog;
import unnamed.NetworkErrorHandler;
import unnamed.ProductApi;

public class SellProductActivity extends BaseActivity implements NetworkErrorHandler.MessageErrorListener {

    AppCompatButton cancelButton;

    AppCompatButton saveButton;

    LinearLayout mediaContainer;

    FrameLayout categoryAnchor;

    TextView categoryText;

    AppCompatSpinner currencySpinner;

    CardView addMediaCard;

    TextInputEditText nameInput;

    EditText priceInput;

    TextInputEditText descriptionInput;

    RadioButton newButton;

    RadioButton usedButton;

    BigLoading loading;

    ProgressBar progressBar;

    /**
     * Media shown in the form, in thumbnail order; items with an id are already stored with the
     * product, and items without one are new and are sent on save.
     */
    ArrayList<ProductMedia> mediaList = new ArrayList<>();
    /**
     * Ids of stored media the user removed; sent as the product's removeMedias on save and carried
     * through saved state the same way.
     */
    ArrayList<Long> removedMediaIds = new ArrayList<>();
    final MediaReceiver mediaReceiver = new MediaReceiver();
    /**
     * Id of the product being edited; set only by restoreProduct, and used on save and by
     * finishIfProductReady.
     */
    Long productId;

    HeaderInterceptor headerInterceptor;

    ProductApi productApi;

    CurrencyHelper currencyHelper;

    MediaDialog mediaDialog;

    ProductCategoryData category;
    /**
     * Null until restoreProduct supplies one; initViews then selects it in the spinner, otherwise
     * the spinner keeps its default item.
     */
    Currency currency = null;
    ListPopupWindow categoryPopup;
    /**
     * Defaults to true, so the used button starts checked when no product is restored.
     */
    boolean used = true;

    /**
     * Held by restoreProduct until initViews copies them into the inputs; priceText is null when
     * the restored product had no price.
     */
    String nameText;
    String descriptionText;
    String priceText;

    /**
     * Turns a broadcast carrying a picked or captured photo into a new ProductMedia: it loads the
     * bitmap, rotates it by its stored orientation, resizes it and appends it to mediaList as
     * bytes.
     */
    private class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getStringExtra("tag");

            // Only broadcasts tagged addProductMedia are handled; any other tag does nothing.
            if (tag.equals("addProductMedia")) {

                int requestCode = intent.getIntExtra("requestCode", 0);

                // The picker result travels under the data extra; its Uri feeds both the
                // orientation lookup and the bitmap load.
                Intent picked = (Intent) intent.getExtras().get("data");
                Bitmap bitmap = null;
                int rotation = 0;
                // 10: photo picked from the gallery
                if (requestCode == 10) {
                    rotation = ImageHelper.getImageOrientation(
                            SellProductActivity.this,
                            picked.getData());
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(
                                getContentResolver(), picked.getData());
                    } catch (IOException e) {
                    }
                }
                // 20: photo taken with the camera
                if(requestCode == 20) {
                    File capturedFile = ImageHelper.getCameraFile(SellProductActivity.this);
                    int orientation = ImageHelper.getFileOrientation(capturedFile.getPath());

                    // A camera photo is read from the file ImageHelper names, not from the
                    // broadcast's data.
                    bitmap = BitmapFactory.decodeFile(capturedFile.getPath());
                    rotation = orientation;
                }

                // A failed load or any request code other than 10 or 20 leaves bitmap null, and
                // nothing is added.
                if (bitmap != null) {
                    bitmap = ImageHelper.rotateBitmap(bitmap, rotation);

                    ProductMedia productMedia = new ProductMedia();
                    productMedia.setType(MediaType.PHOTO);
                    productMedia.setOrigin(MediaOrigin.FLEEBER);
                    // The media has no id, so saveProduct treats it as new, and as a photo it can
                    // become the one sent with the product.
                    productMedia.setData(ImageHelper.toByteArray(ImageHelper.resizeBitmap(bitmap, true)));
                    mediaList.add(productMedia);
                    refreshMediaViews();
                }
            }
        }
    }

    /**
     * Rebuilds the thumbnail strip from mediaList while keeping the add card, which is the
     * container's last child.
     */
    void refreshMediaViews() {

        int childCount = mediaContainer.getChildCount();

        //-1 because of the button to add more photos
        for (int i = 0; i < childCount - 1; i++) {
            // Always removing index 0 drops every thumbnail and stops at the card: with two
            // thumbnails and the card, childCount is 3 and the loop runs twice.
            mediaContainer.removeViewAt(0);
        }

        for (final ProductMedia media : mediaList) {
            MediaThumbnailFactory factory = new MediaThumbnailFactory() {
                @Override
                public void onRemove(ProductMedia media) {
                    // Removing a stored item records its id so the next save sends it in
                    // removeMedias; a new item just leaves the list.
                    mediaList.remove(media);

                    if (media.getId() != null) {
                        removedMediaIds.add(media.getId());
                    }
                    refreshMediaViews();
                }
            };

            View thumbnail = factory.createThumbnailView(media, this, true, null, 0.25f);

            // Inserting at childCount - 1 puts each thumbnail just before the card, so the
            // thumbnails keep mediaList order.
            mediaContainer.addView(thumbnail,
                    mediaContainer.getChildCount() - 1);
        }

        // The card hides at exactly four media, which stops further additions through it.
        if (mediaList.size() == 4) {
            addMediaCard.setVisibility(View.GONE);
        } else {
            addMediaCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the form from the held product, hands the media card to the picker, and asks for the
     * categories.
     */
    @Override
    protected void initViews() {
        // When nothing was restored these values are null, and the inputs show empty.
        nameInput.setText(nameText);
        descriptionInput.setText(descriptionText);
        priceInput.setText(priceText);
        usedButton.setChecked(used);
        newButton.setChecked(!used);
        List<Currency> currencies = currencyHelper.getCurrencies();
        currencySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, currencies));
        if (currency != null) {
            currencySpinner.setSelection(currencies.indexOf(currency));
        }
        addMediaCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaDialog.show(getFragmentManager(), "mediaSource");
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
        refreshMediaViews();
        loadCategories();
    }

    //get
    void loadCategories() {
        List<ProductCategoryData> categories = productApi.getCategories();
        // With no categories the popup is never built, so the progress bar stays visible and the
        // category field does nothing on click.
        if (categories != null) {
            setupCategoryPopup(categories);
        }
    }

    /**
     * A product needs a price: without one the form is not sent, and the price field says so.
     */
    void onSaveClicked() {
        BigDecimal price;
        try {
            // Empty or non-numeric text throws here: "12.50" parses, while "" or "12,50" sets the
            // field error and returns before the spinner shows.
            price = new BigDecimal(priceInput.getText().toString());
        } catch (NumberFormatException e) {
            priceInput.setError(getString(R.string.product_price_required));
            return;
        }
        // The spinner stays up until one of the dialogs or onMessageError hides it.
        loading.setVisibility(View.VISIBLE);
        saveProduct(price);
    }

    /**
     * Asks the application's products module to redraw its list, then closes the form.
     */
    public void redrawAndFinish() {
        AmyApplication application = (AmyApplication) getApplication();
        application.reactModules.productsModule.redrawProducts();
        finish();
    }

    /**
     * Builds a modal popup of categories anchored to the category field; picking one stores it in
     * category, shows its name and closes the popup.
     */
    void setupCategoryPopup(List<ProductCategoryData> categories) {
        final ArrayAdapter<ProductCategoryData> adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, categories);

        categoryPopup = new ListPopupWindow(this, null,
                androidx.appcompat.R.attr.listPopupWindowStyle);
        categoryPopup.setAdapter(adapter);
        categoryPopup.setAnchorView(categoryAnchor);
        categoryPopup.setModal(true);

        categoryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                category = adapter.getItem(position);
                categoryText.setText(category.getName());
                categoryPopup.dismiss();
            }
        });

        // The categories have arrived, so the progress bar gives way to the clickable category
        // field.
        progressBar.setVisibility(View.GONE);
        categoryAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryPopup.show();
            }
        });

        // A category restored from saved state or the intent is shown once the field is set up.
        if(category!=null){
            categoryText.setText(category.getName());
        }
    }

    //post
    void saveProduct(BigDecimal price) {

        // The first new photo in mediaList travels inside the product request itself.
        ProductMedia photo = null;

        for(ProductMedia media : mediaList){
            if(media.getId() == null && media.getType().equals(MediaType.PHOTO)){
                photo = media;
                break;
            }
        }

        // The photo goes with the product, so the job below receives only the remaining media;
        // the form keeps it for another try.
        // Media that has an id is already stored with the product: only new media is sent.
        ArrayList<ProductMedia> newMedia = new ArrayList<>();
        // For example, mediaList [stored photo id 5, new photo A, new video B, new photo C] gives
        // photo A and newMedia [B, C].
        for (ProductMedia media : mediaList) {
            if (media.getId() == null && media != photo) {
                newMedia.add(media);
            }
        }


        StoreProductData product = new StoreProductData();
        product.setId(productId);

        product.setCurrency((Currency) currencySpinner.getSelectedItem());
        product.setDescription(descriptionInput.getText().toString());
        product.setName(nameInput.getText().toString());
        product.setPrice(price);
        product.setProductCategory(category);
        product.setUsed(usedButton.isChecked());
        // The removed ids are part of this product, so they go out whichever branch below sends
        // it.
        product.setRemoveMedias(removedMediaIds);

        //Save pending media
        if(photo == null && newMedia.size() != 0) {
            // With no new photo but other new media, the product and its media go only to a
            // background job, and the screen does not wait for it.
            JobRequest request = new SendProductMediaService_.MediaSenderTask(getApplication());
            request.putExtra("medias", newMedia);
            request.putExtra("product", product);
            request.start();

            showProcessingDialog();

        } else {

            // Reached when there is a new photo, or when there is no new media.
            FormData data = new FormDataImpl<>();

            // The product's media is marked as an image, and the photo's bytes go as the file
            // field.
            if (photo != null) {
                MediaData mediaData = new MediaData();
                mediaData.setImage(true);
                product.setMedia(mediaData);

                data.add("file", photo.getData());
                data.add("fileExtension", "jpg");
            } else {
                // With no new media at all, the file and extension fields are still sent, empty.
                data.add("file", new byte[]{});
                data.add("fileExtension", "");
            }

            // The product itself goes as JSON in the product field, alongside the file.
            data.add("product", new Gson().toJson(product));

            // A null result shows no dialog, so the form stays open.
            StoreProductData savedProduct  = productApi.createProduct(data);

            //Save the media if there is any
            if (savedProduct != null) {

                // The job receives savedProduct, as returned by createProduct, rather than the
                // local product built above.
                if (newMedia.size() > 0) {
                    JobRequest request = new SendProductMediaService_.MediaSenderTask(getApplication());
                    request.putExtra("medias", newMedia);
                    request.putExtra("product", savedProduct);
                    request.start();
                    showMediaProcessingDialog(savedProduct);
                } else {
                    showReadyDialog(savedProduct);
                }
            }
        }
    }

    /**
     * Shown after media were queued without creating the product here; Ok redraws the list and
     * closes.
     */
    void showProcessingDialog() {
        loading.setVisibility(View.GONE);
        new AlertDialog.Builder(this).setMessage(
                getResources().getString(R.string.classified_processing))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        redrawAndFinish();
                    }
                }).show();
    }

    /**
     * Shown after the product was created with its photo and the remaining media were queued.
     */
    void showMediaProcessingDialog(StoreProductData product) {
        loading.setVisibility(View.GONE);

        new AlertDialog.Builder(this).setMessage(
                getResources().getString(R.string.classified_processing_extra_media))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        redrawAndFinish();
                    }
                }).show();
    }

    /**
     * Shown when the product was created and there is no other media to send.
     */
    void showReadyDialog(StoreProductData product) {
        loading.setVisibility(View.GONE);
        new AlertDialog.Builder(this).setMessage(
                getResources().getString(R.string.classified_ready))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        redrawAndFinish();
                    }
                }).show();
    }

    /**
     * A network error ends the save: the spinner hides and the message is shown as a toast,
     * leaving the form as it was for another try.
     */
    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
        loading.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //EVIL MAGIC NUMBERS AHEAD!
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for request code 98 that carries RESULT_MEDIA_EDITED is taken; any other
        // result is ignored.
        int success = MediaEditActivity_.RESULT_MEDIA_EDITED;
        int form = 98;

        if (requestCode == form && resultCode == success) {
            ProductMedia productMedia = new ProductMedia();
            productMedia.setType((MediaType) data.getSerializableExtra("type"));
            productMedia.setOrigin(MediaOrigin.FLEEBER);
            // Start and end default to 0 when the result leaves them out.
            productMedia.setStart(data.getIntExtra("start", 0));
            productMedia.setEnd(data.getIntExtra("end", 0));

            // This media keeps a file Uri instead of bytes, unlike photos from MediaReceiver; with
            // no id it counts as new on save.
            productMedia.setFilePath(Uri.fromFile(new File(data.getStringExtra("file_path"))).toString());
            mediaList.add(productMedia);
            refreshMediaViews();
        }
    }

    /**
     * When saved state holds a product, the intent's is not applied, so the user's edits stay.
     * "medias" must accompany "product", because restoreProduct assigns it to mediaList as is.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.get("product") != null) {
            StoreProductData product = (StoreProductData) savedInstanceState.get("product");
            restoreProduct(product, (ArrayList<ProductMedia>) savedInstanceState.get("medias"));
        }

        // The intent is read only on a fresh start; any saved state, even one without a product,
        // skips it.
        if (savedInstanceState == null && getIntent().getSerializableExtra("product") != null) {
            StoreProductData product = (StoreProductData) getIntent().getSerializableExtra("product");
            restoreProduct(product, (ArrayList<ProductMedia>) getIntent().getSerializableExtra("medias"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mediaReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the form as a StoreProductData, with the product's id, plus the media list.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        StoreProductData product = new StoreProductData();
        product.setId(productId);
        product.setName(nameInput.getText().toString());
        product.setDescription(descriptionInput.getText().toString());
        // An empty or unparsable price leaves the price unset, so it comes back null and the field
        // is restored empty.
        try{
            product.setPrice(new BigDecimal(priceInput.getText().toString()));
        }catch(Exception e){
        }

        product.setUsed(usedButton.isChecked());
        product.setProductCategory(category);
        product.setCurrency((Currency)currencySpinner.getSelectedItem());
        // removedMediaIds travels inside the product, so restoreProduct can recover it from
        // removeMedias.
        product.setRemoveMedias(removedMediaIds);

        savedInstanceState.putSerializable("product", product);
        savedInstanceState.putSerializable("medias", mediaList);
    }

    /**
     * Copies a product and its media into the fields that initViews later puts into the inputs.
     */
    public void restoreProduct(StoreProductData product, ArrayList<ProductMedia> medias) {
        productId = product.getId();
        mediaList = medias;
        nameText = product.getName();
        descriptionText = product.getDescription();
        // A missing price becomes null text, which shows as an empty field.
        priceText = product.getPrice() != null ? product.getPrice().toString() : null;
        used = product.isUsed();
        category = product.getProductCategory();
        currency = product.getCurrency();
        // Without stored removals a new empty list starts, so later removals can still be
        // recorded.
        removedMediaIds = product.getRemoveMedias() != null ? (ArrayList<Long>) product.getRemoveMedias() : new ArrayList<Long>();
    }

    /**
     * Asks productApi whether the product is ready; a null or false answer keeps the screen open,
     * and only true redraws and finishes.
     */
    public void finishIfProductReady() {
        Boolean ready = productApi.checkProduct(productId);

        if(ready != null && ready){
            redrawAndFinish();
        }
    }

    /**
     * Together with the home case in onOptionsItemSelected, the back arrow closes the form without
     * saving.
     */
    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
