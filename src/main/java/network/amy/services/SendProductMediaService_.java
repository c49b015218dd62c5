package network.amy.services;

import android.content.Context;

import com.fleeber.api.domain.enumx.MediaType;

import java.io.File;

import network.amy.common.data.ProductMedia;

import unnamed.ActivityPresenter;
import unnamed.JobRequest;
import unnamed.NotificationConfigHelper;
import unnamed.ProductApi;
import unnamed.TaskScheduler;

/**
 * Creates the beans of SendProductMediaService and runs its media one by one on a background
 * queue: an item that finds the service busy goes back to the end of the queue.
 */
public final class SendProductMediaService_ extends SendProductMediaService {

    /** The key that keeps the items in order, one at a time. */
    private static final String QUEUE = "productMedia";

    @Override
    public void onCreate() {
        apiClient = new ProductApi();
        headerInterceptor = NotificationConfigHelper.getInstance(this, null);
        userSession = new ActivityPresenter(this);
        super.onCreate();
    }

    @Override
    void processMedia(final ProductMedia pm) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, QUEUE) {
            @Override
            public void runTask() {
                try {
                    SendProductMediaService_.super.processMedia(pm);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void uploadFile(final File file, final MediaType mediaType) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    SendProductMediaService_.super.uploadFile(file, mediaType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Starts the service with the product and its media.
     */
    public static class MediaSenderTask extends JobRequest {

        public MediaSenderTask(Context context) {
            super(context, SendProductMediaService_.class);
        }
    }
}
