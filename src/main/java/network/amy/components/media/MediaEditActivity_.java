/*
 * Completes the media editing screen. onCreate sets up the presenter and player bean under this
 * activity's injector before the parent's onCreate runs, then sets the layout. Every
 * setContentView hands the activity to the injector, and onEvent reads the views through findView.
 * Binding wires the surface callback, the range listener and the play and pause icons, then loads
 * the media only when storage can be read. The save item ends the screen with the edited range as
 * its result.
 */
package network.amy.components.media;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fleeber.R;
import com.google.android.exoplayer.AspectRatioFrameLayout;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.PlayerHelperFactory;
import unnamed.ViewFinder;

/**
 * Wires views, the player and the range listener into MediaEditActivity, asks for storage access
 * before the media is loaded, and returns the chosen range on save.
 */
public final class MediaEditActivity_ extends MediaEditActivity implements ViewFinder, EventListener {

    /** The result that hands the trimmed range back. */
    public static final int RESULT_MEDIA_EDITED = 99;

    /**
     * Made current only around the setup in onCreate; setCurrent returns the injector it replaces,
     * which is put back afterwards.
     */
    private final ActivityInjector injector = new ActivityInjector();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);
        presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        // Player, display metrics and density are set before super.onCreate, so they already exist
        // while the parent's onCreate runs.
        player = PlayerHelperFactory.create(this, null);
        displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previousInjector);
        // Runs after the previous injector is restored; the override below then passes this
        // activity on through notifyViewChanged.
        setContentView(R.layout.activity_media_edit);
    }

    /**
     * Each of the three setContentView forms notifies the injector only after the parent has set
     * the view, so the views exist when they are looked up.
     */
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
        return findViewById(id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEvent(ViewFinder finder) {
        // Each cast must match the view type in activity_media_edit; a mismatch fails here with a
        // ClassCastException.
        thumbnailStrip = (LinearLayout) finder.findView(R.id.thumbnailStrip);
        titleField = (EditText) finder.findView(R.id.titleField);
        startLabel = (TextView) finder.findView(R.id.startLabel);
        durationLabel = (TextView) finder.findView(R.id.durationLabel);
        positionLabel = (TextView) finder.findView(R.id.positionLabel);
        positionMarker = finder.findView(R.id.positionMarker);
        startMarker = finder.findView(R.id.startMarker);
        endMarker = finder.findView(R.id.endMarker);
        videoFrame = (AspectRatioFrameLayout) finder.findView(R.id.videoFrame);
        surfaceView = (SurfaceView) finder.findView(R.id.surfaceView);
        waveForm = (FleeberWaveFormView) finder.findView(R.id.waveForm);
        audioIcon = (ImageView) finder.findView(R.id.audioIcon);
        playIcon = (ImageView) finder.findView(R.id.playIcon);
        pauseIcon = (ImageView) finder.findView(R.id.pauseIcon);
        loadingBar = (ProgressBar) finder.findView(R.id.loadingBar);
        // The seek bar holds Integer values; this unchecked cast is what the method's
        // SuppressWarnings covers.
        rangeSeekBar = (RangeSeekBar<Integer>) finder.findView(R.id.rangeSeekBar);

        // addCallback needs a SurfaceHolder.Callback, so the parent class implements it and
        // receives the surface's lifecycle.
        surfaceView.getHolder().addCallback(this);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new MediaEditRangeListener(this));
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPlaying(true);
            }
        });
        pauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPlaying(false);
            }
        });
        // Media loads only with storage read access; otherwise request code 101 asks for it and
        // nothing loads here.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // once the strip has its size, which tells how many thumbnails fit
            thumbnailStrip.post(new Runnable() {
                @Override
                public void run() {
                    loadMedia();
                }
            });
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        }
    }

    /**
     * Switches playback and shows just one of the two icons, the one offering the opposite action.
     */
    private void setPlaying(boolean playing) {
        player.player.setPlayWhenReady(playing);
        playIcon.setVisibility(playing ? View.GONE : View.VISIBLE);
        pauseIcon.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save hands back the range in seconds, the kind, the title and the file.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // start and end carry startTime and endTime from the parent, next to mediaType, the
            // typed title and the file's absolute path, under result code RESULT_MEDIA_EDITED.
            Intent result = new Intent();
            result.putExtra("start", startTime);
            result.putExtra("end", endTime);
            result.putExtra("type", mediaType);
            result.putExtra("title", titleField.getText().toString());
            result.putExtra("file_path", mediaFile.getAbsolutePath());
            setResult(RESULT_MEDIA_EDITED, result);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
