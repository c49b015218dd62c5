/*
 * Shows a publication's picture and play icon until playback starts. Play sets a started flag and
 * prepares the player on the texture view's surface, either at once or when the surface appears.
 * The started and ready flags, changed by the button and the player callbacks, decide in
 * refreshViews which of the icon, loading bar and picture show. Loading another URL or leaving the
 * window stops the player and returns to the picture.
 */
package network.amy.components.player.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer.ExoPlayer;

import unnamed.PlayerHelperFactory;
import unnamed.VideoPlayerController;

/**
 * Inline video of a publication: its picture with a play button; play shows the video on the
 * texture view, with the loading bar until the player is ready.
 */
public class VideoPlayerSimpleComponent extends FrameLayout
        implements VideoPlayerController.PlayerListener, TextureView.SurfaceTextureListener {

    SimpleDraweeView thumbnail;
    TextureView textureView;
    ImageView playIcon;
    ProgressBar loadingBar;

    PlayerHelperFactory playerHelper;

    /** The list position of the publication shown. */
    int position;

    private String videoUrl;
    /**
     * started: play was pressed and playback hasn't ended, failed or been stopped; ready: the
     * player last reported STATE_READY.
     */
    private boolean started;
    private boolean ready;

    public VideoPlayerSimpleComponent(Context context) {
        super(context);
    }

    public VideoPlayerSimpleComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void initViews() {
        textureView.setSurfaceTextureListener(this);
        playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Shows a new video stopped, under its picture; the same URL again changes nothing.
     */
    public void loadVideo(String url, String picUrl) {
        // The same URL leaves playback and views untouched; a null URL always reloads.
        if (url != null && url.equals(videoUrl)) {
            return;
        }
        stop();
        ready = false;
        videoUrl = url;
        thumbnail.setImageURI(picUrl);
        refreshViews();
    }

    void play() {
        started = true;
        // Without a surface yet, onSurfaceTextureAvailable prepares the player later, since
        // started is now true.
        if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
        refreshViews();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A surface that appears before play prepares nothing, so the video never starts by
        // itself.
        if (started) {
            playerHelper.prepare(videoUrl, new Surface(surfaceTexture), true, this);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the texture view release the SurfaceTexture.
        playerHelper.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        ready = playbackState == ExoPlayer.STATE_READY;
        // After the end, started goes false and ready is false too, so the picture and play icon
        // come back and another press prepares again.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            started = false;
        }
        refreshViews();
    }

    @Override
    public void onSurfaceDrawn() {
        delayedRefresh();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onError(Exception error) {
        started = false;
        ready = false;
        refreshViews();
    }

    void refreshViews() {
        // E.g. started but not ready: icon hidden, loading bar and picture shown; started and
        // ready: only the video; not started: icon and picture.
        playIcon.setVisibility(started ? View.GONE : View.VISIBLE);
        loadingBar.setVisibility(started && !ready ? View.VISIBLE : View.GONE);
        thumbnail.setVisibility(ready ? View.GONE : View.VISIBLE);
    }

    void delayedRefresh() {
        refreshViews();
    }

    /**
     * Back to the picture, with the player free for another video.
     */
    private void stop() {
        // Only a started player is stopped; ready is left for the caller to clear.
        if (started) {
            started = false;
            playerHelper.player.setPlayWhenReady(false);
            playerHelper.player.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
        // stop leaves ready as it was, so it is cleared here to show the picture again.
        ready = false;
        refreshViews();
    }
}
