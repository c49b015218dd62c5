/*
 * Feeds a RecyclerView with the comments under a publication, one PublicationData per row in list
 * order. Each bind fills a row from scratch: linkified text, relative time, a sender name and
 * avatar that open the sender's profile, an optional media block rebuilt on every bind, and a note
 * toggle whose server call and button update go through PublicationActivity. A long click opens a
 * popup for removing or reporting the comment. The popup and its handler share selectedPosition,
 * saved on long click and read when a menu item is chosen, while highlightPosition makes one row
 * flash when it is bound.
 */
package network.amy.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaOrigin;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.publications.FleeberMessageMediaVO;
import com.fleeber.api.domain.publications.PublicationData;

import java.util.ArrayList;
import java.util.List;

import network.amy.messages.PublicationActivity;
import network.amy.components.player.audio.AudioPlayer_;
import network.amy.components.player.video.VideoPlayerActivity_;
import network.amy.media.ImageViewActivity_;
import network.amy.messages.PublicationLinker;
import network.amy.profiles.BandProfile_;
import network.amy.profiles.CommonProviderProfile_;
import network.amy.profiles.UserMusicianProfile_;
import network.amy.util.helpers.EventTracker;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.ActivityPresenter;
import unnamed.DateFormatter;
import unnamed.Strings;
import unnamed.ProfilePlaceholders;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PopupMenu.OnMenuItemClickListener {

    /**
     * Row order is list order; addPublications and removeItem change it without notifying the
     * RecyclerView, so the caller must do that.
     */
    private final List<PublicationData> publications = new ArrayList<>();
    /**
     * Compared with the signed-in user on long click: the publication's owner may remove any
     * comment under it.
     */
    final Long ownerId;

    final ActivityPresenter session;
    private final EventTracker tracker;
    final PublicationActivity activity;
    private final PublicationLinker messageHelper;
    /**
     * -1 matches no row, since adapter positions start at 0, so nothing flashes until a position
     * is set.
     */
    private int highlightPosition = -1;

    /**
     * Written when a row is long-clicked and read by onMenuItemClick, so a menu action always
     * targets the row last long-clicked.
     */
    private int selectedPosition;

    public CommentsAdapter(PublicationActivity activity,
                           final Long ownerId,
                           final ProfileTypeBase ownerProfileType,
                           final String ownerName,
                           final ActivityPresenter session,
                           final EventTracker tracker,
                           final PublicationLinker messageHelper) {
        this.activity = activity;
        this.ownerId = ownerId;
        this.session = session;
        this.tracker = tracker;
        this.messageHelper = messageHelper;
    }

    /**
     * Appends in the given order; duplicate ids are not filtered.
     */
    public void addPublications(final List<PublicationData> publications) {
        this.publications.addAll(publications);
    }

    public PublicationData getPublication(final int position) {
        return publications.get(position);
    }

    /**
     * Linear scan by id, returning the first match. A missing id yields 0, the same as the first
     * row: with ids 5, 9, 12, asking for 9 gives 1 and asking for 7 gives 0.
     */
    public int indexOfPublication(final long publicationId) {
        int i = 0;
        for (final PublicationData p : publications) {
            if (p.getId().equals(publicationId)) {
                return i;
            }
            i++;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return publications.size();
    }

    /**
     * RecyclerView uses this only when stable ids are enabled; it relies on each comment's id
     * being non-null.
     */
    @Override
    public long getItemId(int position) {
        return publications.get(position).getId();
    }

    public void setHighlightPosition(int position) {
        highlightPosition = position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final PublicationData publication = publications.get(position);
        final PublicationViewHolder viewHolder = (PublicationViewHolder) holder;

        publication.isGaveNote();

        // The message must be non-null; an empty one hides the text view instead of showing a
        // blank line.
        if (publication.getMessage().equals("")) {
            viewHolder.messageContent.setVisibility(View.GONE);
        } else {
            viewHolder.messageContent.setVisibility(View.VISIBLE);
            messageHelper.linkifyText(
                    viewHolder.messageContent,
                    publication.getMessage(),
                    activity,
                    true);
        }

        viewHolder.time.setText(
                DateFormatter.formatRelativeTime(publication.getDataHora(), activity));

        final View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick (View v){
                final Bundle extras = new Bundle();
                final Intent profileIntent;
                // Chooses by enum position, not by getId: ordinal 0 opens UserMusicianProfile_, 19
                // opens BandProfile_, any other opens CommonProviderProfile_. Reordering the
                // ProfileTypeBase constants changes this routing.
                switch (publication.getSenderProfileType().ordinal()) {
                    case 0:
                        profileIntent = new Intent(activity, UserMusicianProfile_.class);
                        break;
                    case 19:
                        profileIntent = new Intent(
                                activity, BandProfile_.class);
                        break;
                    default:
                        profileIntent = new Intent(
                                activity, CommonProviderProfile_.class);
                        break;
                }

                extras.putLong("profileId", publication.getSenderId());
                extras.putInt("profileType", publication.getSenderProfileType().getId());
                profileIntent.putExtras(extras);
                activity.startActivity(profileIntent);
                // Logged after the profile screen is started.
                tracker.logProfileOpened("commentOnPublication");
            }
        };

        if (publication.getSenderName().equals("")) {
            viewHolder.senderName.setText(activity.getResources()
                    .getString(R.string.noProfileName));
            // Cleared because a recycled holder may still carry the listener from another row.
            viewHolder.senderName.setOnClickListener(null);
        } else {
            viewHolder.senderName.setText(publication.getSenderName());
            viewHolder.senderName.setOnClickListener(profileClickListener);
        }

        if (publication.isProfileVerified()) {
            viewHolder.verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.verifiedIcon.setVisibility(View.GONE);
        }

        //Reset profileImage
        viewHolder.profileImage.setImageURI(Uri.EMPTY);
        // The placeholder follows the sender's profile type and shows while the picture loads or
        // when there is none.
        viewHolder.profileImage.getHierarchy()
                .setPlaceholderImage(ProfilePlaceholders.getAvatarPlaceholder(
                        publication.getSenderProfileType()));
        viewHolder.profileImage.setOnClickListener(profileClickListener);
        // A null or empty URL leaves the Uri.EMPTY reset in place, so only the placeholder shows.
        if (publication.getSenderPicUrl() != null &&
                !publication.getSenderPicUrl().equals("")) {
            viewHolder.profileImage.setImageURI(Uri.parse(publication.getSenderPicUrl()));
        }

        //Set the MediaLayout
        final FrameLayout mediaLayout = viewHolder.mediaContainer;
        // Drop the media view of a previously bound item
        mediaLayout.removeAllViews();
        final PublicationActivity activity = CommentsAdapter.this.activity;
        final FleeberMessageMediaVO media = publication.getMedia();
        if (media != null) {

            // A fresh MediaView is built for each bind. Every optional part is hidden first, and
            // the checks below turn on only what this media has.
            final MediaView mediaView = new MediaView(activity);
            mediaView.mediaInfo.setVisibility(View.GONE);
            mediaView.mediaTitle.setVisibility(View.GONE);
            mediaView.mediaContent.setVisibility(View.GONE);
            mediaView.mediaLink.setVisibility(View.GONE);

            if (media.getPicUrl() != null) {
                mediaView.imageContainer.setVisibility(View.VISIBLE);

                // Progressive rendering lets a partly downloaded image draw before it completes.
                final ImageRequest request =
                        ImageRequestBuilder.newBuilderWithSource(Uri.parse(media.getPicUrl()))
                                .setProgressiveRenderingEnabled(true)
                                .build();

                // Animated images play on their own and a failed load can be retried by tapping;
                // setOldController hands over the view's current controller.
                final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .setTapToRetryEnabled(true)
                        .setOldController(mediaView.image.getController())
                        .setControllerListener(new ImageSizeListener(this, mediaView))
                        .build();
                mediaView.image.setController(controller);

            }

            // The link preview is only for non-image posts with a title or content. The title
            // shows only when non-empty, while any non-null content shows, even an empty string.
            // Both are JavaScript-unescaped and then read as HTML.
            if ((media.getTitle() != null || media.getContent() != null) && !media.getImagePost()) {
                mediaView.mediaInfo.setVisibility(View.VISIBLE);
                mediaView.mediaLink.setVisibility(View.VISIBLE);
                mediaView.mediaClick.setVisibility(View.VISIBLE);
                mediaView.mediaLink.setText(media.getMediaUrl());
                if (media.getTitle() != null && !media.getTitle().equals("")) {
                    mediaView.mediaTitle.setVisibility(View.VISIBLE);
                    mediaView.mediaTitle.setText(Html.fromHtml(
                            StringEscapeUtils.unescapeJavaScript(media.getTitle())));
                } else {
                    mediaView.mediaTitle.setVisibility(View.GONE);
                }
                if (media.getContent() != null) {
                    mediaView.mediaContent.setVisibility(View.VISIBLE);
                    mediaView.mediaContent.setText(Html.fromHtml(
                            StringEscapeUtils.unescapeJavaScript(media.getContent())));
                } else {
                    mediaView.mediaContent.setVisibility(View.GONE);
                }
            }
            // Any audio post shows the player, but only media whose origin is the MediaOrigin
            // value tested here is loaded into it; other audio posts show the player without a
            // loaded track.
            if (media.getAudioPost()) {
                mediaView.audioPlayer.setVisibility(View.VISIBLE);
                if(media.getOrigin() != null && media.getOrigin().equals(MediaOrigin.FLEEBER)) {
                    mediaView.audioPlayer.loadAudio(media.getMediaUrl(), media.getLength());
                }
                mediaView.audioPlayer.setOnClickListener(new EmptyClickListener(this));
            } else {
                mediaView.audioPlayer.setOnClickListener(null);
                mediaView.audioPlayer.setVisibility(View.GONE);
            }

            // Hidden by default; only the video branch below shows it.
            mediaView.playVideoIcon.setVisibility(View.GONE);
            Intent link = null;
            // Tap targets in order: an image post opens the image viewer, a video of the tested
            // origin opens the in-app player, and any other media with a URL opens that URL
            // through ACTION_VIEW. With none of these, link stays null.
            if (media.getImagePost()) {
                final Bundle extras = new Bundle();
                extras.putString("imageUrl", media.getPicUrl());
                link = new Intent(activity, ImageViewActivity_.class);
                link.putExtras(extras);
            } else if (media.getVideoPost() && media.getOrigin() != null && media.getOrigin().equals(MediaOrigin.FLEEBER)) {
                link = new Intent(activity, VideoPlayerActivity_.class);
                final Bundle extras = new Bundle();
                extras.putString("mediaUrl", media.getMediaUrl());
                link.putExtras(extras);
                mediaView.mediaLink.setVisibility(View.GONE);
                // An in-app video shows a play icon in place of its URL.
                mediaView.playVideoIcon.setVisibility(View.VISIBLE);
            } else if (media.getMediaUrl() != null) {
                link = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getMediaUrl()));
            }
            final StartActivityClickListener mediaClickListener
                    = new StartActivityClickListener(this, activity, link);

            // The same listener on all three views, so a tap anywhere on the media opens the same
            // target.
            mediaView.mediaClick.setOnClickListener(mediaClickListener);
            mediaView.imageContainer.setOnClickListener(mediaClickListener);
            mediaView.image.setOnClickListener(mediaClickListener);

            // mediaLayout was emptied above, so each row holds at most one MediaView.
            mediaLayout.addView(mediaView);

            mediaLayout.setVisibility(View.VISIBLE);
        } else {
            mediaLayout.setVisibility(View.GONE);
        }

        if(publication.isGaveNote()){
            viewHolder.noteIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_note_beamed_accent_24dp));
            // 255 draws the icon at full opacity when the user has given a note; 100 of 255 dims
            // it otherwise.
            viewHolder.noteIcon.setImageAlpha(255);
            viewHolder.giveNoteLabel.setText(activity.getResources().getString(R.string.takeNote));
        }else{
            viewHolder.noteIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_note_beamed_black_24dp));
            viewHolder.noteIcon.setImageAlpha(100);
            viewHolder.giveNoteLabel.setText(activity.getResources().getString(R.string.giveNote));
        }

        viewHolder.noteAmount.setText(String.valueOf(publication.getNotesReceived()));

        // Captured for the click listener below, which updates this holder's views; binding the
        // holder again replaces the listener.
        final TextView noteAmount = viewHolder.noteAmount;
        final TextView giveNoteLabel = viewHolder.giveNoteLabel;
        final ImageView noteIcon = viewHolder.noteIcon;


        viewHolder.giveNoteLabel
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both calls read isGaveNote() before the flip below: the button gets the new
                        // state, updateNoteState the old one. Moving setGaveNote above would invert it.
                        activity.updateNoteButton(noteAmount, giveNoteLabel, noteIcon, !publication.isGaveNote());

                        activity.updateNoteState(
                                publication.getId(),
                                noteAmount,
                                giveNoteLabel,
                                noteIcon,
                                publication.isGaveNote(),
                                false);

                        // The model is flipped only after both activity calls have read the old
                        // value.
                        publication.setGaveNote(!publication.isGaveNote());

                        // Copies whatever the count label shows now back into the model, so the
                        // model follows the view; label text that is not an integer makes parseInt
                        // throw.
                        publication.setNotesReceived(Integer.parseInt(noteAmount.getText().toString()));
                    }
                });

        // Attach a long click listener to the row
        viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            // Defines the one method for the interface, which is called when the View is long-clicked
            @Override
            public boolean onLongClick(View v) {
                // The popup is anchored to the row and reports the chosen item to onMenuItemClick.
                PopupMenu popup = new PopupMenu(viewHolder.container.getContext(), viewHolder.container);
                popup.inflate(R.menu.menu_publications);
                popup.setOnMenuItemClickListener(CommentsAdapter.this);
                // Remove shows only when the signed-in user sent the comment or owns the
                // publication; report stays as the menu defines it.
                if (session.userId().get().equals(publication.getSenderId())
                        || session.userId().get().equals(ownerId)) {
                    popup.getMenu().findItem(R.id.action_remove_publication).setVisible(true);
                } else {
                    popup.getMenu().findItem(R.id.action_remove_publication).setVisible(false);
                }
                popup.show();
                // This stores the row's position now, not at bind. onMenuItemClick later acts on whatever
                // item is at that index.
                selectedPosition = viewHolder.getAdapterPosition();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        // The flash runs on every bind of that position, since highlightPosition is not reset
        // here. It fades the row from half-alpha primary to transparent over 800 ms; ArgbEvaluator
        // blends each colour channel apart, where plain int interpolation of the packed colour
        // would pass through unrelated colours.
        if(position == highlightPosition){
            final ObjectAnimator colorFade = ObjectAnimator.ofInt(
                    viewHolder.container,
                    "backgroundColor",
                    activity.getResources().getColor(R.color.primaryColorHalfAlpha),
                    activity.getResources().getColor(android.R.color.transparent));
            colorFade.setDuration(800);
            colorFade.setEvaluator(new ArgbEvaluator());
            colorFade.start();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // viewType is ignored: every row uses the same comment layout.
        final View v = Strings.inflate(parent, R.layout.item_publication_comment, parent, false);
        return new PublicationViewHolder(v);
    }

    /**
     * Looks each row view up once, when the holder is created, so binding does not search the
     * layout again.
     */
    private static class PublicationViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;
        public final FrameLayout mediaContainer;
        public final SimpleDraweeView profileImage;
        public final TextView senderName;
        public final TextView time;
        public final TextView messageContent;
        private final ImageView noteIcon;
        public final TextView noteAmount;
        public final TextView giveNoteLabel;
        public final SimpleDraweeView verifiedIcon;

        public PublicationViewHolder(final View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.container);
            mediaContainer = (FrameLayout) itemView.findViewById(R.id.media);
            profileImage = (SimpleDraweeView) itemView.findViewById(R.id.profileImage);
            senderName = (TextView) itemView.findViewById(R.id.profileSenderName);
            time = (TextView) itemView.findViewById(R.id.time);
            messageContent = (TextView) itemView.findViewById(R.id.messageContent);
            noteAmount = (TextView) itemView.findViewById(R.id.noteAmount);
            giveNoteLabel = (TextView) itemView.findViewById(R.id.giveNote);
            verifiedIcon = (SimpleDraweeView) itemView.findViewById(R.id.verified_icon);
            noteIcon = (ImageView) itemView.findViewById(R.id.noteIcon);
        }
    }

    /**
     * Inner view holding one media block; built per bind and dropped when the row's media
     * container is cleared.
     */
    class MediaView extends LinearLayout {
        public final LinearLayout container;
        public final LinearLayout mediaInfo;
        public final TextView mediaTitle;
        public final TextView mediaContent;
        public final TextView mediaLink;
        public final SimpleDraweeView image;
        public final FrameLayout imageContainer;
        public final ImageView playVideoIcon;
        public final LinearLayout mediaClick;
        public final AudioPlayer_ audioPlayer;

        public MediaView(final Context context) {
            super(context);
            // Inflating with this as root adds the layout as children, so the lookups below search
            // this view's own tree.
            LinearLayout.inflate(this.getContext(), R.layout.publication_media, this);
            this.mediaTitle = (TextView) this.findViewById(R.id.mediaTitle);
            this.mediaContent = (TextView) this.findViewById(R.id.mediaContent);
            this.mediaLink = (TextView) this.findViewById(R.id.mediaLink);
            this.image = (SimpleDraweeView) this.findViewById(R.id.image);
            this.imageContainer = (FrameLayout) this.findViewById(R.id.image_container);
            this.playVideoIcon = (ImageView) this.findViewById(R.id.playVideo);
            this.mediaInfo = (LinearLayout) this.findViewById(R.id.media_info);
            this.mediaClick = (LinearLayout) this.findViewById(R.id.mediaClick);
            this.container = (LinearLayout) this.findViewById(R.id.container);
            this.audioPlayer = (AudioPlayer_) this.findViewById(R.id.audioPlayer);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both actions use selectedPosition, so they act on whichever item sits at that index when
        // the menu item is chosen.
        switch (item.getItemId()) {
            case R.id.action_remove_publication:
                activity.showLoading();
                // Removal shows the activity's loading view and passes both the id and the
                // position to messageHelper.
                messageHelper.removePublication(getPublication(selectedPosition).getId(),
                        false, selectedPosition);
                return true;
            case R.id.action_report_publication:
                messageHelper.reportPublication(getPublication(selectedPosition).getId());
                return true;
            default:
                return false;
        }
    }

    /**
     * Later rows shift down by one, so a saved selectedPosition or highlightPosition beyond it now
     * points at the next item.
     */
    public void removeItem(int position){
        publications.remove(position);
    }

}
