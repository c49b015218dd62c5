/*
 * Supplies a RecyclerView with a feed made of zero, one or two header rows followed by one row per
 * stored FeedData entry. getHeaderCount is the offset that getItemCount, getItemViewType,
 * getFeedItem and isFleeberVideo all use, which keeps adapter positions and list indexes in step.
 * getItemViewType picks a view type from the row's position and the entry's feed type id.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the holder to a
 * MessageViewHolders bind method. The list mutators change only the backing lists, so refreshing
 * the view is left to the caller; the nested FeedTypeAdapter fills a spinner with the FeedType
 * values.
 */
package network.amy.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.SuggestedProfile;
import com.fleeber.api.domain.feed.FeedData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;
import network.amy.fragments.FeedFragment;
import network.amy.messages.PublicationLinker;
import network.amy.messages.holders.MessageViewHolders;
import network.amy.rest.ads.data.MapAdJson;
import network.amy.util.helpers.EventTracker;

import unnamed.ActivityPresenter;
import unnamed.AdSource;
import unnamed.FeedType;
import unnamed.IntHolder;
import unnamed.Strings;

/**
 * Rows are addressed by adapter position, and feed entry i sits at position i + getHeaderCount().
 */
public class PublicationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final FeedFragment feedFragment;
    private final ActivityPresenter userPrefs;
    /**
     * Entries are kept in display order; addFeedData appends, so each new batch goes after the
     * existing rows.
     */
    private final List<FeedData> feedData = new ArrayList<FeedData>();
    private final List<SuggestedProfile> suggestedProfiles = new ArrayList<SuggestedProfile>();
    private final boolean showFooter;
    private final BigLoading loadingView;
    private final EventTracker tracker;
    private final PublicationLinker linker;
    private final boolean compact;
    /**
     * Both holders start at -1, a value no real position takes; setScrollPosition overwrites
     * scrollPosition's value in place.
     */
    private final IntHolder feedPosition = new IntHolder(-1);
    private final IntHolder scrollPosition = new IntHolder(-1);
    private boolean hasHeader;
    private AdSource adSource;
    private Long profileId;
    private MapAdJson mapAd;
    /**
     * One pool instance, created with the adapter, is passed to each binding of the suggestions
     * row.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    public PublicationsAdapter(Activity activity, FeedFragment feedFragment, PublicationLinker linker, Long profileId, String feedName, EventTracker tracker, ActivityPresenter userPrefs, BigLoading loadingView, AdSource adSource, boolean hasHeader, boolean compact) {
        this.activity = activity;
        this.profileId = profileId;
        this.linker = linker;
        // The footer flag is fixed at construction as the inverse of compact.
        this.showFooter = !compact;
        this.feedFragment = feedFragment;
        this.tracker = tracker;
        this.userPrefs = userPrefs;
        this.loadingView = loadingView;
        this.hasHeader = hasHeader;
        this.adSource = adSource;
        this.compact = compact;
    }

    /**
     * Converts an adapter position into a feedData index by subtracting the header rows; called
     * for a header position, the index is negative and List.get throws.
     */
    private FeedData getFeedItem(int position) {
        return feedData.get(position - getHeaderCount());
    }

    /**
     * Appends without notifying the RecyclerView; callers trigger the refresh themselves.
     */
    public void addFeedData(List<FeedData> data) {
        feedData.addAll(data);
    }

    public void addSuggestedProfiles(List<SuggestedProfile> profiles) {
        suggestedProfiles.addAll(profiles);
    }

    public void clearFeedData() {
        feedData.clear();
    }

    public MapAdJson getMapAd() {
        return mapAd;
    }

    // Number of rows shown before the first feed item.
    public int getHeaderCount() {
        // Worked values: header and compact gives 1 (sponsored), header without compact gives 2
        // (suggestions, then sponsored), no header with compact gives 0, and neither gives 1
        // (suggestions).
        return hasHeader ? (compact ? 1 : 2) : (compact ? 0 : 1);
    }

    public List<FeedData> getFeedData() {
        return feedData;
    }

    @Override
    public int getItemCount() {
        // An empty feed still reports getHeaderCount() rows, so the header rows render even with
        // no data.
        return feedData.size() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (compact) {
            // Every feed row in compact mode is created as a feed item. The one header row a
            // compact feed has is the sponsored one.
            return position < getHeaderCount() ? VIEW_TYPES.SPONSORED : VIEW_TYPES.TEXT_MESSAGE;
        }
        // In full mode position 0 is the suggestions row whatever hasHeader is.
        if (position == 0) {
            return VIEW_TYPES.SUGGESTIONS;
        }
        // Without hasHeader, position 1 falls through to the first feed entry.
        if (position == 1 && hasHeader) {
            return VIEW_TYPES.SPONSORED;
        }
        // From here the position is a feed row, and the entry's type id picks the layout: for
        // example, id 2 yields NEW_EVENT, and any id other than 999, 2 or 3 falls back to
        // TEXT_MESSAGE.
        if (getFeedItem(position).getFeedTypeId() == 999) {
            return VIEW_TYPES.NEW_ACCOUNT;
        }
        if (getFeedItem(position).getFeedTypeId() == 2) {
            return VIEW_TYPES.NEW_EVENT;
        }
        if (getFeedItem(position).getFeedTypeId() == 3) {
            return VIEW_TYPES.NEW_OPPORTUNITY;
        }

        return VIEW_TYPES.TEXT_MESSAGE;
    }

    public boolean isFleeberVideo(int position) {
        // The index checks come first so the && chain stops before getFeedItem: with 2 header rows
        // and 3 entries, only positions 2 to 4 reach it, and position 0 or 5 returns false. The
        // later checks rule out null media or origin before dereferencing them.
        return (position - getHeaderCount()) <= (feedData.size() - 1) && (position - getHeaderCount()) >= 0 && getFeedItem(position).getMedia() != null &&
                getFeedItem(position).getMedia().isVideo() && getFeedItem(position).getMedia().getOrigin() != null && getFeedItem(position).getMedia().getOrigin().isFleeber();
    }

    /**
     * Returns whether an entry with this main publication id was found; only the first match is
     * removed.
     */
    public boolean removePublication(Long mainPubId) {
        boolean result = false;
        Integer i = null;
        int index = 0;
        for (FeedData feedDatum : feedData) {

            if (feedDatum.getMainPublicationId().equals(mainPubId)) {
                i = index;
                result = true;
                break;
            }
            index++;
        }
        if (i != null) {
            // intValue() makes this call List.remove(int), removing by index; passing the Integer
            // would select remove(Object) and search for an equal element instead.
            feedData.remove(i.intValue());
        }
        return result;
    }

    public void setMapAd(MapAdJson mapAd) {
        this.mapAd = mapAd;
    }

    public void setScrollPosition(int position) {
        this.scrollPosition.value = (position);
    }

    /**
     * On the first entry with this id, sets the gave-note flag and moves the received count one up
     * or down; with no match, nothing changes and the result is false.
     */
    public boolean updateNoteState(Long mainPubId, boolean noteAdded) {
        boolean result = false;
        for (FeedData feedDatum : feedData) {
            if (feedDatum.getMainPublicationId().equals(mainPubId)) {
                feedDatum.setGaveNote(noteAdded);
                if (noteAdded) {
                    feedDatum.setNotesReceived(feedDatum.getNotesReceived() + 1);
                } else {
                    feedDatum.setNotesReceived(feedDatum.getNotesReceived() - 1);
                }
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, and feed-backed holders read their entry through
        // getFeedItem, so the header offset applies to them.
        if (holder instanceof MessageViewHolders.FeedItemViewholder) {
            FeedData messageItem = getFeedItem(position);
            MessageViewHolders.bindFeedItem(linker, tracker, (MessageViewHolders.FeedItemViewholder) holder, messageItem, activity, profileId, position, userPrefs);
        } else if (holder instanceof MessageViewHolders.ImagePreviewViewHolder) {
            // The sponsored binder receives this adapter and the raw position rather than a feed
            // entry.
            MessageViewHolders.bindImagePreview((MessageViewHolders.ImagePreviewViewHolder) holder, activity, userPrefs, adSource, this, position);
        } else if (holder instanceof MessageViewHolders.ProfileMessageViewHolder) {
            MessageViewHolders.bindMediaItem(tracker, (MessageViewHolders.ProfileMessageViewHolder) holder, getFeedItem(position), activity);
        } else if (holder instanceof MessageViewHolders.EventViewHolder) {
            MessageViewHolders.bindEventItem(tracker, (MessageViewHolders.EventViewHolder) holder, getFeedItem(position), activity, linker);
        } else if (holder instanceof MessageViewHolders.OpportunityViewHolder) {
            MessageViewHolders.bindOpportunityItem((MessageViewHolders.OpportunityViewHolder) holder, getFeedItem(position), activity, userPrefs);
        } else if (holder instanceof MessageViewHolders.FeedSpinnerViewHolder) {
            // A new FeedTypeAdapter is built on each bind of the spinner row.
            MessageViewHolders.bindFeedSpinner((MessageViewHolders.FeedSpinnerViewHolder) holder, feedFragment, new FeedTypeAdapter(activity, tracker));
        } else if (holder instanceof MessageViewHolders.SuggestionsViewHolder) {
            // The cast means this row can only be bound when the adapter was created with a
            // BaseActivity.
            MessageViewHolders.bindSuggestions((MessageViewHolders.SuggestionsViewHolder) holder, (BaseActivity) activity, suggestedProfiles, recycledViewPool, tracker);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPES.TEXT_MESSAGE) {
            // attachToRoot is false because RecyclerView attaches holder views itself; the parent
            // is still passed so layout params are generated from it.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_item, parent, false);
            return new MessageViewHolders.FeedItemViewholder(view, linker, loadingView);
        }
        if (viewType == VIEW_TYPES.NEW_ACCOUNT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_new_entity, parent, false);
            return new MessageViewHolders.ProfileMessageViewHolder(view);
        }
        if (viewType == VIEW_TYPES.NEW_EVENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_new_event, parent, false);
            return new MessageViewHolders.EventViewHolder(view);
        }
        if (viewType == VIEW_TYPES.NEW_OPPORTUNITY) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_opportunity, parent, false);
            return new MessageViewHolders.OpportunityViewHolder(view);
        }
        if (viewType == VIEW_TYPES.FEED_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_settings_view_holder, parent, false);
            return new MessageViewHolders.FeedSpinnerViewHolder(view);
        }
        if (viewType == VIEW_TYPES.SPONSORED) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.advertise_card_view_holder, parent, false);
            return new MessageViewHolders.ImagePreviewViewHolder(view);
        }
        if (viewType == VIEW_TYPES.SUGGESTIONS) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.suggested_profiles_view_holder, parent, false);
            return new MessageViewHolders.SuggestionsViewHolder(view);
        }
        // A view type with no matching branch raises an error instead of producing a fallback row.
        throw new RuntimeException(Strings.concat("there is no type that matches the type ", viewType, " + make sure your using types correctly"));
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an entry's id changes whenever rows before it are
        // added or removed.
        return position;
    }

    /**
     * These values are returned by getItemViewType and matched in onCreateViewHolder, so they must
     * stay distinct.
     */
    public interface VIEW_TYPES {
        int FEED_TYPE = 0;
        int TEXT_MESSAGE = 1;
        int SPONSORED = 2;
        int NEW_ACCOUNT = 3;
        int NEW_EVENT = 4;
        int NEW_OPPORTUNITY = 5;
        int SUGGESTIONS = 6;
    }

    /**
     * Spinner adapter over every FeedType value; a position maps to the constant with the same
     * ordinal.
     */
    public class FeedTypeAdapter extends ArrayAdapter {
        private final Context context;
        private final List<FeedType> feedTypes;
        final EventTracker tracker;

        public FeedTypeAdapter(Context context, EventTracker tracker) {
            // Resource id 0 is passed because both view methods inflate their own layout.
            super(context, 0);
            this.context = context;
            // values() returns constants in declaration order, which fixes the spinner's order.
            feedTypes = Arrays.asList(FeedType.values());
            this.tracker = tracker;

        }

        public FeedType getFeedType(int position) {
            return feedTypes.get(position);
        }

        @Override
        public int getCount() {
            // The count and items come from feedTypes, not from ArrayAdapter's own storage, which
            // stays empty.
            return feedTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return feedTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            // Changing the default spinner view
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_image_text, parent, false);
            }
            view = convertView;
            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            TextView textView = (TextView) view.findViewById(R.id.label);

                // The tracker logs a timeline change each time a dropdown row is drawn, naming the
                // type being drawn.
                switch (feedTypes.get(position)) {
                    case RELATED_TO_ME:
                        tracker.logTimelineChange("RELATED_TO_ME");
                        textView.setText(context.getResources().getString(R.string.myTimeline));
                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account_circle_black_24dp));
                        break;
                    case NEARBY:
                        tracker.logTimelineChange("NEARBY");
                        textView.setText(context.getResources().getString(R.string.nearby));
                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_place_black_24dp));

                        break;
                    case WORLDWIDE:
                        tracker.logTimelineChange("WORLDWIDE");
                        textView.setText(context.getResources().getString(R.string.worldTimeline));
                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_public_black_24dp));

                        break;
                }

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;

            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_image_text, parent, false);
            }
            view = convertView;
            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            TextView textView = (TextView) view.findViewById(R.id.label);

            FeedType type = feedTypes.get(position);
            // Same mapping as the dropdown rows; a type with no case would leave a reused row's
            // previous label and icon in place.
            switch (type) {
                case RELATED_TO_ME:
                    tracker.logTimelineChange("RELATED_TO_ME");
                    textView.setText(context.getResources().getString(R.string.myTimeline));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account_circle_black_24dp));
                    break;
                case NEARBY:
                    tracker.logTimelineChange("NEARBY");
                    textView.setText(context.getResources().getString(R.string.nearby));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_place_black_24dp));

                    break;
                case WORLDWIDE:
                    tracker.logTimelineChange("WORLDWIDE");
                    textView.setText(context.getResources().getString(R.string.worldTimeline));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_public_black_24dp));

                    break;
                default:
                    break;
            }


            return view;
        }
    }
}
