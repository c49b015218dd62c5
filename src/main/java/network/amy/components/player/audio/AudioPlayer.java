package network.amy.components.player.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fleeber.R;
import com.google.android.exoplayer.ExoPlayer;

import java.util.Timer;

import unnamed.DateFormatter;
import unnamed.PlayerHelperFactory;
import unnamed.VideoPlayerController;

/**
 * Inline audio player of a publication: a play/pause button, the progress and the time played.
 * The first play prepares the URL on the player bean; a timer reports the progress while it plays.
 */
public class AudioPlayer extends LinearLayout implements VideoPlayerController.PlayerListener {

    ImageView playButton;
    ProgressBar progressBar;
    TextView timeText;

    PlayerHelperFactory playerController;

    /** Whether the URL was handed to the player. */
    boolean active;
    /** Milliseconds played. */
    int currentPosition;
    int durationSeconds;
    /** The list position of the publication shown. */
    int position;

    private String audioUrl;
    private Timer progressTimer;

    public AudioPlayer(Context context) {
        super(context);
    }

    public AudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void initViews() {
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Shows a new recording, length in seconds, stopped at its start; the same URL again keeps
     * playing.
     */
    public void loadAudio(String url, Integer length) {
        if (url != null && url.equals(audioUrl)) {
            return;
        }
        stop();
        audioUrl = url;
        durationSeconds = length == null ? 0 : length;
        updateProgress(0, DateFormatter.formatDuration(durationSeconds));
    }

    public boolean isPlaying() {
        return playerController.isPlaying();
    }

    void togglePlayback() {
        if (!active) {
            active = true;
            playerController.prepare(audioUrl, null, true, this);
            progressTimer = new Timer();
            progressTimer.schedule(new AudioProgressTask(this), 250L, 250L);
        } else {
            playerController.player.setPlayWhenReady(!isPlaying());
        }
        refreshButton();
    }

    void updateProgress(int percent, String time) {
        progressBar.setProgress(percent);
        timeText.setText(time);
    }

    private void refreshButton() {
        playButton.setImageResource(active && isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    /**
     * Back at the start, with the player free for another recording.
     */
    private void stop() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (active) {
            active = false;
            playerController.player.setPlayWhenReady(false);
            playerController.player.stop();
        }
        currentPosition = 0;
        if (playButton != null) {
            refreshButton();
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_ENDED) {
            stop();
            updateProgress(0, DateFormatter.formatDuration(durationSeconds));
        }
    }

    @Override
    public void onSurfaceDrawn() {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onError(Exception error) {
        stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
