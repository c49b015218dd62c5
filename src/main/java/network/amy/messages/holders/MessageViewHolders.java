/*
 * Binds feed entries of several kinds (posts with media, events, new-profile notices,
 * opportunities, profile suggestions, a feed-type spinner and an ad image) onto recycled
 * RecyclerView holders. The nested holder classes only look up their child views once; the static
 * bind methods then fill those views from a FeedData or other source each time a holder is reused.
 * Because a holder keeps the visibility, listeners and child views left by its previous item,
 * every bind method first resets what it may later change. bindProfileHeader, bindFooter and
 * applyCardLayout are shared helpers, so the header, note/comment footer and card margins look the
 * same across item kinds.
 */
package network.amy.messages.holders;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fleeber.R;
import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.SuggestedProfile;
import com.fleeber.api.domain.TalentJson;
import com.fleeber.api.domain.enumx.MediaOrigin;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.enumx.TalentGroup;
import com.fleeber.api.domain.event.EventType;
import com.fleeber.api.domain.feed.EventFeedData;
import com.fleeber.api.domain.feed.FeedData;
import com.fleeber.api.domain.feed.NewMusicianData;
import com.fleeber.api.domain.feed.OpportunityData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import network.amy.messages.PublicationActivity_;
import network.amy.adapters.PublicationsAdapter;
import network.amy.adapters.SuggestedProfilesAdapter;
import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;
import network.amy.components.player.audio.AudioPlayer;
import network.amy.components.player.audio.AudioPlayer_;
import network.amy.components.player.video.VideoPlayerActivity_;
import network.amy.components.player.video.VideoPlayerSimpleComponent;
import network.amy.components.player.video.VideoPlayerSimpleComponent_;
import network.amy.fragments.FeedFragment;
import network.amy.media.ImageViewActivity_;
import network.amy.messages.PublicationLinker;
import network.amy.profiles.ProfileRelationManager;
import network.amy.util.helpers.EventTracker;
import network.amy.util.helpers.ImageHelper;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.ActivityPresenter;
import unnamed.AdSource;
import unnamed.DateFormatter;
import unnamed.NameFormatter;
import unnamed.ProfilePlaceholders;

/**
 * Only a namespace: it holds the holder classes and stateless static bind helpers, and keeps no
 * state of its own.
 */
public class MessageViewHolders {

  /**
   * Holder for a general post that can carry text, a picture, a link preview, an audio player or a
   * video; it also handles the remove/report popup menu for that post.
   */
  public static class FeedItemViewholder extends MessageViewHolders.BaseFeedViewHolder implements
      PopupMenu.OnMenuItemClickListener {

    public static final int VIEW_TYPE = 0;

    public final FrameLayout audioPlayerContainer;

    public final FrameLayout videoMedia;

    public final TextView mediaTitle;

    public final LinearLayout mediaClick;

    public final TextView mediaLink;

    public final TextView mediaContent;

    public final TextView messageContent;

    public final TextView time;

    public final SimpleDraweeView verifiedIcon;

    public final TextView profileName;

    public final SimpleDraweeView profileImage;

    public final FrameLayout imageContainer;

    public final SimpleDraweeView image;

    public final ImageView playVideo;

    public final FrameLayout mediaInfo;

    /**
     * Supplied by the adapter and used only by the menu handler, which needs them after the bind
     * call has returned.
     */
    private final PublicationLinker feedActions;
    private final BigLoading loading;
    /**
     * Set by bindFeedItem on each bind, so the menu acts on whichever post the recycled holder
     * shows now.
     */
    public Long mainPublicationId;

    /**
     * Position passed to bindFeedItem, handed on to removePublication so the caller can tell which
     * row to drop.
     */
    public int adapterPosition;

    /* Constructor which reads the properties of every item  */
    public FeedItemViewholder(View itemView, PublicationLinker feedActions, BigLoading loading) {
      // The inflated layout must contain each of these ids, because the bind methods use the
      // fields without null checks.
      super(itemView);
      this.feedActions = feedActions;
      this.loading = loading;
      imageContainer = itemView.findViewById(R.id.image_container);
      profileName = itemView.findViewById(R.id.profileName);
      mediaClick = itemView.findViewById(R.id.mediaClick);
      messageContent = itemView.findViewById(R.id.messageContent);
      time = itemView.findViewById(R.id.time);
      mediaInfo = itemView.findViewById(R.id.media_info);
      mediaTitle = itemView.findViewById(R.id.mediaTitle);
      mediaLink = itemView.findViewById(R.id.mediaLink);
      mediaContent = itemView.findViewById(R.id.mediaContent);
      profileImage = itemView.findViewById(R.id.profileImage);
      verifiedIcon = itemView.findViewById(R.id.verified_icon);
      image = itemView.findViewById(R.id.image);
      playVideo = itemView.findViewById(R.id.playVideo);
      videoMedia = itemView.findViewById(R.id.video_media);
      audioPlayerContainer = itemView.findViewById(R.id.audioPlayerContainer);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
      // Relies on bindFeedItem having run first, since both actions read mainPublicationId and
      // removal also reads adapterPosition.
      switch (item.getItemId()) {
        case R.id.action_remove_publication:
          // The loading overlay is shown before the remove request starts; the code here never
          // hides it again, so whatever handles the request's result has to do that.
          loading.setVisibility(View.VISIBLE);
          feedActions.removePublication(mainPublicationId, true, adapterPosition);
          return true;
        case R.id.action_report_publication:
          feedActions.reportPublication(mainPublicationId);
          return true;
        // Returning false lets other handlers process menu ids this holder does not know.
        default:
          return false;
      }
    }
  }

  /**
   * Holder for an event item: the host's header, a centred description, an optional cover image
   * and a row of overlapping attendee avatars.
   */
  public static class EventViewHolder extends MessageViewHolders.BaseFeedViewHolder {

    public static final int VIEW_TYPE = 0;

    public final TextView content;

    public final LinearLayout goingProfiles;

    public final LinearLayout goingContainer;

    public final TextView goingPlus;

    public final TextView profileName;

    public final SimpleDraweeView image;

    public final ImageView eventIcon;

    public final SimpleDraweeView verifiedIcon;

    public final SimpleDraweeView profileImage;

    public TextView time;

    public EventViewHolder(View itemView) {
      super(itemView);
      goingContainer = itemView.findViewById(R.id.going_container);
      goingProfiles = itemView.findViewById(R.id.going_profiles);
      content = itemView.findViewById(R.id.content);
      time = itemView.findViewById(R.id.time);
      profileImage = itemView.findViewById(R.id.profileImage);
      image = itemView.findViewById(R.id.image);
      eventIcon = itemView.findViewById(R.id.eventIcon);
      profileName = itemView.findViewById(R.id.profileName);
      goingPlus = itemView.findViewById(R.id.going_plus);
      verifiedIcon = itemView.findViewById(R.id.verified_icon);
    }
  }

  /**
   * Views common to every card-style feed item, which lets bindFooter and applyCardLayout work on
   * any subclass.
   */
  public abstract static class BaseFeedViewHolder extends RecyclerView.ViewHolder {

    public final LinearLayout postContainer;

    public final TextView comments;

    public final LinearLayout commentsContainer;

    public final TextView notes;

    public final LinearLayout notesContainer;

    public final LinearLayout feedItemContainer;

    public final LinearLayout footerSection;

    public final CardView cardContainer;

    /**
     * Subclass constructors run this first, so the footer and card views exist before their own
     * lookups.
     */
    public BaseFeedViewHolder(View itemView) {
      super(itemView);
      postContainer = itemView.findViewById(R.id.post_container);
      notesContainer = itemView.findViewById(R.id.notesContainer);
      commentsContainer = itemView.findViewById(R.id.commentsContainer);
      feedItemContainer = itemView.findViewById(R.id.feed_item_container);
      comments = itemView.findViewById(R.id.comments);
      notes = itemView.findViewById(R.id.notes);
      footerSection = itemView.findViewById(R.id.footerSection);
      cardContainer = itemView.findViewById(R.id.cardContainer);
    }
  }

  /**
   * Holder for a new-profile notice: one image, a text line and a row of small icons filled in by
   * bindMediaItem.
   */
  public static class ProfileMessageViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE = 0;

    public final LinearLayout postContainer;

    public final TextView messageContent;

    public final TextView time;

    public final SimpleDraweeView profileImage;

    public final LinearLayout extraInfoIcons;

    public final CardView cardContainer;

    public ProfileMessageViewHolder(View itemView) {
      super(itemView);
      extraInfoIcons = itemView.findViewById(R.id.extra_info_icons);
      postContainer = itemView.findViewById(R.id.post_container);
      messageContent = itemView.findViewById(R.id.messageContent);
      time = itemView.findViewById(R.id.time);
      profileImage = itemView.findViewById(R.id.profileImage);
      cardContainer = itemView.findViewById(R.id.cardContainer);
    }
  }

  /**
   * Holder for an opportunity item, showing the owner's image, the viewer's image and a talent
   * icon beside the prompt text.
   */
  public static class OpportunityViewHolder extends MessageViewHolders.BaseFeedViewHolder {

    public static final int VIEW_TYPE = 0;

    public final SimpleDraweeView profileImage;

    public final TextView content;

    public final SimpleDraweeView bandImage;

    public final TextView time;

    public final SimpleDraweeView talentIcon;

    public OpportunityViewHolder(View itemView) {
      super(itemView);
      content = itemView.findViewById(R.id.content);
      time = itemView.findViewById(R.id.time);
      profileImage = itemView.findViewById(R.id.profileImage);
      bandImage = itemView.findViewById(R.id.band_image);
      talentIcon = itemView.findViewById(R.id.talent_icon);
    }
  }

  /**
   * Holder for a horizontal list of suggested profiles nested inside the feed.
   */
  public static class SuggestionsViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE = 0;

    public final RecyclerView recyclerView;

    public final LinearLayout container;

    public final TextView suggestText;

    /**
     * First visible position in the nested list; it lives on the holder so a rebind can scroll
     * back to where the user left off.
     */
    public int scrollPosition = 0;

    public SuggestionsViewHolder(View itemView) {
      super(itemView);
      recyclerView = itemView.findViewById(R.id.recyclerView);
      container = itemView.findViewById(R.id.container);
      suggestText = itemView.findViewById(R.id.suggestText);
    }
  }

  /**
   * Holder for the spinner that switches the feed type.
   */
  public static class FeedSpinnerViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE = 0;
    public final AppCompatSpinner feedSpinner;
    public final LinearLayout container;
    /**
     * Set by a touch and cleared once a selection is handled, telling user choices apart from
     * selections the code makes itself.
     */
    public boolean userTouched = false;

    public FeedSpinnerViewHolder(View itemView) {
      super(itemView);
      feedSpinner = itemView.findViewById(R.id.feedSpinner);
      container = itemView.findViewById(R.id.container);
    }
  }

  /**
   * Holder for an ad image that stays collapsed to zero height until an ad is available.
   */
  public static class ImagePreviewViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE = 0;

    public final LinearLayout container;

    public final SimpleDraweeView image;

    public final CardView cardContainer;

    public final LinearLayout imageContainer;

    public final View close;

    public ImagePreviewViewHolder(View itemView) {
      super(itemView);
      container = itemView.findViewById(R.id.container);
      image = itemView.findViewById(R.id.image);
      cardContainer = itemView.findViewById(R.id.cardContainer);
      imageContainer = itemView.findViewById(R.id.imageContainer);
      close = itemView.findViewById(R.id.close);
    }
  }

  /**
   * Fills an event holder. The additional info must be an EventFeedData, and its going list is
   * used whenever the going amount is above zero. The footer is bound last through bindFooter,
   * which this method shares with bindFeedItem.
   */
  public static void bindEventItem(final EventTracker eventTracker,
      MessageViewHolders.EventViewHolder holder,
      final FeedData feedData,
      final Context context,
      final PublicationLinker feedActions) {

    // Density converts dp sizes to pixels below; for example, at density 2 the 30dp avatars become
    // 60px.
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    float scaleFactor = displayMetrics.density;

    applyCardLayout(holder.cardContainer, context);

    String commentText;
    String profileName;
    feedData.isGaveNote();
    feedData.isCommented();

    // Hiding both sections first clears what a recycled holder showed for its previous event.
    holder.content.setVisibility(View.GONE);
    holder.goingContainer.setVisibility(View.GONE);
    holder.time.setText(DateFormatter.formatRelativeTime(feedData.getTimestamp(), context));
    final Profile profile = feedData.getOwnerProfile();
    // The header helper resets the name colour to the primary colour, so white is applied after it
    // to stand out on the image background.
    bindProfileHeader(profile, context, holder.profileName, holder.profileImage, holder.verifiedIcon, eventTracker);
    holder.profileName.setTextColor(context.getResources().getColor(android.R.color.white));

    // One listener instance serves both the card and the image, so either tap opens the same
    // event.
    EventFeedData additionalInfo = (EventFeedData) feedData.getAdditionalInfo();
    EventClickListener eventClickListener = new EventClickListener(context, additionalInfo);
    holder.feedItemContainer.setOnClickListener(eventClickListener);
    holder.image.setOnClickListener(eventClickListener);

    holder.content.setVisibility(View.VISIBLE);
    int resType;
    // Maps the enum's ordinal to a label: ordinal 1 gives the rehearsal string, 2 gig, 3 jam, and
    // any other ordinal the generic string.
    switch (EventType.findById(additionalInfo.getEventTypeId()).ordinal()) {
      case 1:
        resType = R.string.rehearsal;
        break;
      case 2:
        resType = R.string.gig;
        break;
      case 3:
        resType = R.string.jam;
        break;
      default:
        resType = R.string.generic;
    }
    // A removed host (null profile) is shown under the no-name string instead of failing.
    profileName = profile == null ? context.getString(R.string.noProfileName) : profile.getName();
    String eventName = additionalInfo.getName();
    String eventTypeName = context.getString(resType);
    // The formatted sentence is wrapped in a centring div before Html.fromHtml parses it, so the
    // markup goes around the whole text.
    commentText = new StringBuilder(context.getString(R.string.is_hosting_a, profileName, eventTypeName,
        eventName)).insert(0, "<div style=\"text-align:center\">").append("</div>").toString();

    holder.content.setText(Html.fromHtml(commentText));
    // A picture is shown only when both the media and its picture URL are present;
    // setOldController lets Fresco reuse the controller the recycled view already holds.
    if (feedData.getMedia() != null && feedData.getMedia().getPicUrl() != null) {
      holder.image.setVisibility(View.VISIBLE);
      holder.eventIcon.setVisibility(View.VISIBLE);
      ImageRequest imageRequest = ImageRequestBuilder
          .newBuilderWithSource(Uri.parse(feedData.getMedia().getPicUrl()))
          .setProgressiveRenderingEnabled(true)
          .build();
      AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
          .setImageRequest(imageRequest)
          .setAutoPlayAnimations(true)
          .setOldController(holder.image.getController())
          .build();
      holder.image.setController(controller);
      holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
    } else {
      holder.image
          .setImageURI(Uri.parse("https://static.example/images/event_background.jpg"));
      holder.eventIcon.setVisibility(View.GONE);
    }
    // Old avatars are removed on every bind, because avatars are added as new child views and
    // would otherwise build up across reuses.
    holder.goingContainer.setVisibility(View.GONE);
    holder.goingProfiles.removeAllViews();
    if (additionalInfo.getGoingAmount() > 0) {
      holder.goingContainer.setVisibility(View.VISIBLE);
      holder.goingPlus.setVisibility(View.GONE);
      int index = 0;
      // Each avatar is a 30dp circle with a light-grey background and a user placeholder until the
      // avatar loads.
      for (Profile p : additionalInfo.getGoing()) {
        SimpleDraweeView goingAvatar = new SimpleDraweeView(context);
        int w = Math.round(30 * scaleFactor);
        int h = w;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
        // Every avatar after the first gets a negative left margin of 10dp, so the circles
        // overlap; at density 2 that is -20px.
        if (index != 0) {
          layoutParams.setMargins(Math.round(-10 * scaleFactor), 0, 0, 0);
        }
        index++;
        goingAvatar.setLayoutParams(layoutParams);
        GenericDraweeHierarchy genericDraweeHierarchy = GenericDraweeHierarchyBuilder
            .newInstance(context.getResources())
            .setBackground(new ColorDrawable(context.getResources().getColor(R.color.lightGray)))
            .setPlaceholderImage(R.drawable.ic_user_white,
                ScalingUtils.ScaleType.CENTER_INSIDE)
            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setRoundingParams(RoundingParams.asCircle())
            .build();
        goingAvatar.setHierarchy(genericDraweeHierarchy);
        goingAvatar.setImageURI(p.getAvatar());
        holder.goingProfiles.addView(goingAvatar);
      }
      // The plus label shows the attendees that have no avatar in the list; for example, an amount
      // of 12 with 5 profiles listed shows "+7".
      if (additionalInfo.getGoingAmount() != additionalInfo.getGoing().size()) {
        holder.goingPlus.setVisibility(View.VISIBLE);
        holder.goingPlus
            .setText(String.format("+%s", additionalInfo.getGoingAmount() - additionalInfo.getGoing().size()));
      }
    }

    // Comment and note counts and their tap handlers come from the shared footer helper.
    bindFooter(context, holder, feedData, feedActions, eventTracker, scaleFactor);
  }

  /**
   * Fills a general post holder. Every optional section is hidden and every click listener cleared
   * first, and only then enabled again from this item's data, because recycled holders keep state.
   * It records the publication id and position for the popup menu, picks what a tap on the media
   * opens, and adds long-click handling only while the owner profile exists.
   */
  public static void bindFeedItem(PublicationLinker feedActions, EventTracker eventTracker, FeedItemViewholder holder,
      FeedData feedData, Context context, Long profileId,
      int position, ActivityPresenter userPrefs) {

    applyCardLayout(holder.cardContainer, context);

    // On every newInstance inflated we "reset" the layout clearing the containers
    holder.messageContent.setVisibility(View.GONE);
    holder.mediaTitle.setVisibility(View.GONE);
    holder.mediaClick.setVisibility(View.GONE);
    holder.mediaLink.setVisibility(View.GONE);
    holder.mediaContent.setVisibility(View.GONE);
    holder.mediaInfo.setVisibility(View.GONE);
    holder.videoMedia.setVisibility(View.GONE);
    holder.audioPlayerContainer.setVisibility(View.GONE);
    holder.imageContainer.setVisibility(View.GONE);
    // Reset click listeners
    holder.feedItemContainer.setOnClickListener(null);
    holder.messageContent.setOnClickListener(null);
    holder.image.setOnClickListener(null);
    holder.imageContainer.setOnClickListener(null);
    holder.mediaInfo.setOnClickListener(null);
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    float scaleFactor = displayMetrics.density;

    // base layout
    holder.time.setText(DateFormatter.formatRelativeTime(feedData.getTimestamp(), context));
    holder.footerSection.setVisibility(View.VISIBLE);
    // These two fields are read later by onMenuItemClick, not during this bind.
    holder.mainPublicationId = feedData.getMainPublicationId();
    holder.adapterPosition = position;

    // Only items with a wall publication get a tap target for the whole card and show their text.
    if (feedData.getWallPublicationId() != null) {
      WallClickListener wallClickListener = new WallClickListener(feedData, profileId, context, holder);
      holder.feedItemContainer.setOnClickListener(wallClickListener);
      // getContent() must be non-null here, since equals is called on it directly.
      if (!feedData.getContent().equals("")) {
        holder.messageContent.setVisibility(View.VISIBLE);
        feedActions.linkifyText(holder.messageContent, feedData.getContent(), context, false);
        holder.messageContent.setOnClickListener(wallClickListener);
      }
    }

    // Content entity
    String picUrl = "";
    // Kept empty unless the media carries a picture.
    final Profile ownerProfile = feedData.getOwnerProfile();
    bindProfileHeader(ownerProfile, context, holder.profileName, holder.profileImage, holder.verifiedIcon,
        eventTracker);

    // The container's margin is reset to zero so that a holder previously used for a picture post
    // does not keep the negative offset.
    LinearLayout.LayoutParams postContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    postContainerParams.setMargins(0, 0, 0, 0);
    holder.postContainer.setLayoutParams(postContainerParams);
    // Media
    if (feedData.getMedia() != null) {
      // A picture turns the profile name white and lifts the post container 40dp over the image,
      // for example -120px at density 3.
      if (feedData.getMedia().getPicUrl() != null) { //has picture
        picUrl = feedData.getMedia().getPicUrl();
        holder.imageContainer.setVisibility(View.VISIBLE);
        holder.profileName.setTextColor(context.getResources().getColor(android.R.color.white));
        // Margin
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, (int) (-40 * context.getResources().getDisplayMetrics().density), 0, 0);
        holder.postContainer.setLayoutParams(param);
        // Progressive rendering lets the image show at lower quality while it loads; the old
        // controller is passed so Fresco can reuse it.
        ImageRequest imageRequest = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(picUrl))
            .setProgressiveRenderingEnabled(true)
            .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequest)
            .setAutoPlayAnimations(true)
            .setOldController(holder.image.getController())
            .build();
        holder.image.setController(controller);
        holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
      }
      // LINKS
      if ((feedData.getMedia().getTitle() != null
          || feedData.getMedia().getContent() != null)
          && !feedData.getMedia().isImage()) {
        // Link previews show only for non-image media with a title or content; each of the two
        // text views is shown only if its string is non-empty.
        holder.mediaLink.setVisibility(View.VISIBLE);
        holder.mediaClick.setVisibility(View.VISIBLE);
        holder.mediaLink.setText(feedData.getMedia().getMediaUrl());
        // The title and content are unescaped from JavaScript-style escapes and then parsed as
        // HTML before display.
        if (feedData.getMedia().getTitle() != null
            && !feedData.getMedia().getTitle().equals("")) {
          holder.mediaInfo.setVisibility(View.VISIBLE);
          holder.mediaTitle.setVisibility(View.VISIBLE);
          holder.mediaTitle
              .setText(Html.fromHtml(StringEscapeUtils.unescapeJavaScript(feedData.getMedia().getTitle())));
        } else {
          holder.mediaTitle.setVisibility(View.GONE);
        }
        if (feedData.getMedia().getContent() != null
            && !feedData.getMedia().getContent().equals("")) {
          holder.mediaInfo.setVisibility(View.VISIBLE);
          holder.mediaContent.setVisibility(View.VISIBLE);
          holder.mediaContent
              .setText(Html.fromHtml(StringEscapeUtils.unescapeJavaScript(feedData.getMedia().getContent())));
        } else {
          holder.mediaContent.setVisibility(View.GONE);
        }
      }
      // Music
      if (feedData.getMedia().isAudio()) {
        // Audio takes precedence over video, since the video branch is an else-if.
        AudioPlayer_ audioPlayer;
        // A player already in the container is reused when its first child is an AudioPlayer;
        // otherwise the container is emptied and a new player is added, so it never holds two
        // players.
        if (holder.audioPlayerContainer.getChildAt(0) != null &&
            holder.audioPlayerContainer.getChildAt(0) instanceof AudioPlayer) {
          audioPlayer = (AudioPlayer_) holder.audioPlayerContainer.getChildAt(0);
        } else {
          holder.audioPlayerContainer.removeAllViews();
          audioPlayer = new AudioPlayer_(context);
          // Called directly because the view is built in code rather than inflated, and Android
          // calls onFinishInflate only after inflation.
          audioPlayer.onFinishInflate();
          holder.audioPlayerContainer.addView(audioPlayer);
        }
        audioPlayer.setPosition(position);
        // The player always gets its position and is shown, but audio is loaded only when the
        // origin matches the one constant compared here; a null origin skips loading.
        if (feedData.getMedia().getOrigin() != null && feedData.getMedia().getOrigin().equals(MediaOrigin.FLEEBER)) {
          audioPlayer.loadAudio(feedData.getMedia().getMediaUrl(), feedData.getMedia().getLength());
        }
        audioPlayer.setOnClickListener(new AudioClickListener());
        holder.audioPlayerContainer.setVisibility(View.VISIBLE);
      } else if (feedData.getMedia().isVideo() && feedData.getMedia().getOrigin() != null) {
        // Video with a known origin hides the link preview and fits the picture whole instead of
        // cropping it.
        holder.mediaInfo.setVisibility(View.GONE);
        holder.mediaLink.setVisibility(View.GONE);
        holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // Videos
        if (feedData.getMedia().getOrigin().equals(MediaOrigin.FLEEBER)) {
          // The inline player is used only for the origin compared here and is reused in the same
          // way as the audio player.
          VideoPlayerSimpleComponent_ videoPlayerComponent;
          if (holder.videoMedia.getChildAt(0) != null &&
              holder.videoMedia.getChildAt(0) instanceof VideoPlayerSimpleComponent) {
            videoPlayerComponent = (VideoPlayerSimpleComponent_) holder.videoMedia.getChildAt(0);
          } else {
            holder.videoMedia.removeAllViews();
            videoPlayerComponent = new VideoPlayerSimpleComponent_(context);
            videoPlayerComponent.onFinishInflate();
            holder.videoMedia.addView(videoPlayerComponent);
          }
          videoPlayerComponent
              .loadVideo(feedData.getMedia().getMediaUrl(), feedData.getMedia().getPicUrl());
          videoPlayerComponent.setPosition(position);
          videoPlayerComponent.setOnClickListener(new EmptyClickListener());
          holder.videoMedia.setVisibility(View.VISIBLE);
        }
      }
      // The play overlay starts hidden on each bind and is shown again only by the video branches
      // below.
      Intent intent = null;
      holder.playVideo.setVisibility(View.GONE);
      // Image media opens the image viewer with the picture URL under the "imageUrl" key.
      if (feedData.getMedia().isImage()) {
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", feedData.getMedia().getPicUrl());
        intent = new Intent(context, ImageViewActivity_.class);
        intent.putExtras(bundle);
      } else if (feedData.getMedia().isVideo() && feedData.getMedia().getOrigin() != null &&
          !feedData.getMedia().getOrigin().equals(MediaOrigin.FLEEBER)) {
        // Video from another non-null origin opens the app's video player with its media URL under
        // "mediaUrl" and shows the play overlay.
        intent = new Intent(context, VideoPlayerActivity_.class);
        Bundle bundle = new Bundle();
        bundle.putString("mediaUrl", feedData.getMedia().getMediaUrl());
        intent.putExtras(bundle);
        holder.playVideo.setVisibility(View.VISIBLE);
      } else if (feedData.getMedia().getMediaUrl() != null) {
        // Any other media with a URL opens it with a generic view intent; a video here, whose
        // origin is null or differs from the constant, also gets the play overlay. With no URL the
        // intent stays null.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(feedData.getMedia().getMediaUrl()));
        if (feedData.getMedia().isVideo() && (feedData.getMedia().getOrigin() == null || !feedData
            .getMedia().getOrigin().equals(MediaOrigin.FLEEBER))) {
          holder.playVideo.setVisibility(View.VISIBLE);
        }
      }

      // One listener serves the link area, image container and image, so all three open the same
      // target.
      IntentClickListener intentClickListener = new IntentClickListener(intent, context);
      holder.mediaClick.setOnClickListener(intentClickListener);
      holder.imageContainer.setOnClickListener(intentClickListener);
      holder.image.setOnClickListener(intentClickListener);
    }
    // Editable entity
    bindFooter(context, holder, feedData, feedActions, eventTracker, scaleFactor);

    // Listeners
    FeedItemLongClickListener longClickListener = new FeedItemLongClickListener(holder, userPrefs, feedData);
    // If owner profile is not removed
    if (feedData.getOwnerProfile() != null) {
      holder.feedItemContainer.setOnLongClickListener(longClickListener);
      holder.messageContent.setOnLongClickListener(longClickListener);
      holder.imageContainer.setOnLongClickListener(longClickListener);
      holder.image.setOnLongClickListener(longClickListener);
    } else {
      // With the owner removed, the long-click listeners left from a previous bind are cleared, so
      // the popup menu cannot open for this item.
      holder.feedItemContainer.setOnLongClickListener(null);
      holder.messageContent.setOnLongClickListener(null);
      holder.imageContainer.setOnLongClickListener(null);
      holder.image.setOnLongClickListener(null);
    }
  }

  /**
   * Binds the comment and note counts and their icons, then attaches the tap handlers; used by
   * both the event and the general post binds.
   */
  private static void bindFooter(final Context context, final BaseFeedViewHolder holder,
      final FeedData feedData, final PublicationLinker feedActions, final EventTracker eventTracker,
      float scaleFactor) {
    // COMMENTS
    holder.comments.setText(String.valueOf(feedData.getCommentsSize()));
    // The icon padding is 10dp converted to pixels through the scale factor passed in.
    holder.comments
        .setCompoundDrawablePadding(Math.round(10 * scaleFactor));
    // Filled accent icons at full opacity mark items the viewer has commented on; other items get
    // a black icon at alpha 100 out of 255.
    if (feedData.isCommented()) {
      holder.comments
          .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_bubble_super_accent_24dp, 0, 0, 0);
      holder.comments.getCompoundDrawables()[0].setAlpha(255);
    } else {
      holder.comments
          .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_bubble_black_24dp, 0, 0, 0);
      holder.comments.getCompoundDrawables()[0].setAlpha(100);
    }
    // NOTES
    holder.notes.setText(String.valueOf(feedData.getNotesReceived()));
    holder.notes
        .setCompoundDrawablePadding(Math.round(10 * scaleFactor));
    // Same accent or black icon choice as for comments, keyed on whether the viewer gave a note.
    if (feedData.isGaveNote()) {
      holder.notes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note_beamed_accent_24dp, 0, 0,
          0);
      holder.notes.getCompoundDrawables()[0].setAlpha(255);
    } else {
      holder.notes
          .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note_beamed_black_24dp, 0, 0, 0);
      holder.notes.getCompoundDrawables()[0].setAlpha(100);
    }

    // The click flips the note state locally and through feedActions, then keeps feedData's count
    // in step so a later rebind shows the same number.
    holder.notesContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean isNoteGiven = feedData.isGaveNote();
        TextView notesView = holder.notes;
        Long pubId = feedData.getMainPublicationId();
        // The new state is computed once and used for tracking, the view update and the server
        // toggle, so all three agree.
        boolean newNoteState = !isNoteGiven;
        eventTracker.logMessageNoteAction(newNoteState, false);
        feedActions.setNoteState(notesView, newNoteState);
        feedActions.toggleNote(pubId, notesView, newNoteState);
        feedData.setGaveNote(!feedData.isGaveNote());
        if (!feedData.isGaveNote()) {
          // The count comes from parsing the notes view's text, which must hold a plain integer or
          // parseInt throws; for example, text "7" becomes 8 after giving a note and 6 after
          // taking it back.
          feedData.setNotesReceived(Integer.parseInt(holder.notes.getText().toString()) - 1);
        } else {
          feedData.setNotesReceived(Integer.parseInt(holder.notes.getText().toString()) + 1);
        }
      }
    });

    holder.commentsContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An item without a wall publication, such as an event, has no comments screen to open.
        if (feedData.getWallPublicationId() == null) {
          return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("wallPubId", feedData.getWallPublicationId());
        // A removed owner (null) sends neither.
        if (feedData.getOwnerProfile() != null) {
          bundle.putString("senderName", feedData.getOwnerProfile().getName());
          bundle.putString("senderImage", feedData.getOwnerProfile().getAvatar());
        }
        Intent intent = new Intent(context, PublicationActivity_.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
      }
    });
  }

  /**
   * Connects the feed-type spinner to the fragment. Only selections that follow a touch change the
   * feed type.
   */
  public static void bindFeedSpinner(final FeedSpinnerViewHolder holder, final FeedFragment fragment,
      final PublicationsAdapter.FeedTypeAdapter adapter) {
    holder.feedSpinner.setAdapter(adapter);
    // Passing false selects the fragment's current type without animation; the listener may still
    // fire for it, but userTouched is false then, so it is ignored.
    holder.feedSpinner.setSelection(fragment.getFeedType().ordinal(), false);
    // Returning false leaves the touch to the spinner so it still opens; the touch only sets the
    // flag.
    holder.feedSpinner.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        holder.userTouched = true;
        return false;
      }
    });
    holder.feedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The flag is cleared after use, so the next programmatic selection is ignored again.
        if (holder.userTouched) {
          fragment.setFeedType(adapter.getFeedType(pos));
          holder.userTouched = false;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  /**
   * Binds the ad slot. With no ad cached on the adapter it collapses the slot and loads one in the
   * background; with an ad it shows the image 120dp tall and makes it tappable.
   */
  public static void bindImagePreview(ImagePreviewViewHolder holder, Context context, ActivityPresenter userPrefs,
      AdSource adSource, final PublicationsAdapter adapter, int position) {
    applyCardLayout(holder.cardContainer, context);
    // The height is set to zero before the check so a recycled holder starts collapsed.
    holder.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    // The load runs on AsyncTask's shared executor; the adapter, position and presenter are handed
    // to the runnable, which is expected to store the result.
    if (adapter.getMapAd() == null) {
      holder.image.setVisibility(View.GONE);
      AsyncTask.execute(new AdLoadRunnable(adSource, userPrefs, adapter, position));
    } else {
      Resources r = context.getResources();
      // 120dp becomes pixels here, for example 300px at density 2.5.
      float px = 120 * (r.getDisplayMetrics().density);
      holder.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(px)));
      holder.image.setVisibility(View.VISIBLE);
      holder.image.setImageURI(Uri.parse(adapter.getMapAd().getImage()));
      holder.imageContainer.setOnClickListener(new PublicationLinkClickListener(adapter, context));
    }
  }

  /**
   * Shows the nested suggestion list when there is at least one profile and collapses it to zero
   * height otherwise. Its views come from the shared pool passed in, and the holder's saved scroll
   * position is restored on each bind.
   */
  public static void bindSuggestions(MessageViewHolders.SuggestionsViewHolder holder, BaseActivity context,
      List<SuggestedProfile> suggestedProfiles, RecyclerView.RecycledViewPool viewPool, EventTracker eventTracker) {
    if (suggestedProfiles.size() > 0) {
      holder.container.setVisibility(View.VISIBLE);
      holder.recyclerView.setVisibility(View.VISIBLE);
      holder.suggestText.setVisibility(View.VISIBLE);
      // A new adapter is created on each bind from the list passed in.
      RecyclerView.Adapter suggestionsAdapter = new SuggestedProfilesAdapter(suggestedProfiles, context, eventTracker);
      holder.recyclerView.setAdapter(suggestionsAdapter);
      final LinearLayoutManager layoutManager =
          new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
      holder.recyclerView.setLayoutManager(layoutManager);
      holder.recyclerView.setHasFixedSize(true);
      // The shared pool lets several suggestion rows reuse the same item views.
      holder.recyclerView.setRecycledViewPool(viewPool);
      // Each scroll stores the first visible position on the holder, which outlives the bind and
      // is read back below.
      holder.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          holder.scrollPosition = layoutManager.findFirstVisibleItemPosition();
        }
      });
      // Restores the earlier scroll after the new adapter and layout manager are set, so a rebound
      // row does not jump back to the start.
      holder.recyclerView.scrollToPosition(holder.scrollPosition);
      holder.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT));
    } else {
      // The height is set to zero as well as GONE, so the empty row takes no space.
      holder.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
      holder.container.setVisibility(View.GONE);
      holder.suggestText.setVisibility(View.GONE);
      holder.recyclerView.setVisibility(View.GONE);
    }
  }

  /**
   * Fills a new-profile notice. The owner profile must be non-null, since its type id drives the
   * text choice. Every tap target opens the owner's profile through one shared listener.
   */
  public static void bindMediaItem(EventTracker eventTracker, MessageViewHolders.ProfileMessageViewHolder holder,
      FeedData feedData, final Context context) {

    applyCardLayout(holder.cardContainer, context);

    holder.time.setText(DateFormatter.formatRelativeTime(feedData.getTimestamp(), context));

    OwnerProfileClickListener ownerProfileClickListener = new OwnerProfileClickListener(context,
        feedData, eventTracker);
    holder.cardContainer.setOnClickListener(ownerProfileClickListener);
    holder.postContainer.setOnClickListener(ownerProfileClickListener);
    holder.messageContent.setOnClickListener(ownerProfileClickListener);
    holder.profileImage.setVisibility(View.VISIBLE);
    holder.profileImage.setOnClickListener(ownerProfileClickListener);

    // This image shows the media URL, not the owner's avatar.
    holder.profileImage.setImageURI(Uri.parse(feedData.getMedia().getMediaUrl()));
    holder.messageContent.setVisibility(View.VISIBLE);
    // Icons from a previous bind are removed and the row hidden; only case 0 shows it again.
    holder.extraInfoIcons.removeAllViews();
    holder.extraInfoIcons.setVisibility(View.GONE);
    // Type id 0 builds a talents-and-styles sentence, 10 uses the band sentence with the name, and
    // every other id uses a sentence naming the type's label.
    switch (feedData.getOwnerProfile().getProfileTypeId()) {
      case 0:
        // Only the first space-separated word of the name is formatted and HTML-encoded before it
        // goes into the HTML string; the name must be non-null.
        String name = feedData.getOwnerProfile().getName();
        String formattedName = TextUtils.htmlEncode(
            NameFormatter.formatName(name.split(" ")[0], Locale.getDefault()));
        List<String> genres = new ArrayList<>();
        // A set, so several talents from the same instrument group yield a single icon.
        Set<TalentGroup> talentGroups = new HashSet<>();
        for (TalentJson talentJson : ((NewMusicianData) feedData.getAdditionalInfo()).getTalents()) {
          genres.add(talentJson.getName());
          talentGroups.add(talentJson.getInstrumentType());
        }
        // Styles are appended after talent names, so talents come first in the list.
        genres.addAll(((NewMusicianData) feedData.getAdditionalInfo()).getStyles());
        if (genres.size() > 4) {
          genres = genres.subList(0, 3);
        }
        // The resource string is filled with the encoded name and the genres joined by commas,
        // then parsed as HTML.
        holder.messageContent.setText(Html.fromHtml(
            String.format(context.getResources().getString(R.string.newMusicianTimeline), formattedName,
                TextUtils.join(", ", genres))));
        float densityFactor = context.getResources().getDisplayMetrics().density;
        // Icons are 22dp squares with 3dp side margins, for example 66px and 9px at density 3.
        int size = Math.round(22 * densityFactor);
        int margin = Math.round(3 * densityFactor);
        // One circular icon per group, showing the group's instrument icon as its placeholder.
        for (TalentGroup talentGroup : talentGroups) {
          holder.extraInfoIcons.setVisibility(View.VISIBLE);
          SimpleDraweeView instrumentIcon = new SimpleDraweeView(context);
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
          layoutParams.setMargins(margin, 0, margin, 0);
          instrumentIcon.setLayoutParams(layoutParams);
          instrumentIcon.getHierarchy().setBackgroundImage(new ColorDrawable(context.getResources().getColor(R.color.lightGray)));
          instrumentIcon.getHierarchy().setRoundingParams(new RoundingParams().setRoundAsCircle(true));
          instrumentIcon.getHierarchy()
              .setPlaceholderImage(ImageHelper.instrumentTypeIcon(talentGroup), ScalingUtils.ScaleType.CENTER_INSIDE);
          holder.extraInfoIcons.addView(instrumentIcon);
        }
        break;
      case 10:
        holder.messageContent.setText(Html.fromHtml(context.getResources()
            .getString(R.string.newBandTimeline, feedData.getOwnerProfile().getName())));
        break;
      // ProfileTypeBase.findById turns the id into a type whose label resource names the profile
      // kind in the sentence.
      default:
        holder.messageContent.setText(Html.fromHtml(context.getResources()
            .getString(R.string.newProviderTimeline, context.getResources().getString(ProfilePlaceholders
                    .getTypeNameRes(ProfileTypeBase.findById(feedData.getOwnerProfile().getProfileTypeId()))),
                feedData.getOwnerProfile().getName())));
    }
  }

  /**
   * Fills an opportunity item. The additional info must be an OpportunityData whose talent is
   * non-null, and the owner profile must be non-null.
   */
  public static void bindOpportunityItem(MessageViewHolders.OpportunityViewHolder holder, FeedData feedData,
      final Context context, ActivityPresenter userPrefs) {

    applyCardLayout(holder.cardContainer, context);

    holder.time.setText(DateFormatter.formatRelativeTime(feedData.getTimestamp(), context));

    OpportunityData opportunityData = (OpportunityData) feedData.getAdditionalInfo();
    final OpportunityClickListener opportunityClickListener = new OpportunityClickListener(context,
        feedData);
    // The owner's avatar goes in the larger image.
    holder.bandImage.setImageURI(feedData.getOwnerProfile().getAvatar());
    // The viewer's own image comes from the presenter's value and sits next to the owner's avatar.
    holder.profileImage.setImageURI(userPrefs.profilePicture().get());
    holder.content.setVisibility(View.VISIBLE);
    // The "position for" string, built from owner name and talent name, is nested inside the "why
    // don't you apply" string.
    holder.content.setText(context.getResources().getString(R.string.why_dont_you_apply,
        context.getString(R.string.position_for, feedData.getOwnerProfile().getName(),
            opportunityData.getTalent().getName())));
    // The talent icon uses the instrument-type drawable as its placeholder, so it shows without
    // any network load.
    holder.talentIcon.getHierarchy()
        .setPlaceholderImage(ImageHelper.instrumentTypeIcon(opportunityData.getTalent().getInstrumentType()),
            ScalingUtils.ScaleType.CENTER_INSIDE);

    // All six views share one listener, so any tap opens the same opportunity.
    holder.cardContainer.setOnClickListener(opportunityClickListener);
    holder.feedItemContainer.setOnClickListener(opportunityClickListener);
    holder.content.setOnClickListener(opportunityClickListener);
    holder.bandImage.setOnClickListener(opportunityClickListener);
    holder.profileImage.setOnClickListener(opportunityClickListener);
    holder.talentIcon.setOnClickListener(opportunityClickListener);
  }

  /**
   * Sets the name, avatar, verified badge and profile-opening taps for an item's owner. It resets
   * colour, badge and image first so a recycled header starts blank, then either shows the no-name
   * placeholder or binds the real profile.
   */
  private static void bindProfileHeader(Profile ownerProfile, Context context, TextView profileName,
      SimpleDraweeView profileImage, SimpleDraweeView verifiedIcon, EventTracker eventTracker) {

    profileName.setTextColor(context.getResources().getColor(R.color.primaryColor));
    verifiedIcon.setVisibility(View.GONE);
    profileImage.setImageURI(Uri.EMPTY);

    // A null profile or an empty name gets the no-name text, no click targets and the
    // musician-type placeholder; a non-null profile's name must itself be non-null.
    if (ownerProfile == null || ownerProfile.getName().equals("")) {
      profileName.setText(context.getResources().getString(R.string.noProfileName));
      profileName.setOnClickListener(null);
      profileImage.setOnClickListener(null);
      profileImage.getHierarchy().setPlaceholderImage(ProfilePlaceholders
          .getAvatarPlaceholder(ProfileTypeBase.USER_MUSICIAN));
    } else {
      // Opening a profile passes the image view along with the type, id and avatar, and logs the
      // "timelineSender" source.
      View.OnClickListener clickProfile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Long profileId = ownerProfile.getId();
          ProfileRelationManager
              .openProfile(context, ownerProfile.getProfileTypeId(), profileId, profileImage,
                  ownerProfile.getAvatar());
          eventTracker.logProfileOpened("timelineSender");
        }
      };
      profileImage.setOnClickListener(clickProfile);
      profileName.setText(ownerProfile.getName());
      profileName.setOnClickListener(clickProfile);
      // The placeholder follows the owner's profile type, so it shows before, or instead of, the
      // avatar.
      profileImage.getHierarchy()
          .setPlaceholderImage(ProfilePlaceholders
              .getAvatarPlaceholder(ProfileTypeBase.findById(ownerProfile.getProfileTypeId())));

      verifiedIcon.setVisibility(ownerProfile.isVerified() ? View.VISIBLE : View.GONE);
      // The avatar loads only when it is non-empty; otherwise the image stays at Uri.EMPTY from
      // the reset and shows the placeholder.
      if (ownerProfile.getAvatar() != null && !ownerProfile.getAvatar().equals("")) {
        profileImage.setImageURI(Uri.parse(ownerProfile.getAvatar()));
      }
    }
  }

  /**
   * Sizes the card for the screen width; it is called at the start of each card bind so recycled
   * cards follow the current screen.
   */
  private static void applyCardLayout(CardView cardContainer, Context context) {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    // Width in dp; for example, 1080px at density 3 is 360dp and takes the narrow branch.
    float dpWidth = dm.widthPixels / dm.density;
    cardContainer.setUseCompatPadding(true);
    // On screens wider than 450dp the card has no margins and a 2dp corner radius.
    if (dpWidth > 450) {
      LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      cardParams.gravity = Gravity.CENTER_HORIZONTAL;
      cardParams.setMargins(0, 0, 0, 0);
      cardContainer.setLayoutParams(cardParams);
      cardContainer.setRadius(2 * dm.density);
    } else {
      LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      cardParams.gravity = Gravity.CENTER_HORIZONTAL;
      // On narrow screens each side margin is -4dp (for example -12px at density 3), making the
      // card wider than its parent, and the radius is 0 so the corners stay square.
      float marginDps = -2 * dm.density * 2;
      cardParams.setMargins(Math.round(marginDps), 0, Math.round(marginDps), 0);
      cardContainer.setLayoutParams(cardParams);
      cardContainer.setRadius(0);
    }
  }
}
