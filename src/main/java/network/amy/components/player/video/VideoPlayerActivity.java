/*
 * Base for a full-screen video screen. initPlayback registers for the texture view's surface and
 * prepares the player with the mediaUrl extra as soon as a surface exists, either at once or when
 * it becomes available. Player callbacks keep a ready flag that decides whether the loading bar
 * shows. The player is released when the activity is destroyed.
 */
package network.amy.components.player.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;

import network.amy.common.ui_items.BaseActivity;

import unnamed.PlayerHelperFactory;
import unnamed.VideoPlayerController;

/**
 * Full-screen video: plays the "mediaUrl" extra on the texture view once its surface exists, with
 * the loading bar shown until the player is ready.
 */
public abstract class VideoPlayerActivity extends BaseActivity
        implements VideoPlayerController.PlayerListener, TextureView.SurfaceTextureListener {

    PlayerHelperFactory playerHelper;
    FrameLayout rootLayout;
    AspectRatioFrameLayout videoFrame;
    TextureView textureView;
    ProgressBar loadingBar;

    private boolean ready;

    @Override
    protected void initViews() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    void initPlayback() {
        textureView.setSurfaceTextureListener(this);
        // A listener set after the surface exists gets no callback for it, so the callback is
        // called directly; otherwise preparation waits for the surface.
        if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        playerHelper.prepare(getIntent().getStringExtra("mediaUrl"), new Surface(surfaceTexture), true, this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player drops the surface before it goes away; returning true lets the texture view
        // release the SurfaceTexture.
        playerHelper.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Any state other than ready, such as buffering or ended, brings the loading bar back.
        ready = playbackState == ExoPlayer.STATE_READY;
        refreshViews();
    }

    /**
     * The renderers have their surface; the views follow once the first frames are drawn.
     */
    @Override
    public void onSurfaceDrawn() {
        delayedRefresh();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Ratio is width times pixel ratio over height, e.g. 1280x720 with ratio 1 gives about
        // 1.78; a height of 0 falls back to 1 rather than dividing by zero.
        videoFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    @Override
    public void onError(Exception error) {
        ready = false;
        refreshViews();
    }

    public void refreshViews() {
        loadingBar.setVisibility(ready ? View.GONE : View.VISIBLE);
    }

    void delayedRefresh() {
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerHelper.releasePlayer();
    }
}
