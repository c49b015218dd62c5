/*
 * Builds the simple video player view. On construction it creates the player helper while its own
 * injector is current. On first inflation it adds the layout and hands itself to that injector as
 * the view finder, after which onEvent looks up the thumbnail, texture, play icon and loading bar
 * and calls initViews. delayedRefresh later runs VideoComponentRunnable through ThreadRunner with
 * a value of 500.
 */
package network.amy.components.player.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;

import unnamed.ActivityInjector;
import unnamed.EventListener;
import unnamed.PlayerHelperFactory;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

/**
 * Inflates the component's layout into VideoPlayerSimpleComponent, binds its views, creates its
 * player bean and defers the refresh after the surface is drawn.
 */
public final class VideoPlayerSimpleComponent_ extends VideoPlayerSimpleComponent implements ViewFinder, EventListener {

    private final ActivityInjector injector = new ActivityInjector();
    /**
     * Guards onFinishInflate so the layout is added to this view only on the first call; a second
     * call would add a second copy of every child.
     */
    private boolean alreadyInflated;

    public VideoPlayerSimpleComponent_(Context context) {
        super(context);
        init();
    }

    public VideoPlayerSimpleComponent_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The component's own injector is current while it registers and its helper is created,
        // and the previous injector is put back afterwards, so an outer object being injected at
        // the same time keeps its own.
        ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);
        ActivityInjector.register(this);
        playerHelper = PlayerHelperFactory.create(getContext(), null);
        ActivityInjector.setCurrent(previousInjector);
    }

    /**
     * The layout is inflated once, whether the framework or the code that built the view calls
     * this.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.video_player_simple, this);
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
        thumbnail = (SimpleDraweeView) finder.findView(R.id.thumbnail);
        textureView = (TextureView) finder.findView(R.id.textureView);
        playIcon = (ImageView) finder.findView(R.id.playIcon);
        loadingBar = (ProgressBar) finder.findView(R.id.loading);
        initViews();
    }

    @Override
    void delayedRefresh() {
        ThreadRunner.runTask("", new VideoComponentRunnable(this), 500);
    }
}
