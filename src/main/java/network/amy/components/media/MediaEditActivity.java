/*
 * Loads one audio or video file named by the launching intent, shows a thumbnail strip or a
 * waveform for it, plays it through the player and lets the user mark a start and end time.
 * loadMedia drives setup: it reads the file's metadata, picks the video or audio branch, starts a
 * progress timer and prepares the player. Progress values move from the timer thread through
 * postProgress to updateProgress on the main thread, which places the position marker and label. A
 * separate range listener writes startTime and endTime into this activity's fields, and onDestroy
 * releases the player and stops the timer.
 */
package network.amy.components.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaType;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import network.amy.common.ui_items.BaseActivity;
import network.amy.util.helpers.EventTracker;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import unnamed.PreferenceStore;
import unnamed.SoundFile;
import unnamed.Strings;
import unnamed.VideoPlayerController;

public class MediaEditActivity extends BaseActivity implements SurfaceHolder.Callback, VideoPlayerController.PlayerListener
{
        File mediaFile;
        Timer progressTimer;
        /**
         * Whole seconds, truncated from the metadata's millisecond duration; loadMedia sets it and
         * every time and percent calculation here scales by it.
         */
        int durationSeconds;
    
        MediaType mediaType;
    
        /**
         * Trim range in seconds; loadMedia resets it to the whole file and the range listener
         * rewrites it from the seek bar's percentages.
         */
        int startTime, endTime;
    
        LinearLayout thumbnailStrip;
    
        EditText titleField;
        TextView startLabel, durationLabel, positionLabel;
    
        View positionMarker, startMarker, endMarker;
    
        AspectRatioFrameLayout videoFrame;
        SurfaceView surfaceView;
    
        FleeberWaveFormView waveForm;
    
        ImageView audioIcon, playIcon, pauseIcon;
        ProgressBar loadingBar;
        RangeSeekBar<Integer> rangeSeekBar;
    
        PreferenceStore controller;
        EventTracker helper;
        VideoPlayerController player;
        DisplayMetrics displayMetrics;
    
        /**
         * Screen density used to size thumbnails in loadVideoThumbnails, so it needs to hold the
         * real density before that runs.
         */
        float density;
    
        /**
         * Receives player state changes because preparePlayer registers this activity as a
         * listener.
         */
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
                // Playback reached its end: stop and rewind to the start
                if (playbackState == ExoPlayer.STATE_ENDED) {
                        playIcon.setVisibility(View.VISIBLE);
                        pauseIcon.setVisibility(View.GONE);
                        // Clearing play-when-ready before seeking back to 0 leaves the player
                        // paused at the start instead of playing again.
                        player.player.setPlayWhenReady(false);
                        player.player.seekTo(0L);
                        positionMarker.animate().x(0.0F).setDuration(40L);
                        positionLabel.setText("00:00");
                }
        }
    
        void loadMedia() {
                // Requires the intent extras to carry the path under "file_path".
                mediaFile = new File(getIntent().getExtras().getString("file_path"));
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                        // Only IllegalArgumentException is caught here; on that the activity shows
                        // an error, finishes and returns before any timer or player setup.
                        retriever.setDataSource(this, Uri.parse(mediaFile.toString()));
                } catch (IllegalArgumentException e) {
                        showToast(getString(R.string.error_reading_media));
                        finish();
                        return;
                }
                String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                // Milliseconds are cut to whole seconds, so 95,400 ms becomes 95 s and the label
                // reads "01:35".
                int seconds = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                durationSeconds = seconds;
                startTime = 0;
                endTime = seconds;
                durationLabel.setText(String.format("%02d:%02d", seconds / 60, durationSeconds % 60));
                // The branches are chosen by substring on the MIME type; if it contains neither
                // "video" nor "audio", no thumbnails or waveform are loaded.
                if (mimeType.contains("video")) {
                        mediaType = MediaType.VIDEO;
                        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        // Example: a 1920x1080 video gives ratio 1.78, and with rotation "90" the
                        // frame gets 1/1.78 = 0.56 so the portrait picture fits.
                        float ratio = (float) Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) / Integer.parseInt(height);
                        // Rotated videos swap width and height
                        videoFrame.setAspectRatio(!rotation.equals("0") && !rotation.equals("180") ? 1.0F / ratio : ratio);
                        loadVideoThumbnails();
                }
                if (mimeType.contains("audio")) {
                        mediaType = MediaType.AUDIO;
                        audioIcon.setVisibility(View.VISIBLE);
                        loadWaveform();
                }
                releaseRetriever(retriever);
                // The task runs every 100 ms on the timer's own thread, which is why it hands
                // results to postProgress rather than touching views.
                progressTimer = new Timer();
                progressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                                if (player.isPlaying()) {
                                        int duration = Long.valueOf(player.player.getDuration()).intValue() / 1000;
                                        // A zero duration posts 0 instead of dividing by zero.
                                        if (duration == 0) {
                                                postProgress(0.0);
                                        } else {
                                                // Position and duration are both cut to whole
                                                // seconds first, so the marker moves in one-second
                                                // steps; at 45,700 ms of 90,000 ms this gives 45 /
                                                // 90 * 100 = 50.0.
                                                double percent = (double) (Long.valueOf(player.player.getCurrentPosition())
                                                        .intValue() / 1000) / duration * 100.0;
                                                postProgress(percent);
                                        }
                                }
                        }
                }, 100L, 100L);
                preparePlayer();
                thumbnailStrip.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                                // Example: tapping x = 250 on a 1000 px strip for a 120 s file
                                // gives fraction 0.25, a seek to 30,000 ms and the marker at 25%.
                                float fraction = event.getX() / view.getWidth();
                                long position = Math.round(durationSeconds * 1000 * fraction);
                                player.player.seekTo(position);
                                updateProgress(fraction * 100.0F);
                                // Returning false leaves the touch event marked as not consumed.
                                return false;
                        }
                });
        }
    
        void loadWaveform() {
                try {
                        // On success the waveform replaces the loading bar; the three caught
                        // failures are logged with the file's URI and end the activity with an
                        // error toast.
                        showWaveform(SoundFile.create(mediaFile.getAbsolutePath(), new SoundFile.Listener() {}));
                } catch (IOException | ArrayIndexOutOfBoundsException | NullPointerException e) {
                        FirebaseCrashlytics.getInstance()
                                .log(Strings.newBuilder("Error processing some audio ").append(Uri.parse(mediaFile.toString()).toString()).toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        showReadErrorAndFinish();
                }
        }
    
        /**
         * Grabs count frames spaced evenly from the start, then shows them; a count of 0 or less
         * only hides the loading bar and places the end marker.
         */
        void loadThumbnails(int count) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, Uri.parse(mediaFile.toString()));
                ArrayList<Bitmap> frames = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                        // Frame times are in microseconds
                        frames.add(retriever.getFrameAtTime(durationSeconds * 1000000L / count * i, MediaMetadataRetriever.OPTION_CLOSEST));
                }
                if (count > 0) {
                        showThumbnails(frames);
                } else {
                        showThumbnails(null);
                }
                // The retriever is released only after every frame has been taken.
                releaseRetriever(retriever);
        }
    
        void showReadErrorAndFinish() {
                Toast.makeText(this, R.string.error_reading_media, Toast.LENGTH_LONG).show();
                finish();
        }
    
        @Override
        public void onDestroy() {
                super.onDestroy();
                // Both checks are needed because loadMedia can return early or never run, leaving
                // the player or timer unset.
                if (player != null) {
                        player.releasePlayer();
                }
                if (progressTimer != null) {
                        progressTimer.cancel();
                }
        }
    
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                int id = item.getItemId();
        
                // Respond to the action bar's Up/Home button
                if (id == android.R.id.home) {
                        finish();
                        return true;
                }
                return super.onOptionsItemSelected(item);
        }
    
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                // Request code 101 matches the code used when asking again from the dialog below.
                if (requestCode == 101) {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                loadMedia();
                        } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(getResources().getString(R.string.request_storage_permission));
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                                // Below API 23 the OK button only closes the dialog,
                                                // since runtime requests exist only from Marshmallow
                                                // on.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 101);
                                                }
                                        }
                                });
                                builder.setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                }
                                        });
                                builder.show();
                        }
                }
        }
    
        void preparePlayer() {
                // The listener must be added before preparing so the end-of-playback state reaches
                // onStateChanged.
                player.addListener(this);
                player.prepareUri(Uri.parse(mediaFile.toString()));
        }
    
        void showWaveform(SoundFile soundFile) {
                // Clearing the touch listener leaves seeking to the thumbnail strip's listener.
                waveForm.setOnTouchListener(null);
                waveForm.setSoundFile(soundFile);
                waveForm.invalidate();
                loadingBar.setVisibility(View.GONE);
                // The end marker snaps to the strip's right edge, matching the full range endTime
                // starts with.
                endMarker.animate().x(Math.round(thumbnailStrip.getWidth())).setDuration(0L);
        }
    
        void showThumbnails(List<Bitmap> frames) {
                if (frames != null) {
                        float density = getResources().getDisplayMetrics().density;
                        // The strip width is split by integer division, so 1000 px over 6 frames
                        // gives 166 px each; the height is 40 dp.
                        int width = Math.round(thumbnailStrip.getWidth() / frames.size());
                        for (Bitmap bitmap : frames) {
                                ImageView view = new ImageView(this);
                                view.setLayoutParams(new LinearLayout.LayoutParams(width, Math.round(40.0F * density)));
                                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                view.setImageBitmap(bitmap);
                                thumbnailStrip.addView(view);
                        }
                }
                loadingBar.setVisibility(View.GONE);
                endMarker.animate().x(Math.round(thumbnailStrip.getWidth())).setDuration(0L);
        }
    
        void showToast(String text) {
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
                player.setSurface(holder.getSurface());
        }
    
        void loadVideoThumbnails() {
                // Fits as many 40 dp squares as the strip is wide, e.g. 1080 px at density 3 gives
                // 120 px each and 9 frames; an unlaid-out strip with width 0 gives none.
                loadThumbnails((int) Math.floor((double) thumbnailStrip.getWidth() / (density * 40.0F)));
        }
    
        /**
         * Hands the timer's progress to the main thread, the only one that may touch the views.
         */
        void postProgress(final double percent) {
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                updateProgress(percent);
                        }
                });
        }
    
        void updateProgress(double percent) {
                // Example: on a 1000 px strip, 40% puts the marker at x = 400; with a 150 s file
                // the label shows 60 s as "01:00".
                int x = (int) Math.round(thumbnailStrip.getWidth() * percent / 100.0);
                positionMarker.animate().x(x).setDuration(0L);
                double fraction = percent / 100.0;
                positionLabel.setText(String.format("%02d", (int) (durationSeconds * fraction / 60.0)) + ":"
                        + String.format("%02d", (int) (durationSeconds * fraction % 60.0)));
        }
    
        @Override
        public void onSurfaceDrawn() {}
    
        @Override
        public void onVideoSizeChanged(int width, int height, int rotation, float pixelRatio) {}
    
        @Override
        public void onError(Exception e) {}
    
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {}
    
        /**
         * Releases the retriever and lets any exception from release leave this method unchecked.
         */
        private static void releaseRetriever(MediaMetadataRetriever retriever) {
                try {
                        retriever.release();
                } catch (Exception e) {
                        // release() declares IOException on newer SDKs; pass it on unchecked
                        throw sneakyThrow(e);
                }
        }
    
        /**
         * T is inferred as RuntimeException at the call site, so the checked exception is thrown
         * without being declared; the return type lets callers write "throw" so the compiler sees
         * the path end.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
        }
}
