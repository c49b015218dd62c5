/*
 * Lets the user compose a publication from text plus at most one attached media item, held in
 * pendingMedia, and post it. Media arrives through onActivityResult (gallery picker, camera, sound
 * recorder, media editor) and through two broadcast receivers: one hands over a finished
 * ProductMedia, the other relays the chooser dialog's camera or gallery result. Every route that
 * sets pendingMedia ends in refreshPreview, which redraws the preview and then calls
 * refreshSubmitState. submit builds a NewPublicationData and passes it to sendPublication.
 * sendPublication posts text, photos and links through publicationApi but hands video and audio to
 * a background service. onMessageError undoes the busy state that submit sets up.
 */
package network.amy.activities.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaOrigin;
import com.fleeber.api.domain.enumx.MediaType;
import com.fleeber.api.domain.publications.FleeberMessageMediaVO;
import com.fleeber.api.domain.publications.NewPublicationData;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import network.amy.common.data.ProductMedia;
import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;
import network.amy.common.ui_items.MediaSourceDialogFragment;
import network.amy.common.ui_items.message.TaggingEditText;
import network.amy.components.media.MediaEditActivity_;
import network.amy.services.SendPublicationMediaService_;
import network.amy.util.helpers.EventTracker;
import network.amy.util.helpers.ImageHelper;
import network.amy.util.helpers.MediaCache;

import org.apache.commons.lang.StringUtils;

import unnamed.ActivityPresenter;
import unnamed.AppPreferences;
import unnamed.FormData;
import unnamed.FormDataImpl;
import unnamed.HeaderInterceptor;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.http.HttpStatus;
import unnamed.NetworkErrorHandler;
import unnamed.PublicationApi;

public class NewPublicationActivity extends BaseActivity implements NetworkErrorHandler.MessageErrorListener {

    TaggingEditText messageInput;
    ImageView mediaImage;
    ImageView playButton;
    TextView titleText;
    TextView subtitleText;
    FrameLayout mediaContainer;
    View placeholderView;
    SimpleDraweeView thumbnailView;
    SimpleDraweeView linkThumbnail;
    BigLoading loadingView;

    LinearLayout submitLayout;

    EventTracker analyticsTracker;

    AppPreferences preferences;

    MediaCache mediaCache;
    HeaderInterceptor headerInterceptor;

    /**
     * Takes a ready ProductMedia from a broadcast; it is a final field so the same instance is
     * unregistered in onDestroy.
     */
    final MediaDataReceiver mediaReceiver = new MediaDataReceiver();

    /**
     * Receives camera or gallery results relayed by the media source chooser; it is unregistered
     * in onDestroy.
     */
    final GalleryResultReceiver galleryReceiver = new GalleryResultReceiver();

    PublicationApi publicationApi;

    ActivityPresenter session;

    /**
     * The single attachment. Null means a text-only publication, and each pick replaces it whole.
     */
    private ProductMedia pendingMedia;

    /**
     * Dims the submit area to 54% opacity and returns false when the text is empty and nothing is
     * attached; any text or any media makes it fully opaque and returns true. submit gates sending
     * on the same condition.
     */
    public boolean refreshSubmitState() {

        if (messageInput.getText() != null && messageInput.getText().toString().equals("") && pendingMedia == null) {
            submitLayout.setAlpha(0.54f);
            return false;
        } else {
            submitLayout.setAlpha(1f);
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            // Code 20 is the camera, which writes to the shared camera file instead of returning a
            // URI, so it skips the content-type check.
            if (requestCode == 20) {
                loadPickedImage(requestCode, intent);
            } else if (intent.getData() != null) {
                // Routes by the content resolver's MIME type. A null type, or one naming neither
                // video nor audio, is treated as an image: "image/jpeg" goes to loadPickedImage,
                // while "video/mp4" or "audio/mpeg" is copied for the editor.
                String type = getContentResolver().getType(intent.getData());
                if (type == null || (!type.contains("video") && !type.contains("audio"))) {
                    loadPickedImage(requestCode, intent);
                } else {
                    try {
                        InputStream is = getContentResolver().openInputStream(Uri.parse(intent.getData().toString()));

                        // Media is copied to one fixed name in the app's files directory, so each
                        // pick overwrites the previous copy; audio gets ".mp3", giving
                        // _media_temp.mp3.
                        String filePath = getFilesDir() + "/_media_temp";

                        if (type.contains("audio")) {
                            filePath += ".mp3";
                        } else {
                            // video keeps the path without an extension
                            intent.getData().toString().lastIndexOf(".");
                        }

                        try {
                            OutputStream os = new FileOutputStream(filePath);
                            try {
                                // Copies in 1024-byte chunks until read returns a non-positive
                                // count. The nested finally blocks close the output and then the
                                // input even when a copy step throws.
                                byte[] buffer = new byte[1024];
                                int read;

                                read = is.read(buffer);
                                while (read > 0) {
                                    os.write(buffer, 0, read);
                                    read = is.read(buffer);
                                }
                            } finally {
                                os.close();
                            }
                        } finally {
                            is.close();
                        }


                        Intent editIntent = new Intent(this, MediaEditActivity_.class);
                        editIntent.putExtra("file_path", filePath);
                        // The editor gets the local copy's path, not the content URI, and its
                        // result comes back through the non-OK branch below.
                        startActivityForResult(editIntent, 98);
                    } catch (IOException e) {
                        // the media is not copied and the editor is not opened
                    }

                }
            }
        } else {
            // The editor's result is recognised by its own result code, which is checked only when
            // resultCode is not RESULT_OK. The trim start and end, type, title and path come back
            // as extras.
            if (resultCode == MediaEditActivity_.RESULT_MEDIA_EDITED) {
                ProductMedia extra = new ProductMedia();

                extra.setStart(intent.getExtras().getInt("start"));
                extra.setEnd(intent.getExtras().getInt("end"));
                extra.setType((MediaType) intent.getExtras().getSerializable("type"));
                extra.setTitle(intent.getExtras().getString("title"));
                extra.setFilePath(intent.getExtras().getString("file_path"));
                // The preview reads a video's frame from the media url, as the picker's media has it.
                extra.setMediaUrl(intent.getExtras().getString("file_path"));

                pendingMedia = extra;
                refreshPreview();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes both receiver instances so broadcasts no longer reach a destroyed activity.
        unregisterReceiver(mediaReceiver);
        unregisterReceiver(galleryReceiver);
    }

    /**
     * Re-enables the input and hides the loading view that submit set. A 500 or 404 means the
     * target is gone, so a localized toast is shown and the activity closes. Other statuses show
     * the exception's message and keep the draft. With no HTTP cause, the given errorMessage is
     * shown.
     */
    @Override
    public void onMessageError(HttpStatusCodeException cause, String errorMessage) {
        messageInput.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        if (cause != null) {

            if (cause.getStatusCode().equals(HttpStatus.INTERNAL_SERVER_ERROR)) {
                Toast.makeText(NewPublicationActivity.this, getResources().getString(R.string.itemNoLongerExists), Toast.LENGTH_LONG).show();
                finish();
            } else if (cause.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
                Toast.makeText(NewPublicationActivity.this, getResources().getString(R.string.itemNoLongerExists), Toast.LENGTH_LONG).show();
                finish();
            } else if (cause.getStatusCode().equals(HttpStatus.FORBIDDEN)) {
                Toast.makeText(NewPublicationActivity.this, cause.getMessage(), Toast.LENGTH_LONG).show();
            } else if (cause.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
                Toast.makeText(NewPublicationActivity.this, getResources().getString(R.string.messageError), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(NewPublicationActivity.this, cause.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(NewPublicationActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        }


        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Resumes the action that needed the permission: 101 opens the gallery picker, 105 the media
     * source chooser and 107 the sound recorder. On denial, only an explanatory dialog appears;
     * its OK button just dismisses it and the action is not retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 101) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFromGallery();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.request_storage_permission));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();
            }
        } else if (requestCode == 105 || requestCode == 107) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 105:
                        showMediaSourceChooser();
                        break;
                    case 107:
                        recordAudio();
                        break;
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Starts empty, but only codes 105 and 107 reach this switch, so one of the two
                // messages always replaces it.
                String message = "";
                switch (requestCode) {
                    case 105:
                        message = getResources().getString(R.string.request_storage_permission_camera);
                        break;
                    case 107:
                        message = getResources().getString(R.string.request_storage_permission_audio);
                        break;
                }
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Called after video or audio is handed to the background service. While the preference is
     * true, a non-cancelable dialog explains the processing and its OK button closes the activity.
     * When the preference is false, the activity closes at once.
     */
    void showProcessingDialog() {
        if (preferences.processingSetting().get()) {
            View dialogLayout = View.inflate(this, R.layout.media_processing_dialog, null);
            ((CheckBox) dialogLayout.findViewById(R.id.checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Inverted: a checked box means "don't show again", so the stored setting
                    // becomes false and later sends skip the dialog.
                    preferences.processingSetting().put(!isChecked);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.media_processing_explained)).setView(dialogLayout).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        } else {
            finish();
        }
    }

    public void finishAfterSend(Long publicationId) {
        // Broadcasts "publicationSent" with success true for any listener, then closes this
        // screen.
        Intent publicationSent = new Intent("publicationSent");
        publicationSent.putExtra("success", true);
        sendBroadcast(publicationSent);
        finish();
    }

    public void clearMedia() {
        pendingMedia = null;

        // Only the container is hidden; the inner views keep their last state until refreshPreview
        // resets them.
        mediaContainer.setVisibility(ViewGroup.GONE);

        // Non-blank text keeps the submit state enabled whatever the media, so it only needs
        // re-evaluating when the text is blank.
        if (StringUtils.isBlank(messageInput.getText().toString())) {
            refreshSubmitState();
        }
    }

    void sendPublication(NewPublicationData publicationData) {
        FormData data = new FormDataImpl<>();
        // The form always carries the JSON-serialised publication under "message", plus "file" and
        // "fileExtension" entries in the branches that post here.
        data.add("message", new Gson().toJson(publicationData));
        // No media, or a link: empty file bytes and an empty extension are sent, since a link
        // travels inside publicationData as its media object.
        if (pendingMedia == null || pendingMedia.getType().equals(MediaType.LINK)) {
            data.add("file", new byte[]{});
            data.add("fileExtension", "");
        } else if (pendingMedia.getType().equals(MediaType.PHOTO)) {
            // Photo bytes come straight from pendingMedia's data, as stored by loadPickedImage or
            // the gallery receiver, and are labelled jpg.
            data.add("file", pendingMedia.getData());
            data.add("fileExtension", "jpg");
        } else {
            // Video and audio are not posted here. The media and the data go to
            // SendPublicationMediaService_, and the early return skips postPublication; closing is
            // left to showProcessingDialog.
            SendPublicationMediaService_.IntentBuilder_ request = new SendPublicationMediaService_.IntentBuilder_(getApplication());
            request.putExtra("publicationMedia", pendingMedia);
            request.putExtra("publicationData", publicationData);
            request.start();
            showProcessingDialog();
            return;
        }

        // The activity closes only on a non-null id. On null it stays open with loading shown and
        // input disabled, and within this class only onMessageError resets those.
        Long id = publicationApi.postPublication(data);

        if (id != null) {
            finishAfterSend(id);
        }
    }

    public void submit() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

        // Logged before the emptiness check, so a tap with nothing to send is still recorded.
        analyticsTracker.logMessageSent(false, false, pendingMedia != null);

        if (!messageInput.getText().toString().equals("") || pendingMedia != null) {
            loadingView.setVisibility(View.VISIBLE);

            messageInput.setEnabled(false);

            NewPublicationData publicationData = new NewPublicationData();
            // Sender and receiver are both the current profile.
            publicationData.setUserId(session.userId().get());
            publicationData.setSenderId(session.profileId().get());
            publicationData.setReceiverId(session.profileId().get());

            publicationData.setForceMessageType(true);
            // Content is set only for non-empty text, and it uses the input's tagged form rather
            // than the raw text.
            if (!messageInput.getText().toString().equals("")) {
                publicationData.setContent(messageInput.getTaggedContent());
            }
            publicationData.setFirstMessage(true);

            // Coordinates are kept as long bit patterns and decoded back to doubles, so the stored
            // bits of 40.4 decode to exactly 40.4.
            publicationData.setLat(Double.longBitsToDouble(session.latitude().get()));
            publicationData.setLng(Double.longBitsToDouble(session.longitude().get()));
            // Link media is carried as a media object inside the publication data rather than as a
            // file; sendPublication then sends an empty file.
            if (pendingMedia != null && pendingMedia.getType().equals(MediaType.LINK)) {
                FleeberMessageMediaVO fleeberMessageMediaVO = new FleeberMessageMediaVO();
                fleeberMessageMediaVO.setPicUrl(pendingMedia.getPicUrl());
                fleeberMessageMediaVO.setOrigin(MediaOrigin.FLEEBER);
                fleeberMessageMediaVO.setTitle(pendingMedia.getTitle());
                fleeberMessageMediaVO.setMediaUrl(pendingMedia.getMediaUrl());

                publicationData.setFleeberMessageMediaVO(fleeberMessageMediaVO);
            }

            sendPublication(publicationData);
        }
    }

    /**
     * Code 10 decodes the picked content URI and reads its orientation through ImageHelper. Code
     * 20 decodes the shared camera file, and any other code leaves photo null. The bitmap is
     * rotated upright and resized, then stored as PHOTO bytes only when rotation yields a bitmap;
     * otherwise the current pendingMedia is kept.
     */
    void loadPickedImage(int requestCode, Intent intent) {
        int orientation = 0;
        Bitmap photo = null;

        if (requestCode == 10) {
            orientation = ImageHelper.getImageOrientation(this, intent.getData());

            try {
                photo = MediaStore.Images.Media.getBitmap(getContentResolver(), intent.getData());

            } catch (IOException e) {
                // photo stays null and nothing is shown
            }
        } else if (requestCode == 20) {
            File imagePath = ImageHelper.getCameraFile(this);
            orientation = ImageHelper.getFileOrientation(imagePath.getPath());
            photo = BitmapFactory.decodeFile(imagePath.getPath());
        }

        Bitmap rotatedPhoto = ImageHelper.rotateBitmap(photo, orientation);

        if (rotatedPhoto != null) {
            pendingMedia = new ProductMedia();
            pendingMedia.setType(MediaType.PHOTO);
            // Stores encoded bytes, not the bitmap; refreshPreview decodes them again for display,
            // and sendPublication uploads them.
            pendingMedia.setData(ImageHelper.toByteArray(ImageHelper.resizeBitmap(rotatedPhoto, true)));

            refreshPreview();
        }
    }

    void showMediaSourceChooser() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to the shared file from getCameraFile, which is read back for
        // code 20.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageHelper.getCameraFile(this)));
        // The chooser opens only when some app can handle image capture; otherwise a toast says no
        // camera was found.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            Bundle args = new Bundle();
            // The tag is this class's simple name; GalleryResultReceiver compares it with the tag
            // in relayed results to ignore broadcasts meant for other screens.
            args.putString("tag", this.getClass().getSimpleName());
            // The chooser offers video but neither audio nor gallery.
            args.putBoolean("showVideo", true);
            args.putBoolean("showAudio", false);
            args.putBoolean("showGallery", false);

            MediaSourceDialogFragment mediaSourceDialog = new MediaSourceDialogFragment();
            mediaSourceDialog.setArguments(args);
            mediaSourceDialog.show(getFragmentManager(), "mediaSource");
        } else {
            Toast.makeText(this, R.string.no_camera_found, Toast.LENGTH_LONG).show();
        }
    }

    void pickFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // The wildcard type plus EXTRA_MIME_TYPES lets the picker offer images, video and audio in
        // one list. onActivityResult then routes code 10 by the returned content type.
        photoPickerIntent.setType("*/*");

        ArrayList<String> extraMimeTypes = new ArrayList<>();
        extraMimeTypes.add("image/*");
        extraMimeTypes.add("video/*");
        extraMimeTypes.add("audio/*");
        photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes.toArray(new String[0]));

        startActivityForResult(photoPickerIntent, 10);
    }


    /**
     * Request code 40 goes through the content-type routing in onActivityResult, where audio is
     * copied and sent to the editor.
     */
    void recordAudio() {
        // Checked first so that a device with no recorder app gets a toast instead of a failed
        // launch.
        Intent recordIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (recordIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(recordIntent, 40);
        } else {
            Toast.makeText(this, R.string.no_mic_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every preview view is hidden and the image height is capped at 500 dp (1000 px at density
     * 2.0) before the case for pendingMedia's type shows its views again, so a previous item's
     * views never linger. A null item leaves everything hidden. It ends by refreshing the submit
     * state, since the attachment may have changed.
     */
    void refreshPreview() {

        mediaImage.setVisibility(ViewGroup.GONE);
        linkThumbnail.setVisibility(ViewGroup.GONE);
        titleText.setVisibility(ViewGroup.GONE);
        playButton.setVisibility(ViewGroup.GONE);
        mediaContainer.setVisibility(ViewGroup.GONE);
        mediaImage.setMaxHeight(Math.round((getResources().getDisplayMetrics().density) * 500));

        if (pendingMedia != null) {
            switch (pendingMedia.getType()) {
                case PHOTO:
                    mediaImage.setVisibility(ViewGroup.VISIBLE);
                    linkThumbnail.setVisibility(ViewGroup.GONE);
                    mediaImage.setImageBitmap(BitmapFactory.decodeByteArray(pendingMedia.getData(), 0, pendingMedia.getData().length));
                    mediaContainer.setVisibility(ViewGroup.VISIBLE);
                    mediaImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    titleText.setVisibility(ViewGroup.GONE);
                    playButton.setVisibility(ViewGroup.GONE);
                    break;
                case VIDEO:
                    linkThumbnail.setVisibility(ViewGroup.GONE);
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(NewPublicationActivity.this, Uri.parse(pendingMedia.getMediaUrl()));
                    // The start value is scaled by one million because getFrameAtTime takes
                    // microseconds, so a start of 3 gives 3,000,000. OPTION_CLOSEST picks the
                    // frame nearest that time rather than the nearest sync frame.
                    Bitmap bmFrame = mediaMetadataRetriever.getFrameAtTime(pendingMedia.getStart() * 1000000, MediaMetadataRetriever.OPTION_CLOSEST);

                    mediaImage.setImageBitmap(bmFrame);
                    mediaImage.setVisibility(ViewGroup.VISIBLE);
                    mediaContainer.setVisibility(ViewGroup.VISIBLE);
                    mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    playButton.setVisibility(ViewGroup.VISIBLE);
                    if (pendingMedia.getTitle() != null && !pendingMedia.getTitle().equals("")) {
                        titleText.setVisibility(ViewGroup.VISIBLE);
                        titleText.setText(pendingMedia.getTitle());
                    } else {
                        titleText.setVisibility(ViewGroup.GONE);
                    }
                    break;
                case AUDIO:
                    linkThumbnail.setVisibility(ViewGroup.GONE);
                    mediaImage.setVisibility(ViewGroup.VISIBLE);
                    mediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_audiotrack_white_40dp));
                    // Audio shows only an icon, so the cap drops to 100 dp, which is 200 px at
                    // density 2.0.
                    mediaImage.setMaxHeight(Math.round((getResources().getDisplayMetrics().density) * 100));
                    mediaImage.setScaleType(ImageView.ScaleType.CENTER);

                    if (pendingMedia.getTitle() != null && !pendingMedia.getTitle().equals("")) {
                        titleText.setVisibility(ViewGroup.VISIBLE);
                        titleText.setText(pendingMedia.getTitle());
                    } else {
                        titleText.setVisibility(ViewGroup.GONE);
                    }
                    playButton.setVisibility(ViewGroup.GONE);
                    mediaContainer.setVisibility(ViewGroup.VISIBLE);
                    break;
                case LINK:

                    // A link shows the container only when it has a picture URL or a title; with
                    // neither, the preview stays hidden.
                    if (pendingMedia.getPicUrl() != null && !pendingMedia.getPicUrl().equals("")) {
                        linkThumbnail.setImageURI(Uri.parse(pendingMedia.getPicUrl()));
                        mediaContainer.setVisibility(ViewGroup.VISIBLE);
                        linkThumbnail.setVisibility(ViewGroup.VISIBLE);
                    }

                    if (pendingMedia.getTitle() != null && !pendingMedia.getTitle().equals("")) {
                        titleText.setVisibility(ViewGroup.VISIBLE);
                        mediaContainer.setVisibility(ViewGroup.VISIBLE);
                        titleText.setText(pendingMedia.getTitle());
                    } else {
                        titleText.setVisibility(ViewGroup.GONE);
                    }
                    playButton.setVisibility(ViewGroup.GONE);
                    break;
                default:
                    // Any other type shows no preview, although the item stays attached.
                    mediaContainer.setVisibility(ViewGroup.GONE);
                    break;
            }
        }

        refreshSubmitState();
    }

    /**
     * Makes the ProductMedia in the "mediaData" extra the attachment, replacing any current one; a
     * broadcast without it is ignored.
     */
    private class MediaDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ProductMedia extra = (ProductMedia) intent.getSerializableExtra("mediaData");

            if (extra != null) {
                pendingMedia = extra;
                refreshPreview();
            }
        }
    }

    /**
     * The original result intent sits in the "data" extra and the request code in "requestCode":
     * 10 for gallery, 20 for camera, and a default of 0 that matches neither. It decodes the same
     * way as loadPickedImage and also logs the pick source, but it rotates and stores only when
     * decoding produced a bitmap.
     */
    private class GalleryResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only results tagged with this class's simple name, as set in showMediaSourceChooser,
            // are handled.
            if (intent.getStringExtra("tag").equals(NewPublicationActivity.this.getClass().getSimpleName())) {
                int orientation = 0;
                int requestCode = intent.getIntExtra("requestCode", 0);

                Intent action = (Intent) intent.getExtras().get("data");

                Bitmap photo = null;

                if (requestCode == 10) {
                    orientation = ImageHelper.getImageOrientation(NewPublicationActivity.this, action.getData());

                    try {
                        photo = MediaStore.Images.Media.getBitmap(getContentResolver(), action.getData());

                    } catch (IOException e) {
                        // photo stays null and nothing is shown
                    }

                    analyticsTracker.logImagePick("imageFromGallery", "publication");
                } else if (requestCode == 20) {
                    File imagePath = ImageHelper.getCameraFile(NewPublicationActivity.this);
                    orientation = ImageHelper.getFileOrientation(imagePath.getPath());
                    photo = BitmapFactory.decodeFile(imagePath.getPath());

                    analyticsTracker.logImagePick("imageFromCamera", "publication");
                }

                if (photo != null) {
                    Bitmap rotatedPhoto = ImageHelper.rotateBitmap(photo, orientation);

                    pendingMedia = new ProductMedia();
                    pendingMedia.setType(MediaType.PHOTO);

                    Bitmap resizedPhoto = ImageHelper.resizeBitmap(rotatedPhoto, true);
                    byte[] finalData = ImageHelper.toByteArray(resizedPhoto);
                    pendingMedia.setData(finalData);

                    refreshPreview();
                }
            }
        }
    }

}
