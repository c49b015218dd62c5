/*
 * Completes the inline audio player. Both constructors create the player bean under a temporarily
 * current injector. The first onFinishInflate inflates audio_player into this view and hands it to
 * the injector. onEvent binds the three views and wires the button. Progress updates are posted
 * through ThreadRunner before the base class touches the views.
 */
package network.amy.components.player.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fleeber.R;

import unnamed.ActivityInjector;
import unnamed.EventListener;
import unnamed.PlayerHelperFactory;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

/**
 * Inflates the player's layout into AudioPlayer, binds its views, creates its player bean and
 * moves progress updates to the main thread.
 */
public final class AudioPlayer_ extends AudioPlayer implements ViewFinder, EventListener {

    private final ActivityInjector injector = new ActivityInjector();
    private boolean alreadyInflated;

    public AudioPlayer_(Context context) {
        super(context);
        init();
    }

    public AudioPlayer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * setCurrent returns the injector it replaces, which is restored right after, so this view's
     * injector stays current only during setup.
     */
    private void init() {
        ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);
        ActivityInjector.register(this);
        playerController = PlayerHelperFactory.create(getContext(), null);
        ActivityInjector.setCurrent(previousInjector);
    }

    /**
     * The layout is inflated once, whether the framework or the code that built the view calls
     * this.
     */
    @Override
    public void onFinishInflate() {
        // The flag stops a second call from adding the layout's children again.
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.audio_player, this);
            injector.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        // initViews sets the click listener on playButton, so it must run after the binding.
        playButton = (ImageView) finder.findView(R.id.playButton);
        progressBar = (ProgressBar) finder.findView(R.id.progressBar);
        timeText = (TextView) finder.findView(R.id.timeText);
        initViews();
    }

    @Override
    void updateProgress(final int percent, final String time) {
        // The base update is queued with no delay rather than run directly, so calls from the
        // timer's thread don't change views themselves.
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                AudioPlayer_.super.updateProgress(percent, time);
            }
        }, 0);
    }
}
