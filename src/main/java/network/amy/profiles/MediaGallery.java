/*
 * Screen that shows a profile's media in a grid. initialize gives the profile repository's client
 * the default timeouts and header interceptor, and registers this activity as its error listener.
 * It then reads the target profile id, sets up the adapter and loads the media. A non-null result
 * hides the progress bar and fills the adapter, and request errors appear as long toasts.
 */
package network.amy.profiles;

import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.media.MediaData;

import java.util.List;

import network.amy.common.ui_items.BaseActivity;
import network.amy.profiles.adapters.MediaAdapter;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import unnamed.ProfileRepositoryImpl;

public class MediaGallery
        extends BaseActivity
        implements NetworkErrorHandler.MessageErrorListener {
    RestClientErrorHandling repository;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    HeaderInterceptor headerInterceptor;
    MediaAdapter adapter;
    /**
     * Created with 2 columns; onStart sets 2 or 3 columns from the orientation each time the
     * activity starts.
     */
    private final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
    private Long targetProfileId;

    void initialize() {
        NetworkErrorHandler.applyDefaultTimeouts(((ProfileRepositoryImpl) this.repository).getClient(), this.headerInterceptor);
        NetworkErrorHandler.handleNetworkError(this.repository, this, this, false);
        this.setTitle(R.string.medias);
        // getLong returns 0 when the "targetProfileId" extra is missing. The intent must carry
        // extras at all, or getExtras returns null and this line throws.
        this.targetProfileId = this.getIntent().getExtras().getLong("targetProfileId");
        this.adapter = new MediaAdapter(this);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.loadMedia();
    }

    void loadMedia() {
        List<MediaData> result = ((ProfileRepositoryImpl) this.repository).getMedia(this.targetProfileId);
        // A null result leaves the progress bar showing and the grid empty.
        if (result != null) {
            this.showMedia(result);
        }
    }

    void showMedia(List<MediaData> mediaData) {
        this.progressBar.setVisibility(View.GONE);
        this.adapter.setItems(mediaData);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onMessageError(HttpStatusCodeException apiError, final String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 3 columns in landscape, 2 otherwise.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.layoutManager.setSpanCount(3);
        } else {
            this.layoutManager.setSpanCount(2);
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }
}
