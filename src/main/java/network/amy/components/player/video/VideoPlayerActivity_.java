/*
 * Extends the video player activity to wire in its views and dependencies and to run some of its
 * methods through ThreadRunner. Creation goes through init, which installs this activity's
 * injector as the current one, builds the presenter and player helper, runs the parent onCreate
 * and then restores the previous injector. Each setContentView overload notifies the injector
 * after the view is set. onEvent looks up the views from a ViewFinder and only then starts
 * initViews and initPlayback. onSurfaceDrawn, refreshViews and delayedRefresh hand the parent
 * versions to ThreadRunner, the last passing 500 where the others pass 0.
 */
package network.amy.components.player.video;

import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fleeber.R;
import com.google.android.exoplayer.AspectRatioFrameLayout;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.PlayerHelperFactory;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

public final class VideoPlayerActivity_ extends VideoPlayerActivity implements ViewFinder, EventListener
{
        private final ActivityInjector injector = new ActivityInjector();
    
        public VideoPlayerActivity_() {
        }
    
        private void init(Bundle savedInstanceState) {
                // The previous injector is kept so it can be put back once this activity's setup
                // has finished.
                ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);
                presenter = new ActivityPresenter(this);
    
                ActivityInjector.register(this);
                playerHelper = PlayerHelperFactory.create(this, null);
    
                // Presenter and player helper are set before the parent onCreate runs, so they
                // exist when it uses them.
                super.onCreate(savedInstanceState);
                ActivityInjector.setCurrent(previousInjector);
        }
    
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
    
        @Override
        public <T extends View> T findView(int id) {
                // Generic lookup lets callers take the view type they need without a cast at the
                // call site.
                return findViewById(id);
        }
    
        @Override
        public void onSurfaceDrawn() {
                ThreadRunner.runTask("", new Runnable() {
                        @Override
                        public void run() {
                                VideoPlayerActivity_.super.onSurfaceDrawn();
                        }
                }, 0);
        }
    
        @Override
        public void onEvent(ViewFinder finder) {
    
                this.rootLayout = (FrameLayout) finder.findView(R.id.root);
                videoFrame = (AspectRatioFrameLayout) finder.findView(R.id.video_frame);
                textureView = (TextureView) finder.findView(R.id.textureView);
                loadingBar = (ProgressBar) finder.findView(R.id.loading);
            
                // A layout without the root id leaves rootLayout null, so the listener is only set
                // when it exists.
                if (rootLayout != null) {
                        rootLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                        // clicks on the root are consumed without further action
                                }
                        });
                }
                // initViews and initPlayback run only after every view field above has been
                // assigned.
                initViews();
                initPlayback();
        }
    
        @Override
        public void refreshViews() {
                ThreadRunner.runTask("", new Runnable() {
                        @Override
                        public void run() {
                                VideoPlayerActivity_.super.refreshViews();
                        }
                }, 0);
        }
    
        @Override
        void delayedRefresh() {
                ThreadRunner.runTask("", new Runnable() {
                        @Override
                        public void run() {
                                VideoPlayerActivity_.super.delayedRefresh();
                        }
                }, 500);
        }
    
        @Override
        public void onCreate(Bundle savedInstanceState) {
                init(savedInstanceState);
                // Init runs first so the injector and helpers are ready before the layout is set
                // and the injector is notified.
                setContentView(R.layout.activity_video_player);
        }
}
