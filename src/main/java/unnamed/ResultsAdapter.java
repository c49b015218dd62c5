/*
 * Keeps a list of search results that the caller fills with addResults and empties with
 * clearResults, and shows each as a card inflated from item_search_result. On every bind the
 * binder gets the result, the holder's thirteen views and the adapter itself as the follow
 * listener, so a follow change it reports comes back to onFollowChanged and redraws every card on
 * the UI thread. Neither addResults nor clearResults notifies the view, so the grid shows a change
 * only after a notify call.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.search.ResultObject;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import network.amy.profiles.FollowListener;

/**
 * The search results as a grid of cards, each bound by the card binder with its message and
 * follow buttons; a follow that changes redraws the cards.
 */
public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultHolder> implements FollowListener {

    /**
     * Used both as the binder's activity and to post redraws onto the UI thread.
     */
    private final Activity activity;
    private final FragmentManager fragmentManager;
    private final SearchResultCardBinder binder;
    /**
     * The adapter's own list; positions passed to onBindViewHolder index into it.
     */
    private final List<ResultObject> results = new ArrayList<>();

    public ResultsAdapter(Activity activity, FragmentManager fragmentManager, SearchResultCardBinder binder) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.binder = binder;
    }

    /**
     * Appends in the given order and keeps duplicates; earlier results stay at their positions.
     */
    public void addResults(List<ResultObject> newResults) {
        results.addAll(newResults);
    }

    public void clearResults() {
        results.clear();
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Attach is false because the RecyclerView adds the view to the parent itself.
        return new ResultHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        // The views go in the binder's fixed argument order, and passing this makes the adapter
        // the listener for follows made from a card.
        binder.bind(false, this, activity, fragmentManager, results.get(position), holder.name, holder.extras,
                holder.distance, holder.cover, holder.avatar, holder.header, holder.verified, holder.messageButton,
                holder.followButton, holder.cardView, holder.detailsLayout, holder.typeImage, holder.detailTags);
    }

    @Override
    public void onFollowChanged(boolean isFollowing) {
        // Posted through the activity so notifyDataSetChanged runs on the UI thread whatever
        // thread reports the change; every card is redrawn, whichever follow changed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Looks each view up once when the holder is created, so later binds reuse the references.
     */
    static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView extras;
        final TextView distance;
        final SimpleDraweeView cover;
        final SimpleDraweeView avatar;
        final SimpleDraweeView header;
        final SimpleDraweeView verified;
        final FloatingActionButton messageButton;
        final FloatingActionButton followButton;
        final LinearLayout cardView;
        final LinearLayout detailsLayout;
        final ImageView typeImage;
        final FlexboxLayout detailTags;

        ResultHolder(View view) {
            super(view);
            name = view.findViewById(R.id.result_name);
            extras = view.findViewById(R.id.result_extra);
            distance = view.findViewById(R.id.distance);
            cover = view.findViewById(R.id.result_cover);
            avatar = view.findViewById(R.id.result_image);
            header = view.findViewById(R.id.result_image_circle);
            verified = view.findViewById(R.id.verified_icon);
            messageButton = view.findViewById(R.id.message_button);
            followButton = view.findViewById(R.id.follow_button);
            cardView = view.findViewById(R.id.result_container);
            detailsLayout = view.findViewById(R.id.distance_container);
            typeImage = view.findViewById(R.id.result_type_icon);
            detailTags = view.findViewById(R.id.flexbox);
        }
    }
}
