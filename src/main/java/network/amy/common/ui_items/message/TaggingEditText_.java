package network.amy.common.ui_items.message;

import android.content.Context;
import android.util.AttributeSet;

import com.fleeber.api.domain.Profile;

import java.util.List;

import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.ProfileSearchRepository;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;

/**
 * The tagging field as layouts inflate it: builds the popup and the profile search with the app
 * headers, watches the text, waits for typing to pause before searching, searches in the
 * background and shows the profiles on the main thread.
 */
public final class TaggingEditText_ extends TaggingEditText {

    public TaggingEditText_(Context context, AttributeSet attrs) {
        super(context, attrs);
        popUp = new TaggingProfilesPopUp(this, context);
        searcher = new ProfileSearchRepository();
        headerInterceptor = NotificationConfigHelper.getInstance(context, null);
        NetworkErrorHandler.applyDefaultTimeouts(searcher.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(searcher, context, this, true);
        lastEditTime = 0L;
        addTextChangedListener(new TagTextWatcher(this));
    }

    @Override
    public void onTextTyped(final String text, final int lengthDelta) {
        // The edit that puts a picked profile's name in is handled at once, so that the keys
        // typed after it don't add its tag again.
        if (tagPending) {
            super.onTextTyped(text, lengthDelta);
            return;
        }
        // Runs once the typing has paused: an edit in between makes the call close the popup.
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                TaggingEditText_.super.onTextTyped(text, lengthDelta);
            }
        }, 600L);
    }

    @Override
    public void searchProfiles(final String text) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    TaggingEditText_.super.searchProfiles(text);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showProfiles(final List<Profile> list) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                TaggingEditText_.super.showProfiles(list);
            }
        }, 0L);
    }
}
