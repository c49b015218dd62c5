/*
 * Uploads a product's media items to the backend from a foreground service. onStartCommand posts
 * an ongoing notification, sets the API client's timeouts and headers, then passes each item from
 * the intent to processMedia. Photos go straight to uploadPhoto. Other items have their URI
 * resolved to a file path, are cut to their start and end span by ffmpeg in trimAndUpload, and the
 * output goes through uploadFile. An upload without a product id creates the product, and the
 * response replaces the product field so later items are attached to it by id. The notification
 * methods count finished items, and when the count reaches totalCount they post a final
 * notification and stop the service.
 */
package network.amy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Base64;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaType;
import com.fleeber.api.domain.media.MediaData;
import com.fleeber.api.domain.store.StoreProductData;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import network.amy.common.data.ProductMedia;

import unnamed.ProductApi;
import unnamed.ActivityPresenter;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.HeaderInterceptor;
import unnamed.MediaUtils;
import unnamed.NetworkErrorHandler;
import unnamed.Strings;

public class SendProductMediaService extends Service implements NetworkErrorHandler.MessageErrorListener {
    /**
     * Given its timeouts and headers in onStartCommand before the first item is processed.
     */
    ProductApi apiClient;
    HeaderInterceptor headerInterceptor;
    ActivityPresenter userSession;
    /**
     * Read from the intent; each non-null API response replaces it, so after a create it carries
     * the id that switches later uploads to updateMedia.
     */
    StoreProductData product = null;
    /**
     * Raised by the notification methods and compared with totalCount: with 3 items, only the
     * third call sees 3 == 3 and posts the final notification.
     */
    int finishedCount = 0;
    int totalCount = 0;
    /**
     * Set while one item is being handled. The upload methods, the ffmpeg failure paths and a
     * file path that can't be found clear it.
     */
    boolean busy = false;

    void processMedia(final ProductMedia pm) {
        if (busy) {
            processMedia(pm);
        } else {
            busy = true;
            // Photos are sent from the item's own data, without path resolution or trimming.
            if (pm.getType().equals(MediaType.PHOTO)) {
                this.uploadPhoto(pm);
            } else {
                String path;

                // The stored path is treated as a URI; the branches below turn it into a
                // filesystem path according to its document authority or scheme, and leave path
                // null when nothing matches.
                final Uri uri = Uri.parse(pm.getFilePath());

                path = null;
                // DocumentProvider
                if (DocumentsContract.isDocumentUri(this, uri)) {
                    // ExternalStorageProvider
                    if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                        final String docId = DocumentsContract.getDocumentId(uri);
                        // A document id such as "primary:Music/song.mp3" splits into volume and
                        // relative path; "primary" maps onto the external storage directory,
                        // giving ".../Music/song.mp3", while any other volume goes under
                        // "storage/<volume>/".
                        final String[] splittedDocId = docId.split(":");
                        final String type = splittedDocId[0];

                        if ("primary".equalsIgnoreCase(type)) {
                            path = Environment.getExternalStorageDirectory() + "/" + splittedDocId[1];
                        } else {
                            path = Strings.newBuilder("storage/")
                                    .append(type)
                                    .append("/")
                                    .append(splittedDocId[1])
                                    .toString();
                        }
                    }
                    // DownloadsProvider
                    else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                        final String id = DocumentsContract.getDocumentId(uri);
                        // Recent versions may give "raw:" and the file's path, or an id that is no
                        // number, which leaves the path unknown.
                        if (id.startsWith("raw:")) {
                            // Drops the four characters of the "raw:" prefix, keeping the path
                            // that follows.
                            path = id.substring(4);
                        } else if (TextUtils.isDigitsOnly(id)) {
                            final Uri contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                            path = MediaUtils.getDataColumn(this, contentUri, null, null);
                        }
                    }
                    // MediaProvider
                    else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        final String docId = DocumentsContract.getDocumentId(uri);
                        // An id such as "video:57" selects the video content URI and queries row
                        // _id=57; a type other than image, video or audio leaves contentUri null.
                        final String[] splittedDocId = docId.split(":");
                        final String type = splittedDocId[0];
                        final Uri contentUri;

                        if("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        } else {
                            contentUri = null;
                        }

                        path = MediaUtils.getDataColumn(this, contentUri, "_id=?",
                                new String[] {
                                        splittedDocId[1]
                                });
                    }
                }
                // MediaStore (and general)
                else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    // Return the remote address
                    if ("com.google.android.apps.photos.content".equals(uri.getAuthority()))
                        path = uri.getLastPathSegment();
                    else
                        path = MediaUtils.getDataColumn(this, uri, null, null);
                }
                // File
                else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = uri.getPath();
                }

                // Without a path the item cannot be trimmed, so it is counted as finished with a
                // failure.
                if (path != null) {
                    this.trimAndUpload(pm, new File(path), pm.getStart(), pm.getEnd());
                } else {
                    this.showFailureNotification();
                    // The exception is thrown and caught at once only to hand Crashlytics a
                    // non-fatal report whose message holds the URI.
                    try {
                        throw new Exception("Error getting file path. uri:" + pm.getFilePath());
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    busy = false;
                }
            }
        }
    }

    /**
     * Sends a trimmed file, creating the product when it has no id yet and otherwise adding the
     * file as media of the existing product.
     */
    void uploadFile(File file, MediaType mediaType) {
        // A failed call answers null; the product as sent stays for the items after this one.
        final StoreProductData sent = product;
        MultiValueMap<String, Object> formData = new LinkedMultiValueMap<>();
        if (product.getId() == null) {
            // For a new product, the media flags come from the item's type and are set on the
            // product before it is serialized into the "product" part.
            final MediaData mediaData = new MediaData();
            mediaData.setAudio(mediaType.isAudio());
            mediaData.setVideo(mediaType.isVideo());
            product.setMedia(mediaData);
            formData.add("product", new Gson().toJson(product));
            formData.add("file", new FileSystemResource(file));

            // The extension is whatever follows the last dot: ".../files37_trimmed.mp4" gives
            // "mp4".
            final String[] splitStr = file.getAbsolutePath().split("\\.");

            formData.add("fileExtension", splitStr[splitStr.length - 1]);

            // The response replaces product, so the next item takes the update branch with the new
            // id.
            product = this.apiClient.createProduct(formData);
            if (product != null) {
                this.showSuccessNotification();
            }

            try {
                // Deletes the ffmpeg output after the upload; the user's source file is never
                // passed here.
                file.delete();
            } catch (NullPointerException n) {
            }

        } else {
            // For an existing product, only the media type, file and extension are sent, and the
            // id goes in the call itself.
            formData.add("mediaType", mediaType.toString());
            formData.add("file", new FileSystemResource(file));

            final String[] splitStr = file.getAbsolutePath().split("\\.");

            formData.add("fileExtension", splitStr[splitStr.length - 1]);

            product = this.apiClient.updateMedia(
                    formData, product.getId());

            if (product != null) {
                this.showSuccessNotification();
            } else {
                this.showFailureNotification();
            }

            try {
                file.delete();
            } catch (NullPointerException n) {
            }
        }
        if (product == null) {
            product = sent;
        }
        busy = false;
    }

    /**
     * Counts one finished item and, on the last one, posts a high-priority notification under id
     * 400. The success path uses the same id, so only the last outcome shows; stopForeground(true)
     * removes the ongoing progress notification before the service stops.
     */
    void showFailureNotification() {
        finishedCount++;
        if (this.totalCount == finishedCount) {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "general");
            final Notification notification;

            builder.setContentTitle(this.getResources().getString(R.string.processing_media_issue_title));
            builder.setContentText(this.getResources().getString(R.string.processing_media_issue));
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setSmallIcon(R.drawable.ic_stat_amy_logo_white);
            builder.setColor(this.getResources().getColor(R.color.primaryColor));

            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(this.getResources().getString(R.string.processing_media_issue));
            bigTextStyle.setBigContentTitle(this.getResources().getString(R.string.processing_media_issue_title));
            builder.setStyle(bigTextStyle);
            notification = builder.build();
            final NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

            // From Android O, a notification is shown only on an existing channel, so "general" is
            // created before notify; creating it again is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("general",
                        this.getResources().getString(R.string.general), NotificationManager.IMPORTANCE_DEFAULT));
            }

            notificationManager.notify(400, notification);

            this.stopForeground(true);
            this.stopSelf();
        }
    }

    /**
     * Same counting and stopping as showFailureNotification, with the success texts at default
     * priority.
     */
    void showSuccessNotification() {
        finishedCount++;
        if (this.totalCount == finishedCount) {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "general");
            final Notification notification;

            builder.setContentTitle(this.getResources().getString(R.string.media_sent_title));
            builder.setContentText(this.getResources().getString(R.string.media_sent));
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setSmallIcon(R.drawable.ic_stat_amy_logo_white);
            builder.setColor(this.getResources().getColor(R.color.primaryColor));

            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(this.getResources().getString(R.string.media_sent));
            bigTextStyle.setBigContentTitle(this.getResources().getString(R.string.media_sent_title));
            builder.setStyle(bigTextStyle);
            notification = builder.build();
            final NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("general",
                        this.getResources().getString(R.string.general), NotificationManager.IMPORTANCE_DEFAULT));
            }

            notificationManager.notify(400, notification);

            this.stopForeground(true);
            this.stopSelf();
        }
    }

    /**
     * Sends the item's in-memory data as the file part, always with extension "jpg"; when creating
     * a product, the media is flagged as an image.
     */
    void uploadPhoto(ProductMedia pm) {
        final StoreProductData sent = product;
        MultiValueMap<String, Object> formData = new LinkedMultiValueMap<>();
        if (product.getId() == null) {

            final MediaData mediaData = new MediaData();
            mediaData.setImage(true);
            product.setMedia(mediaData);
            formData.add("product", new Gson().toJson(product));
            formData.add("file", pm.getData());
            formData.add("fileExtension", "jpg");

            product = this.apiClient.createProduct(formData);
            if (product != null) {
                this.showSuccessNotification();
            } else {
                this.showFailureNotification();
            }

        } else {
            formData.add("mediaType", pm.getType().toString());
            formData.add("file", pm.getData());
            formData.add("fileExtension", "jpg");

            product = this.apiClient.updateMedia(
                    formData, product.getId());

            if (product != null) {
                this.showSuccessNotification();
            }
        }
        if (product == null) {
            product = sent;
        }
        busy = false;
    }

    /**
     * Cuts the file to the item's start and end seconds with ffmpeg, writes the result into the
     * app's files directory and uploads it once ffmpeg reports success.
     */
    void trimAndUpload(ProductMedia pm, File file, int startSeconds, int endSeconds) {
        final FFmpeg ffmpeg = FFmpeg.getInstance(this);
        String command[];
        final String[] split = file.getAbsolutePath().split("\\.");
        // The source extension is used only by the default case, which keeps the input container.
        final String fileType = split[split.length - 1];
        final File filesDir = this.getFilesDir();
        final String filePath;

        try {
            // ordinal 1 is trimmed to mp4, ordinal 2 is re-encoded to mp3
            switch (pm.getType().ordinal()) {
                case 1:
                    // The output name is the files directory path with a rounded random number
                    // from 0 to 100 and a suffix appended directly, for example "<files
                    // dir>37_trimmed.mp4"; "-y" lets ffmpeg overwrite a file that already has that
                    // name.
                    filePath = filesDir.getAbsolutePath() + Math.round((Math.random() * 100)) + "_trimmed.mp4";
                    // "-ss" before "-i" seeks in the input, "-t" is the span length (start 10 and
                    // end 40 give 30 seconds), and "-c copy" copies the streams without
                    // re-encoding.
                    command = new String[]{
                            "-ss", String.valueOf(startSeconds), "-i", file.getAbsolutePath(), "-t",
                            String.valueOf(endSeconds - startSeconds), "-y",
                            "-async", "1", "-c", "copy", filePath
                    };
                    break;
                case 2:
                    filePath = filesDir.getAbsolutePath() + Math.round((Math.random() * 100)) + "_trimmed.mp3";
                    // Here the audio is re-encoded with libmp3lame rather than copied, so the
                    // output really is MP3.
                    command = new String[]{
                            "-ss", String.valueOf(startSeconds), "-i", file.getAbsolutePath(), "-t",
                            String.valueOf(endSeconds - startSeconds), "-y",
                            "-async", "1", "-c:a", "libmp3lame", filePath
                    };
                    break;
                default:
                    filePath = filesDir.getAbsolutePath() + Math.round((Math.random() * 100)) + "_trimmed." + fileType;
                    command = new String[]{
                            "-ss", String.valueOf(startSeconds), "-i", file.getAbsolutePath(), "-t",
                            String.valueOf(endSeconds - startSeconds), "-y",
                            "-async", "1", "-c", "copy", filePath
                    };
            }

            // execute returns at once and the handler runs later, so busy stays set until
            // onFailure, or the uploadFile called from onSuccess, clears it.
            ffmpeg.execute(command, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFailure(String message) {
                            // Stops any ffmpeg process still running and counts the item as
                            // failed.
                            ffmpeg.killRunningProcesses();
                            showFailureNotification();
                            busy = false;
                        }

                        @Override
                        public void onProgress(String message) {
                        }

                        @Override
                        public void onSuccess(String message) {
                            final File file = new File(filePath);
                            uploadFile(file, pm.getType());
                            ffmpeg.killRunningProcesses();
                        }

                        @Override
                        public void onFinish() {
                        }
                    }
            );

        } catch (FFmpegCommandAlreadyRunningException e) {
            // Another ffmpeg command was already running, so this item is counted as a failure
            // instead of being queued.
            showFailureNotification();
            ffmpeg.killRunningProcesses();
            busy = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
        Log.d("exampleappservice", message);
        showFailureNotification();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "general");
        final Notification notification;

        builder.setContentTitle(this.getResources().getString(R.string.sending_media));
        builder.setContentText(this.getResources().getString(R.string.sending_media_content));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setSmallIcon(R.drawable.ic_stat_amy_logo_white);
        builder.setColor(this.getResources().getColor(R.color.primaryColor));
        // Ongoing, not auto-cancelled, with an indeterminate progress bar (max 0, progress 0,
        // indeterminate true).
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setProgress(0, 0, true);


        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(this.getResources().getString(R.string.sending_media_content));
        bigTextStyle.setBigContentTitle(this.getResources().getString(R.string.sending_media));
        builder.setStyle(bigTextStyle);
        notification = builder.build();
        final int version = Build.VERSION.SDK_INT;

        if (version >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("general",
                    this.getResources().getString(R.string.general), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Uses id 1, distinct from the final notification's 400, so stopForeground(true) removes
        // only this one.
        this.startForeground(1, notification);

        final Bundle extras = intent.getExtras();

        NetworkErrorHandler.applyTimeouts(this.apiClient.getHttpClient(), this.headerInterceptor, 240000);
        NetworkErrorHandler.handleNetworkError(this.apiClient, this, this, false);

        // Gives a value such as "exampleapp v<appVersion> Android 33 id<userId>", with the SDK
        // level as the number.
        this.apiClient.addHeader("User-Agent",
                Strings.newBuilder("exampleapp v")
                        .append(this.userSession.appVersion().get().toString())
                        .append(" Android ")
                        .append(version)
                        .append(" id")
                        .append(this.userSession.userId().get().toString())
                        .toString()
        );
        this.apiClient.addHeader("UserID", this.userSession.userId().get().toString());
        this.apiClient.addHeader("profileId", this.userSession.profileId().get().toString());
        this.apiClient.addHeader("ApiToken", this.userSession.apiToken().get());
        this.apiClient.addHeader("appVersion", this.userSession.appVersion().get().toString());

        this.apiClient.addHeader("Accept-Language", Locale.getDefault().toString());
        // Basic authentication sends "user:password" in Base64; NO_WRAP keeps line breaks out of
        // the header value.
        final byte[] credentialsBytes = String.format("%s:%s", "syrrore", "jungnterngfrperg").getBytes();
        this.apiClient.addHeader("Authorization", String.format("Basic %s", Base64.encodeToString(credentialsBytes, Base64.NO_WRAP)));

        try {
            // Sends the hex SHA-1 of the first signing certificate as a header; if the package
            // lookup or the digest fails, the header is simply left off.
            Signature[] sigs = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

            if (sigs.length > 0) {
                String hash = HeaderInterceptor.digestHex(sigs[0].toByteArray(), "SHA1");
                this.apiClient.addHeader("mayIMakeMusic", hash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException nnfe) {
        }

        // totalCount is set from the full list before the loop, so the completion checks in the
        // notification methods compare against every item.
        final List<ProductMedia> mediaList = (List<ProductMedia>) extras.getSerializable("medias");
        this.totalCount = mediaList.size();
        this.product = (StoreProductData) extras.getSerializable("product");
        for (ProductMedia pm : mediaList) {
            this.processMedia(pm);
        }

        // If the process is killed before stopSelf, the system restarts the service and delivers
        // this intent again, so the whole list is processed again.
        return START_REDELIVER_INTENT;
    }
}
