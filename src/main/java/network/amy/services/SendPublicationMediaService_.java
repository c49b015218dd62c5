/*
 * Subclass of SendPublicationMediaService that sets the header interceptor, the publication API
 * client and the user session before the superclass's onCreate. It routes uploadPublicationMedia
 * through TaskScheduler, so the superclass's upload runs as a scheduled task. IntentBuilder_
 * builds requests aimed at this subclass.
 */
package network.amy.services;

import android.content.Context;

import network.amy.common.data.ProductMedia;

import com.fleeber.api.domain.publications.NewPublicationData;

import java.io.File;

import unnamed.ActivityPresenter;
import unnamed.JobRequest;
import unnamed.NotificationConfigHelper;
import unnamed.PublicationApi;
import unnamed.TaskScheduler;

/**
 * Creates the beans of SendPublicationMediaService and moves the upload off the main thread, where
 * ffmpeg's callbacks arrive.
 */
public final class SendPublicationMediaService_ extends SendPublicationMediaService {

    @Override
    public void onCreate() {
        headerInterceptor = NotificationConfigHelper.getInstance(this, null);
        apiClient = new PublicationApi();
        userSession = new ActivityPresenter(this);
        super.onCreate();
    }

    @Override
    void uploadPublicationMedia(final ProductMedia media, final NewPublicationData msg, final File file) {
        // Unlike processMedia in SendProductMediaService_, the task gets no serial key, only an
        // empty id and zero delay.
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    SendPublicationMediaService_.super.uploadPublicationMedia(media, msg, file);
                } catch (Throwable e) {
                    // Any throwable from the upload goes to the default uncaught exception
                    // handler, together with the worker thread it happened on.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Starts the service with the media and the publication.
     */
    public static class IntentBuilder_ extends JobRequest {

        public IntentBuilder_(Context context) {
            super(context, SendPublicationMediaService_.class);
        }
    }
}
