/*
 * Backs a RecyclerView that shows one publication followed by its comments. Position 0 is bound as
 * the main publication (view type 0) and every later position as a comment (view type 1). Items
 * live in an internal list that addPublications appends to and removeItem trims; neither method
 * notifies the RecyclerView. Binding fills each holder's views and attaches listeners that open
 * the sender or target profile or hand note toggles to the PublicationActivity. bindMedia adds a
 * fresh MediaLayout for image, link, audio or video content. A long-press on a comment records
 * selectedPosition, which onMenuItemClick later reads to report or remove that publication.
 */
package network.amy.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaOrigin;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.publications.FleeberMessageMediaVO;
import com.fleeber.api.domain.publications.PublicationData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import network.amy.components.player.audio.AudioPlayer_;
import network.amy.components.player.video.VideoPlayerActivity_;
import network.amy.media.ImageViewActivity_;
import network.amy.messages.PublicationActivity;
import network.amy.messages.PublicationLinker;
import network.amy.profiles.BandProfile_;
import network.amy.profiles.CommonProviderProfile_;
import network.amy.profiles.UserMusicianProfile_;
import network.amy.util.helpers.EventTracker;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.DateFormatter;
import unnamed.ProfilePlaceholders;
import unnamed.ActivityPresenter;
import unnamed.Strings;

public class WallPublicationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        PopupMenu.OnMenuItemClickListener {

    /**
     * Index 0 is the main publication and every later index is a comment, which is why the reply
     * count is size minus one.
     */
    private final List<PublicationData> publications;
    /**
     * Together with targetProfileId and targetName, describes the profile the publication was
     * posted to; the target label and its click listener use these.
     */
    final ProfileTypeBase targetProfileType;
    /**
     * Used as the context for media layouts, link handling and display density. activity is used
     * for intents, resources and note updates.
     */
    private final Activity hostActivity;
    private final EventTracker analytics;
    final ActivityPresenter userSession;
    private final PublicationActivity activity;
    final String targetName;
    final Long targetProfileId;
    /**
     * Starts at -1, which no adapter position can equal, so nothing animates until
     * setHighlightPosition is called.
     */
    private int highlightPosition = -1;
    /**
     * Written by a comment's long-press listener and read by onMenuItemClick. It stays 0 until the
     * first long-press.
     */
    private int selectedPosition;

    private final PublicationLinker linker;

    /**
     * The list starts empty and fills only through addPublications.
     */
    public WallPublicationAdapter(PublicationActivity activity, Long targetProfileId, ProfileTypeBase targetProfileType, String targetName, Activity hostActivity, ActivityPresenter userSession, EventTracker tracker, PublicationLinker linker) {
        publications = new ArrayList<>();
        this.activity = activity;
        this.targetProfileType = targetProfileType;
        this.targetName = targetName;
        this.targetProfileId = targetProfileId;
        this.hostActivity = hostActivity;
        this.userSession = userSession;
        analytics = tracker;
        this.linker = linker;
    }

    /**
     * Does nothing but hide the container when media is null. Otherwise it inflates a new
     * MediaLayout, turns on the sections that match the media flags and appends it to the
     * container. Because it appends, callers clear the container first, or layouts from earlier
     * binds would stack.
     */
    private void bindMedia(final FrameLayout container, final Context context, final FleeberMessageMediaVO media) {
        if (media != null) {
            final MediaLayout mediaLayout = new MediaLayout(context);
            // Every optional section starts hidden, so the branches below only have to turn on
            // what applies.
            mediaLayout.mediaInfo.setVisibility(View.GONE);
            mediaLayout.titleView.setVisibility(View.GONE);
            mediaLayout.contentView.setVisibility(View.GONE);
            mediaLayout.linkView.setVisibility(View.GONE);

            // Bind image
            if (media.getPicUrl() != null) {
                mediaLayout.imageContainer.setVisibility(View.VISIBLE);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(media.getPicUrl())).setProgressiveRenderingEnabled(true).build();
                // Reusing the image view's old controller lets Fresco recycle it. The listener
                // sizes the view once the image's real dimensions are known.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).setTapToRetryEnabled(true).setOldController(mediaLayout.imageView.getController()).setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable anim) {
                        // Pixel sizes are divided by density to get dp. For example, 1080x720 px
                        // at density 3 gives 360x240 dp and an aspect ratio of 1.5.
                        float screenDensity = hostActivity.getResources().getDisplayMetrics().density;
                        float imageWidth = imageInfo.getWidth() / screenDensity;
                        float imageHeight = imageInfo.getHeight() / screenDensity;
                        float aspectRatio = imageWidth / imageHeight;
                        float maxDpHeight = 250f;
                        float minDpHeight = 160f;

                        float finalHeight;

                        // The height is clamped to 160..250 dp. For example, 240 dp is kept, 500
                        // dp becomes 250, and 150 dp becomes 160.
                        if (imageHeight > maxDpHeight) {
                            finalHeight = maxDpHeight;
                        } else if (imageHeight < minDpHeight){
                            // Only images shorter than 160 dp switch to FIT_CENTER, so the whole
                            // image stays visible inside the taller box.
                            mediaLayout.imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                            finalHeight = minDpHeight;
                        } else {
                            finalHeight = imageHeight;
                        }

                        // Hands the density, clamped dp height and aspect ratio to a
                        // MediaImageSizeListener registered on the container's view tree observer,
                        // whose callback runs on global layout passes.
                        mediaLayout.container.getViewTreeObserver().addOnGlobalLayoutListener(new MediaImageSizeListener(mediaLayout, screenDensity, finalHeight, aspectRatio));
                    }
                }).build();

                // Setting the controller starts the request; onFinalImageSet runs later, when the
                // final image arrives.
                mediaLayout.imageView.setController(controller);
            }

            // Bind media info
            if (media.getTitle() != null || media.getContent() != null) {
                // Title, content and link appear only for non-image posts that have a title or
                // content. Image posts show just the picture.
                if (!media.getImagePost()) {
                    mediaLayout.mediaInfo.setVisibility(View.VISIBLE);
                    mediaLayout.linkView.setVisibility(View.VISIBLE);
                    mediaLayout.mediaClick.setVisibility(View.VISIBLE);
                    mediaLayout.linkView.setText(media.getMediaUrl());
                    // The title must be non-null and non-empty. Content only has to be non-null to
                    // be shown.
                    if (media.getTitle() != null && !media.getTitle().equals("")) {
                        mediaLayout.titleView.setVisibility(View.VISIBLE);
                        // JavaScript escape sequences are undone before the text is rendered as
                        // HTML.
                        mediaLayout.titleView.setText(Html.fromHtml(StringEscapeUtils.unescapeJavaScript(media.getTitle())));
                    } else {
                        mediaLayout.titleView.setVisibility(View.GONE);
                    }
                    if (media.getContent() != null) {
                        mediaLayout.contentView.setVisibility(View.VISIBLE);
                        mediaLayout.contentView.setText(Html.fromHtml(StringEscapeUtils.unescapeJavaScript(media.getContent())));
                    } else {
                        mediaLayout.contentView.setVisibility(View.GONE);
                    }
                }
            }

            // Audio posts hide the content text even if the branch above showed it. Audio is
            // loaded only for FLEEBER origin; for other origins the player is visible but gets no
            // loadAudio call.
            if (media.getAudioPost()) {
                mediaLayout.contentView.setVisibility(View.GONE);
                mediaLayout.audioPlayer.setVisibility(View.VISIBLE);
                if (media.getOrigin() != null && media.getOrigin().equals(MediaOrigin.FLEEBER)) {
                    mediaLayout.audioPlayer.loadAudio(media.getMediaUrl(), media.getLength());
                }
                mediaLayout.audioPlayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else {
                // Clears any listener, so a layout for non-audio media has no audio click handler
                // set.
                mediaLayout.audioPlayer.setOnClickListener(null);
                mediaLayout.audioPlayer.setVisibility(View.GONE);
            }

            // The play icon is shown only in the FLEEBER video branch below.
            mediaLayout.playVideoIcon.setVisibility(View.GONE);
            Intent intent = null;
            // Order decides the target. An image post opens the image viewer with picUrl; a
            // FLEEBER video opens the player with mediaUrl; any other media with a URL opens an
            // ACTION_VIEW on it; otherwise there is no intent. For example, a video from another
            // origin with a URL opens ACTION_VIEW.
            if (media.getImagePost()) {
                Bundle bundle = new Bundle();
                bundle.putString("imageUrl", media.getPicUrl());
                intent = new Intent(context, ImageViewActivity_.class);
                intent.putExtras(bundle);
            } else if (media.getVideoPost() && media.getOrigin() != null && media.getOrigin().equals(MediaOrigin.FLEEBER)) {
                intent = new Intent(context, VideoPlayerActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putString("mediaUrl", media.getMediaUrl());
                intent.putExtras(bundle);
                mediaLayout.playVideoIcon.setVisibility(View.VISIBLE);
            } else if (media.getMediaUrl() != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(media.getMediaUrl()));
            }

            // A final copy is needed so the anonymous listener can capture it.
            final Intent mediaIntent = intent;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no intent chosen, taps on the media do nothing.
                    if (mediaIntent != null) {
                        context.startActivity(mediaIntent);
                    }
                }
            };
            // One listener is shared by the link area, the image container and the image itself,
            // so tapping any of them opens the same target.
            mediaLayout.mediaClick.setOnClickListener(onClickListener);
            mediaLayout.imageContainer.setOnClickListener(onClickListener);
            mediaLayout.imageView.setOnClickListener(onClickListener);

            // Visibility is set after adding, because the main-publication path hides the
            // container before calling here.
            container.addView(mediaLayout);
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Appends in order. If the list was empty, the first element becomes the main publication. The
     * RecyclerView is not notified here.
     */
    public void addPublications(List<PublicationData> publicationDatas) {
        publications.addAll(publicationDatas);
    }

    @Override
    public int getItemCount() {
        return publications.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the publication id, unboxed to long. RecyclerView uses them only if stable
        // ids are enabled on the adapter.
        return publications.get(position).getId();
    }

    public PublicationData getPublication(int position) {
        return publications.get(position);
    }

    /**
     * Linear scan that returns the first position whose id equals the argument. An unknown id also
     * returns 0, which cannot be told apart from the main publication.
     */
    public int indexOfPublication(long id) {
        int index = 0;
        for (PublicationData publication : publications) {
            if (publication.getId().equals(id)) {
                return index;
            } else {
                index++;
            }
        }
        return 0;
    }

    /**
     * Only stores the value. The fade runs the next time that position is bound, and again on
     * every later bind of it.
     */
    public void setHighlightPosition(int position) {
        highlightPosition = position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder type was chosen by getItemViewType, so position 0 reaches the
        // main-publication branch and the rest reach the comment branch.
        final PublicationData publication = publications.get(position);
        if (holder instanceof CommentHolder) {
            final CommentHolder commentHolder = (CommentHolder) holder;

            // Message
            if (publication.getMessage().equals("")) {
                commentHolder.messageView.setVisibility(View.GONE);
            } else {
                commentHolder.messageView.setVisibility(View.VISIBLE);
                linker.linkifyText(commentHolder.messageView, publication.getMessage(), hostActivity, true);
            }

            // Time
            commentHolder.timeView.setText(DateFormatter.formatRelativeTime(publication.getDataHora(), activity));

            // Sender name and pic
            final View.OnClickListener senderClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    Intent intent;
                    // Profile screen chosen by the profile type's ordinal
                    switch (publication.getSenderProfileType().ordinal()) {
                        case 0:
                            intent = new Intent(activity, UserMusicianProfile_.class);
                            break;
                        case 19:
                            intent = new Intent(activity, BandProfile_.class);
                            break;
                        default:
                            intent = new Intent(activity, CommonProviderProfile_.class);
                            break;
                    }
                    // The extras carry the sender id and the type's getId() value, not the ordinal
                    // used to pick the screen.
                    bundle.putLong("profileId", publication.getSenderId());
                    bundle.putInt("profileType", publication.getSenderProfileType().getId());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    analytics.logProfileOpened("commentOnPublication");
                }
            };

            // With an empty name, a placeholder string is shown and the name's listener is
            // cleared; the picture below still opens the profile.
            if (publication.getSenderName().equals("")) {
                commentHolder.senderNameView.setText(activity.getResources().getString(R.string.noProfileName));
                commentHolder.senderNameView.setOnClickListener(null);
            } else {
                commentHolder.senderNameView.setText(publication.getSenderName());
                commentHolder.senderNameView.setOnClickListener(senderClick);
            }

            commentHolder.verifiedIconView.setVisibility(publication.isProfileVerified() ? View.VISIBLE : View.GONE);
            // Resetting to Uri.EMPTY first keeps a recycled holder from showing the previous
            // sender's picture when this sender has no URL.
            commentHolder.profileImageView.setImageURI(Uri.EMPTY);
            // The placeholder depends on the sender's profile type and shows until a picture
            // loads, or stays when there is none.
            commentHolder.profileImageView.getHierarchy().setPlaceholderImage(ProfilePlaceholders.getAvatarPlaceholder(publication.getSenderProfileType()));
            commentHolder.profileImageView.setOnClickListener(senderClick);
            if (publication.getSenderPicUrl() != null && !publication.getSenderPicUrl().equals("")) {
                commentHolder.profileImageView.setImageURI(Uri.parse(publication.getSenderPicUrl()));
            }

            // Bind media
            commentHolder.mediaContainer.removeAllViews();
            // The container was just emptied, because bindMedia appends a new MediaLayout each
            // time.
            bindMedia(commentHolder.mediaContainer, hostActivity, publication.getMedia());
            // A given note shows the accent icon at full alpha with the takeNote text. Otherwise
            // the black icon is shown at alpha 100 of 255 with the giveNote text.
            if (publication.isGaveNote() ){
                commentHolder.noteIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_note_beamed_accent_24dp));
                commentHolder.noteIconView.setImageAlpha(255);
                commentHolder.giveNoteView.setText(activity.getResources().getString(R.string.takeNote));
            } else {
                commentHolder.noteIconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_note_beamed_black_24dp));
                commentHolder.noteIconView.setImageAlpha(100);
                commentHolder.giveNoteView.setText(activity.getResources().getString(R.string.giveNote));
            }

            commentHolder.noteAmountView.setText(String.valueOf(publication.getNotesReceived()));
            // Final copies are needed so the click listener below can capture these views.
            final TextView noteAmountView = commentHolder.noteAmountView;
            final TextView giveNoteView = commentHolder.giveNoteView;
            final ImageView noteIconView = commentHolder.noteIconView;

            commentHolder.giveNoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button gets the toggled state, updateNoteState the state before the toggle.
                    // Keep this order, since the model still holds the old value here.
                    activity.updateNoteButton(noteAmountView, giveNoteView, noteIconView, !(publication.isGaveNote()));
                    activity.updateNoteState(publication.getId(), noteAmountView, giveNoteView, noteIconView, publication.isGaveNote(), false);
                    publication.setGaveNote(!publication.isGaveNote());
                    // The model takes whatever number the activity has written into noteAmountView
                    // by now. parseInt throws NumberFormatException if that text is not a plain
                    // integer.
                    publication.setNotesReceived(Integer.parseInt(noteAmountView.getText().toString()));
                }
            });

            commentHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    // The popup is anchored to the comment's container, which is also the view
                    // that was long-pressed.
                    PopupMenu popup = new PopupMenu(commentHolder.container.getContext(), commentHolder.container);

                    popup.inflate(R.menu.menu_publications);
                    popup.setOnMenuItemClickListener(WallPublicationAdapter.this);

                    // Remove is visible only when the value from userSession.profileId() equals
                    // either the sender's id or targetProfileId. Report stays as the menu resource
                    // defines it.
                    if (userSession.profileId().get().equals(publication.getSenderId()) || userSession.profileId().get().equals(targetProfileId)) {
                        popup.getMenu().findItem(R.id.action_remove_publication).setVisible(true);
                    } else {
                        popup.getMenu().findItem(R.id.action_remove_publication).setVisible(false);
                    }

                    popup.show();
                    // This position is the one given to the last bind of this holder, not a fresh
                    // adapter position.
                    selectedPosition = position;

                    // Returning false reports the long-press as not consumed, per the
                    // OnLongClickListener contract.
                    return false;
                }
            });

            // Animate bg of the highlighted publication
            if (position == highlightPosition) {
                // The background fades from the half-alpha primary color to transparent over 800
                // ms. ArgbEvaluator interpolates each color channel; plain int interpolation of
                // packed colors would pass through unrelated colors.
                ValueAnimator backgroundColorAnimator = ObjectAnimator.ofInt(commentHolder.container, "backgroundColor", activity.getResources().getColor(R.color.primaryColorHalfAlpha), activity.getResources().getColor(android.R.color.transparent));
                backgroundColorAnimator.setDuration(800);
                backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
                backgroundColorAnimator.start();
            }

        } else if (holder instanceof MainPublicationHolder) {
            final MainPublicationHolder mainHolder = (MainPublicationHolder) holder;
            // These values are captured at bind time for the click listeners below.
            final long publicationId = publication.getId();
            final Long senderId = publication.getSenderId();
            final ProfileTypeBase senderProfileType = publication.getSenderProfileType();
            // The media container is hidden and emptied so that bindMedia alone decides whether it
            // shows again.
            mainHolder.mediaContainer.setVisibility(View.GONE);
            mainHolder.mediaContainer.removeAllViews();

            // Sender name and pic
            final View.OnClickListener senderClick = new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Intent intent;
                    switch (senderProfileType.ordinal()) {
                        case 0:
                            intent = new Intent(activity, UserMusicianProfile_.class);
                            break;
                        case 19:
                            intent = new Intent(activity, BandProfile_.class);
                            break;
                        default:
                            intent = new Intent(activity, CommonProviderProfile_.class);
                            break;
                    }
                    bundle.putLong("profileId", senderId);
                    bundle.putInt("profileType", publication.getSenderProfileType().getId());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    analytics.logProfileOpened("publicationOwner");
                }
            };

            // Target
            final View.OnClickListener targetClick = new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Intent intent;
                    switch (targetProfileType.ordinal()) {
                        case 0:
                            intent = new Intent(activity, UserMusicianProfile_.class);
                            break;
                        case 19:
                            intent = new Intent(activity, BandProfile_.class);
                            break;
                        default:
                            intent = new Intent(activity, CommonProviderProfile_.class);
                            break;
                    }
                    bundle.putLong("profileId", targetProfileId);
                    bundle.putInt("profileType", targetProfileType.getId());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    analytics.logProfileOpened("publicationTarget");
                }
            };

            // The sender listener is attached only when the name is non-empty.
            if (publication.getSenderName().equals("")) {
                mainHolder.senderNameView.setText(activity.getResources().getString(R.string.noProfileName));
            } else {
                mainHolder.senderNameView.setText(publication.getSenderName());
                mainHolder.senderNameView.setOnClickListener(senderClick);
            }

            // The target label is hidden when there is no target name or it matches the sender's
            // name. Otherwise it renders as the toTarget string followed by the name in bold, via
            // HTML.
            if (targetName == null || targetName.equals(publication.getSenderName())) {
                mainHolder.targetNameView.setVisibility(View.GONE);
            } else {
                mainHolder.targetNameView.setText(Html.fromHtml(activity.getResources().getString(R.string.toTarget) + " <b>" + targetName + "</b>"));
                mainHolder.targetNameView.setVisibility(View.VISIBLE);
                mainHolder.targetNameView.setOnClickListener(targetClick);
            }

            // Message
            if (publication.getMessage().equals("")) {
                mainHolder.messageView.setVisibility(View.GONE);
            } else {
                mainHolder.messageView.setVisibility(View.VISIBLE);
                linker.linkifyText(mainHolder.messageView, publication.getMessage(), hostActivity, true);
            }

            // Time
            mainHolder.timeView.setText(DateFormatter.formatRelativeTime(publication.getDataHora(), activity), TextView.BufferType.SPANNABLE);
            // A post is recent when the elapsed whole hours are at most 12. toHours truncates, so
            // 12 h 59 min counts as 12 and gets the clock icon, while 13 h gets the calendar icon.
            // A timestamp in the future gives a negative value and also counts as recent.
            Timestamp date = publication.getDataHora();
            long elapsed = System.currentTimeMillis() - date.getTime();
            boolean isRecent = TimeUnit.MILLISECONDS.toHours(elapsed) <= 12;

            if (isRecent) {
                mainHolder.timeIcon.setImageResource(R.drawable.ic_access_time_black_14dp);
            } else {
                mainHolder.timeIcon.setImageResource(R.drawable.ic_event_black_14dp);
            }
            // Padding is in pixels, since setCompoundDrawablePadding takes pixels.
            mainHolder.timeView.setCompoundDrawablePadding(10);

            // Verified icon
            mainHolder.verifiedIconView.setVisibility(publication.isProfileVerified() ? View.VISIBLE : View.GONE);

            // Same reset as in the comment path, so a recycled holder never keeps an old picture.
            mainHolder.profilePicView.setImageURI(Uri.EMPTY);
            mainHolder.profilePicView.getHierarchy().setPlaceholderImage(ProfilePlaceholders.getAvatarPlaceholder(publication.getSenderProfileType()));
            mainHolder.profilePicView.setOnClickListener(senderClick);
            if (publication.getSenderPicUrl() != null && !publication.getSenderPicUrl().equals("")) {
                mainHolder.profilePicView.setImageURI(Uri.parse(publication.getSenderPicUrl()));
            }

            // Bind media
            bindMedia(mainHolder.mediaContainer, hostActivity, publication.getMedia());

            // Footer (notes, comments)
            if (publication.getNotesReceived() == 1) {
                mainHolder.notesView.setText(activity.getResources().getString(R.string.note, publication.getNotesReceived()));
            } else {
                mainHolder.notesView.setText(activity.getResources().getString(R.string.notes, publication.getNotesReceived()));
            }
            // The holder keeps its own copy, which the notesCard listener flips. Each bind reloads
            // it from the publication.
            mainHolder.gaveNote = publication.isGaveNote();
            if (mainHolder.gaveNote) {
                mainHolder.notesView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note_beamed_accent_24dp, 0, 0, 0);
                // Index 0 is the left drawable set on the line above. Its alpha marks the state:
                // 255 when a note was given, 100 when not.
                mainHolder.notesView.getCompoundDrawables()[0].setAlpha(255);
            } else {
                mainHolder.notesView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note_beamed_black_24dp, 0, 0, 0);
                mainHolder.notesView.getCompoundDrawables()[0].setAlpha(100);
            }

            // Every item after position 0 is a comment. For example, 4 items give 3 replies and
            // the plural text, while a lone main publication gives 0 and the count is hidden.
            int replies = publications.size() - 1;
            if (replies > 0) {
                mainHolder.commentsCard.setVisibility(View.VISIBLE);
                mainHolder.commentsCountView.setVisibility(View.VISIBLE);
                if (replies == 1) {
                    mainHolder.commentsCountView.setText(activity.getResources().getString(R.string.comment, replies));
                } else {
                    mainHolder.commentsCountView.setText(activity.getResources().getString(R.string.comments, replies));
                }
            } else {
                mainHolder.commentsCountView.setVisibility(View.GONE);
            }

            mainHolder.statsView.setVisibility(View.VISIBLE);

            // Set onClicks
            mainHolder.commentsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.scrollToEnd();
                }
            });

            mainHolder.notesCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // updateNoteButton gets the new state, but updateNoteState gets the pre-toggle
                    // value with true. The comment path passes the pre-toggle value with false. Keep
                    // each pairing when changing either side.
                    activity.updateNoteButton(mainHolder.notesView, null, null, !mainHolder.gaveNote);
                    activity.updateNoteState(publicationId, mainHolder.notesView, null, null, mainHolder.gaveNote, true);
                    // Flipped only after both activity calls, which need the pre-toggle value.
                    mainHolder.gaveNote = !mainHolder.gaveNote;
                }
            });

            // Animate bg of the highlighted publication
            if (position == highlightPosition) {
                ValueAnimator backgroundColorAnimator = ObjectAnimator.ofInt(mainHolder.containerView, "backgroundColor", activity.getResources().getColor(R.color.primaryColorHalfAlpha), activity.getResources().getColor(android.R.color.transparent));
                backgroundColorAnimator.setDuration(800);
                backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
                backgroundColorAnimator.start();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View v = Strings.inflate(parent, R.layout.item_publication_comment, parent, false);
            holder = new CommentHolder(v);
        } else if (viewType == 0) {
            View v = Strings.inflate(parent, R.layout.item_main_publication_comment, parent, false);
            holder = new MainPublicationHolder(v);
        } else {
            throw new RuntimeException(Strings.concat("there is no type that matches the type ",
                    viewType, " + make sure your using types correctly"));
        }
        return holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_report_publication:
                activity.linker.reportPublication(getPublication(selectedPosition).getId());
                return true;

            case R.id.action_remove_publication:
                activity.showLoading();
                activity.linker.removePublication(getPublication(selectedPosition).getId(), false, selectedPosition);
                return true;
        }
        return false;
    }

    /**
     * Removes from the list only, without notifying. Removing index 0 would make the next comment
     * the main publication on its next bind.
     */
    public void removeItem(int position) {
        publications.remove(position);
    }

    @Override
    public int getItemViewType(int position) {
        boolean isMainPublication = position == 0;
        return isMainPublication ? 0 : 1;
    }

    //
    // INTERNAL CLASSES
    //

    private static class CommentHolder extends RecyclerView.ViewHolder {
        /**
         * Receives long-presses and carries the highlight fade for a comment row.
         */
        private final LinearLayout container;
        private final ImageView noteIconView;
        public final FrameLayout mediaContainer;
        public final SimpleDraweeView profileImageView;
        public final TextView senderNameView;
        public final TextView timeView;
        public final TextView messageView;
        public final TextView noteAmountView;
        public final TextView giveNoteView;
        public final SimpleDraweeView verifiedIconView;
        /**
         * Looks up each view once from the item_publication_comment layout, so binds reuse the
         * references.
         */
        public CommentHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            mediaContainer = v.findViewById(R.id.media);
            profileImageView = v.findViewById(R.id.profileImage);
            senderNameView = v.findViewById(R.id.profileSenderName);
            timeView = v.findViewById(R.id.time);
            messageView = v.findViewById(R.id.messageContent);
            noteAmountView = v.findViewById(R.id.noteAmount);
            giveNoteView = v.findViewById(R.id.giveNote);
            verifiedIconView = v.findViewById(R.id.verified_icon);
            noteIconView = v.findViewById(R.id.noteIcon);
        }
    }

    /**
     * Holds views looked up once from item_main_publication_comment. The bind code reads and
     * writes them on every rebind.
     */
    private static class MainPublicationHolder extends RecyclerView.ViewHolder {
        public final LinearLayout containerView;
        public final TextView senderNameView;
        public final TextView targetNameView;
        public final TextView messageView;
        public final TextView timeView;
        public final TextView commentsCountView;
        public final ImageView timeIcon;
        public final SimpleDraweeView profilePicView;
        public final SimpleDraweeView verifiedIconView;
        public final TextView notesView;
        public final FrameLayout mediaContainer;
        public final LinearLayout statsView;
        public final CardView notesCard;
        public final CardView commentsCard;
        /**
         * The only mutable field: the holder's view of whether a note was given, which the
         * notesCard listener toggles.
         */
        public boolean gaveNote;

        public MainPublicationHolder(View v) {
            super(v);
            senderNameView = v.findViewById(R.id.profileSenderName);
            targetNameView = v.findViewById(R.id.targetProfileName);
            messageView = v.findViewById(R.id.messageContent);
            timeView = v.findViewById(R.id.time);
            timeIcon = v.findViewById(R.id.time_icon);
            commentsCountView = v.findViewById(R.id.commentsSize);
            notesView = v.findViewById(R.id.notes);
            profilePicView = v.findViewById(R.id.profilePic);
            verifiedIconView = v.findViewById(R.id.verified_icon);
            containerView = v.findViewById(R.id.container);
            statsView = v.findViewById(R.id.stats);
            mediaContainer = v.findViewById(R.id.media);
            notesCard = v.findViewById(R.id.notes_card);
            commentsCard = v.findViewById(R.id.comments_card);
        }
    }

    /**
     * A non-static inner class created fresh for each bindMedia call. Its sections start however
     * the publication_media layout defines them until bindMedia sets them.
     */
    class MediaLayout extends LinearLayout {
        public final TextView linkView;
        public final TextView titleView;
        public final TextView contentView;
        public final SimpleDraweeView imageView;
        public final LinearLayout container;
        public final LinearLayout mediaInfo;
        public final LinearLayout mediaClick;
        public final ImageView playVideoIcon;
        public final AudioPlayer_ audioPlayer;
        public final FrameLayout imageContainer;

        public MediaLayout(Context context) {
            super(context);
            // Inflating with this as root attaches the layout as children, so the findViewById
            // calls below find its views.
            inflate(getContext(), R.layout.publication_media, this);
            titleView = findViewById(R.id.mediaTitle);
            contentView = findViewById(R.id.mediaContent);
            linkView = findViewById(R.id.mediaLink);
            imageView = findViewById(R.id.image);
            imageContainer = findViewById(R.id.image_container);
            playVideoIcon = findViewById(R.id.playVideo);
            mediaInfo = findViewById(R.id.media_info);
            mediaClick = findViewById(R.id.mediaClick);
            container = findViewById(R.id.container);
            audioPlayer = findViewById(R.id.audioPlayer);
        }
    }

}
