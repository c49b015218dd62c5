/*
 * Lists a band's open positions, with an optional header row at index zero that shifts every
 * position row down by one. setPositions swaps the list and refreshes through ThreadRunner, while
 * the header and action flags only take effect on the next bind. Each position row gets an
 * OpenPositionClickListener and a RemovePositionClickListener, both built with this adapter.
 * Errors reported to onMessageError appear as a long toast.
 */
package network.amy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.profiles.band.OpenPositionBasicData;

import java.util.ArrayList;
import java.util.List;

import network.amy.util.helpers.EventTracker;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import unnamed.ThreadRunner;

/**
 * The rows of a band's open positions: the talent wanted, which opens the position, and for the
 * band's managers a button that removes it. A header row, when set, names the list.
 */
public class PositionAdapter extends RecyclerView.Adapter<PositionAdapter.PositionHolder>
        implements NetworkErrorHandler.MessageErrorListener {

    Context context;
    RestClientErrorHandling repository;
    EventTracker analytics;
    HeaderInterceptor headerInterceptor;
    private List<OpenPositionBasicData> positions = new ArrayList<>();
    private boolean hasHeader;
    private boolean showActions;

    /**
     * The positions load on a worker thread; the rows change on the main thread, where the list
     * lays them out.
     */
    public void setPositions(final List<OpenPositionBasicData> positions) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // The swap and notifyDataSetChanged run in the same Runnable, so the new count is
                // announced as soon as the list changes.
                PositionAdapter.this.positions = positions;
                notifyDataSetChanged();
            }
        }, 0L);
    }

    /**
     * Changes the row count and the index mapping but refreshes nothing; set it before the list is
     * shown or before setPositions.
     */
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    @Override
    public PositionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PositionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_position, parent, false));
    }

    @Override
    public void onBindViewHolder(PositionHolder holder, int position) {
        // The header row clears its click listener and hides the button because a recycled holder
        // may still carry those of a position row.
        if (hasHeader && position == 0) {
            holder.talentName.setText(R.string.open_positions);
            holder.removeButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        // With a header, adapter index 3 reads positions.get(2); without one it reads
        // positions.get(3).
        OpenPositionBasicData data = positions.get(hasHeader ? position - 1 : position);
        holder.talentName.setText(data.getTalentName());
        holder.itemView.setOnClickListener(new OpenPositionClickListener(this, data));
        // The remove listener is set even when the button is hidden; showActions only decides
        // visibility.
        holder.removeButton.setVisibility(showActions ? View.VISIBLE : View.GONE);
        holder.removeButton.setOnClickListener(new RemovePositionClickListener(this, data));
    }

    @Override
    public int getItemCount() {
        // Example: three positions and a header give 4 rows; an empty list with a header still
        // gives the header row.
        return positions.size() + (hasHeader ? 1 : 0);
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    static class PositionHolder extends RecyclerView.ViewHolder {
        final TextView talentName;
        final View removeButton;

        PositionHolder(View view) {
            super(view);
            talentName = view.findViewById(R.id.talentName);
            removeButton = view.findViewById(R.id.removeButton);
        }
    }
}
