/*
 * Fills one search-result card from a ResultObject. It first resets the card's views, then picks
 * icons and placeholders from the result's index type and its related profile type. A branch then
 * fills the card for a profile, band-position, product or event result, and finally the distance
 * from the stored user location is shown. initialize must run before bind, because bind reads the
 * density, unit choice, login dialog and user location that initialize sets. The click handlers
 * created in bind capture the result and the views, and all of them share one login dialog and one
 * last-click timestamp.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.InstrumentJson;
import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.search.IndexType;
import com.fleeber.api.domain.search.ResultObject;
import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;

import network.amy.activities.band.BandPositionActivity_;
import network.amy.activities.events.EventActivity_;
import network.amy.common.ui_items.DefaultLoginDialog;
import network.amy.common.ui_items.LoginDialogBase;
import network.amy.db.provider.DBContentProvider;
import network.amy.messages.PublicationLinker;
import network.amy.profiles.BandProfile_;
import network.amy.profiles.CommonProviderProfile_;
import network.amy.profiles.FollowListener;
import network.amy.profiles.ProfileRelationManager;
import network.amy.profiles.UserMusicianProfile_;
import network.amy.react.products.ProductViewActivity_;
import network.amy.util.helpers.EventTracker;
import network.amy.util.helpers.ImageHelper;
import network.amy.webview.StudioCalendarWebViewActivity_;

public class SearchResultCardBinder {
    /**
     * Used for resources, building views and starting some screens; initialize reads it, so it
     * must be non-null before that call.
     */
    Context context;

    /**
     * Preferences holding the locale, the stored coordinates and the login state; loggedIn is read
     * on each message or follow tap, so a login after binding takes effect without rebinding.
     */
    ActivityPresenter userPrefs;

    EventTracker analytics;

    /**
     * Answers isFollowed once per bind and toggles the follow on tap; this class sets the follow
     * button's icon only during bind.
     */
    ProfileRelationManager followManager;

    PublicationLinker messageIntents;

    /**
     * True unless the locale is en_US; it chooses between kilometres and miles and between the 500
     * km and 300 mi distance limits.
     */
    boolean useMetric = true;
    /**
     * Pixels per dp, multiplied into every dp size; for example, 18 dp at density 2.0 gives 36 px.
     */
    float density;
    /**
     * The point that distances are measured from; it is read only in initialize, so changed stored
     * coordinates need another initialize call.
     */
    LatLng userLocation;

    /**
     * Elapsed-realtime milliseconds of the last login prompt, shared by every card's message and
     * follow buttons, so a prompt within 800 ms of the previous one is dropped; for example, a
     * prompt at 10,000 ms blocks later prompts until after 10,800 ms.
     */
    private long lastClickTime = 0;

    /**
     * One dialog instance is reused for every login prompt from every card.
     */
    private LoginDialogBase loginPrompt;

    /**
     * Must run before bind: it caches the density, picks the unit system, creates the login dialog
     * if none was set and builds the user location.
     */
    void initialize() {
        density = context.getResources().getDisplayMetrics().density;

        // Only the exact en_US value selects miles.
        if (userPrefs.locale().get().equals("en_US"))
            useMetric = false;
        if (loginPrompt == null) {
            loginPrompt = new DefaultLoginDialog();
        }

        // The coordinates are kept in preferences as the raw bits of a double inside a long, so
        // longBitsToDouble restores the exact value.
        userLocation = new LatLng(Double.longBitsToDouble(userPrefs.latitude().get()),
                Double.longBitsToDouble(userPrefs.longitude().get()));
    }

    /**
     * Rebinds every passed view for one result. When fromOtherProfile is true, the message and
     * follow buttons are left untouched and get no new listeners, and product cards hide the
     * avatar and header completely. cover may be null; the other views are used without null
     * checks.
     */
    public void bind(final boolean fromOtherProfile,
            final FollowListener followListener, final Activity activity, final FragmentManager fragmentManager,
            final ResultObject result, final TextView name,
            final TextView extras, final TextView distance, final SimpleDraweeView cover,
            final SimpleDraweeView avatar,
            final SimpleDraweeView header, final SimpleDraweeView verified,
            final FloatingActionButton messageButton,
            final FloatingActionButton followButton, final LinearLayout cardView,
            final LinearLayout detailsLayout,
            final ImageView typeImage, final FlexboxLayout detailTags) {
        // The type id selects a branch below by enum ordinal, so reordering the IndexType
        // constants changes which branch runs.
        final IndexType indexType = IndexType.findById(result.getSearchResultTypeId());


        // Every view is reset to a neutral state first, so nothing from an earlier result stays
        // visible when the same views are bound again; each branch then shows only what its result
        // needs.
        verified.setVisibility(View.GONE);
        extras.setVisibility(View.GONE);
        extras.setVisibility(View.VISIBLE);
        extras.setText("");
        extras.setGravity(Gravity.START);


        // INVISIBLE rather than GONE, so the avatar and header keep their layout space unless a
        // branch hides them.
        avatar.setVisibility(View.INVISIBLE);
        avatar.setImageURI(Uri.EMPTY);
        header.setVisibility(View.INVISIBLE);
        header.setImageURI(Uri.EMPTY);
        // Cleared because several branches append new child views; without this, rows would pile
        // up on each bind.
        detailTags.removeAllViews();
        detailTags.setVisibility(View.GONE);
        detailTags.setJustifyContent(JustifyContent.CENTER);
        detailTags.setAlignContent(AlignContent.CENTER);
        detailTags.setAlignItems(AlignItems.CENTER);
        // Cleared so that a type with no branch below leaves the card inert instead of keeping an
        // older listener.
        cardView.setOnClickListener(null);


        name.setMaxLines(1);
        // Null when the result has no related profile; the profile branch calls methods on it
        // directly.
        final ProfileTypeBase profileType =
                result.getRelatedProfile() != null ?
                        ProfileTypeBase.findById(result.getRelatedProfile().getProfileTypeId()) : null;

        int typeIconRes;
        // Ordinals 0, 2, 3, 4 and 5 have fixed icons, ordinal 1 takes its icon from the profile
        // type, and any other ordinal gets resource id 0.
        switch (indexType.ordinal()) {
            case 0:
                typeIconRes = R.drawable.ic_user_white_16dp;
                break;
            case 1:
                typeIconRes = SearchResultIcons.profileTypeIcon(profileType);
                break;
            case 2:
                typeIconRes = R.drawable.ic_band_white_16dp;
                break;
            case 3:
                typeIconRes = R.drawable.ic_product_white_16dp;
                break;
            case 4:
                typeIconRes = R.drawable.ic_event_white_16dp;
                break;
            case 5:
                typeIconRes = R.drawable.ic_radio_button_unchecked_white_16dp;
                break;
            default:
                typeIconRes = 0;
                break;
        }
        typeImage.setImageResource(typeIconRes);
        // The avatar and the header get the same placeholder, which shows while no image is
        // loaded.
        avatar.getHierarchy().setPlaceholderImage(SearchResultIcons.placeholder(indexType, profileType));
        header.getHierarchy().setPlaceholderImage(SearchResultIcons.placeholder(indexType, profileType));
        name.setText(result.getName());
        // cover is optional; a null cover skips every cover update below.
        if (cover != null) {
            cover.setImageURI(Uri.EMPTY);
        }
        // Both buttons are hidden and their listeners cleared here; later branches show them again
        // only as needed: both for profiles, and only the message button for products.
        if (!fromOtherProfile) {
            messageButton.hide();
            followButton.hide();
            // 140 of 255, the same dimmed alpha (0x8c) that the follow button uses when the
            // profile is not followed.
            messageButton.setImageAlpha(140);
            messageButton.setOnClickListener(null);
            followButton.setOnClickListener(null);
        }

        switch (indexType.ordinal()) {
            // profile results
            case 0:
            case 1:
            case 2:
                // This branch expects the result to carry a related profile and reads it without a
                // check.
                avatar.setVisibility(View.VISIBLE);
                // With an avatar, the header shows the same picture; without one, the header stays
                // invisible and the avatar shows its placeholder.
                if (result.getRelatedProfile().getAvatar() != null) {
                    avatar.setImageURI(Uri.parse(result.getRelatedProfile().getAvatar()));
                    header.setImageURI(Uri.parse(result.getRelatedProfile().getAvatar()));
                    header.setVisibility(View.VISIBLE);
                } else {
                    avatar.setImageURI(Uri.EMPTY);
                }
                if (result.getRelatedProfile().isVerified()) {
                    verified.setVisibility(View.VISIBLE);
                } else {
                    verified.setVisibility(View.GONE);
                }
                // Without a cover picture, the cover falls back to the profile type's empty-stage
                // URL.
                if (cover != null) {
                    if (result.getCoverPicture() != null)
                        cover.setImageURI(Uri.parse(result.getCoverPicture()));
                    else cover.setImageURI(Uri.parse(profileType.getEmptyMediaStageUrl()));
                }
                if (!fromOtherProfile) {
                    messageButton.show();
                    followButton.show();
                    // The tap caches the result as a profile row in the local content provider,
                    // then opens the chat if logged in or offers the login dialog if not; the row
                    // is written in both cases.
                    messageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String name;
                            String avatarUrl;

                            name = result.getName();
                            avatarUrl = result.getResultPicture();
                            // For profile results, the profile row is keyed by the result id,
                            // while the chat below targets the related profile's id.
                            final Profile profile = new Profile(result.getResultId(),
                                    name, avatarUrl, "", result.getRelatedProfile().getProfileTypeId());

                            // bulkInsert runs outside the try, so a failure here propagates
                            // instead of being swallowed, and the chat step is skipped.
                            activity.getContentResolver().bulkInsert(DBContentProvider.profilesUri,
                                    ProfileValues.toContentValues(
                                            Collections.singletonList(profile)));

                            try {
                                final Intent chatIntent = messageIntents.createChatIntent(
                                        result.getRelatedProfile().getId());
                                // Logged-in taps open the chat every time; only the login prompt
                                // is debounced.
                                if (userPrefs.loggedIn().get()) {
                                    analytics.logPrivateMessageCreating("ResultsList");
                                    activity.startActivity(chatIntent);
                                } else {
                                    if (SystemClock.elapsedRealtime() - lastClickTime > 800) {
                                        lastClickTime = SystemClock.elapsedRealtime();
                                        // The dialog receives the same chat intent as its pending
                                        // intent.
                                        loginPrompt.setPendingIntent(chatIntent);
                                        loginPrompt.setMessage(activity.getResources().getString(
                                                R.string.pleaseLoginToUseFeature));
                                        analytics.logLoginOptionsShown("tryToSendPvtMessage");
                                        loginPrompt.show(fragmentManager, "loginDialog");
                                    }
                                }
                            } catch (Exception e) {
                                // the chat could not be opened; nothing to do
                            }

                        }
                    });
                    followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logged-in taps toggle the follow at once and report through the
                            // caller's listener; logged-out taps show the dialog without setting a
                            // pending intent.
                            if (userPrefs.loggedIn().get()) {
                                followManager.toggleFollow(result.getRelatedProfile().getId(),
                                        followListener, "searchResultCard");
                            } else {
                                if (SystemClock.elapsedRealtime() - lastClickTime > 800) {
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    loginPrompt.setMessage(
                                            activity.getResources().getString(R.string.pleaseLoginToUseFeature));
                                    analytics.logLoginOptionsShown("tryToFollow");
                                    loginPrompt.show(fragmentManager, "loginDialog");
                                }
                            }
                        }
                    });
                    // The follow state is read once here: a followed profile gets the remove icon
                    // at full alpha (0xff) on the accent tint, otherwise the add icon at 0x8c on
                    // white.
                    if (followManager.isFollowed(result.getRelatedProfile().getId())) {
                        followButton.setImageResource(R.drawable.ic_people_remove_primary_24px);
                        followButton.setImageAlpha(0xff);
                        followButton.setBackgroundTintList(
                                ColorStateList.valueOf(activity.getResources().getColor(
                                        R.color.accentColor)));
                    } else {
                        followButton.setImageResource(R.drawable.ic_people_add_black_24px);
                        followButton.setImageAlpha(0x8c);
                        followButton.setBackgroundTintList(
                                ColorStateList.valueOf(activity.getResources().getColor(
                                        android.R.color.white)));
                    }
                }
                // Set even when the talent tags below replace it, in which case extras is then
                // hidden.
                extras.setText(result.getExtras());

                // Musician results with at least one talent show icon rows in detailTags instead
                // of the extras text.
                if (profileType.isUserMusician() && result.getTalents().size() > 0) {
                    extras.setVisibility(View.GONE);
                    detailTags.setVisibility(View.VISIBLE);

                    // Sorts the result's own list in place; ordering by the type's string puts
                    // equal instrument types next to each other, which the per-type icon check
                    // below relies on.
                    Collections.sort(result.getTalents(), new Comparator<InstrumentJson>() {
                        @Override
                        public int compare(final InstrumentJson lhs, final InstrumentJson rhs) {
                            return lhs.getInstrumentType().toString().compareTo(
                                    rhs.getInstrumentType().toString());
                        }
                    });
                    // 18 dp icons with 4 dp margins, converted to pixels; at density 1.5 that
                    // gives 27 px and 6 px.
                    final int iconSize = Math.round(18 * density);
                    int margin = Math.round(4 * density);

                    // Each talent becomes one row. For example, sorted talents a and b of one type
                    // and c of another give rows [type icon, a,] [b,] [type icon, c], and any
                    // teacher's row also gets a teacher icon before the name.
                    for (int i = 0; i < result.getTalents().size(); i++) {
                        LinearLayout talentRow = new LinearLayout(activity);
                        talentRow.setOrientation(LinearLayout.HORIZONTAL);
                        talentRow.setGravity(Gravity.CENTER);

                        // one type icon per group of talents of the same instrument type
                        if (i == 0 || result.getTalents().get(i)
                                .getInstrumentType()
                                .compareTo(
                                        result.getTalents()
                                                .get(i - 1)
                                                .getInstrumentType()
                                ) != 0
                                ) {
                            // A circular icon on a primary-colour background, with the
                            // instrument-type image centred inside.
                            SimpleDraweeView typeIcon = new SimpleDraweeView(activity);
                            LinearLayout.LayoutParams params =
                                    new LinearLayout.LayoutParams(iconSize, iconSize);
                            params.setMargins(margin, margin, margin, margin);
                            typeIcon.setLayoutParams(params);
                            typeIcon
                                    .getHierarchy()
                                    .setBackgroundImage(new ColorDrawable(
                                            activity.getResources().getColor(
                                                    R.color.primaryColor)));

                            typeIcon.getHierarchy().setRoundingParams(
                                    new RoundingParams().setRoundAsCircle(true));
                            typeIcon.getHierarchy().setPlaceholderImage(
                                    ImageHelper.instrumentTypeIcon(
                                            result.getTalents().get(i).getInstrumentType()),
                                    ScalingUtils.ScaleType.CENTER_INSIDE);

                            talentRow.addView(typeIcon);
                        }
                        if (result.getTalents().get(i).isTeacher()) {
                            // The teacher badge uses the same size, margins, background and
                            // rounding as the type icon.
                            SimpleDraweeView teacherIcon = new SimpleDraweeView(activity);
                            LinearLayout.LayoutParams params =
                                    new LinearLayout.LayoutParams(iconSize, iconSize);
                            params.setMargins(margin, margin, margin, margin);
                            teacherIcon.setLayoutParams(params);
                            teacherIcon
                                    .getHierarchy()
                                    .setBackgroundImage(new ColorDrawable(
                                            activity.getResources().getColor(
                                                    R.color.primaryColor)));
                            teacherIcon.getHierarchy().setRoundingParams(
                                    new RoundingParams().setRoundAsCircle(true));
                            teacherIcon.getHierarchy().setPlaceholderImage(
                                    context.getResources().getDrawable(
                                            R.drawable.ic_school_white_16dp),
                                    ScalingUtils.ScaleType.CENTER_INSIDE);

                            talentRow.addView(teacherIcon);
                        }

                        TextView talentName = new TextView(activity);

                        String talent = result.getTalents().get(i).getInstrumentName();
                        // Every name except the last gets a trailing comma and space, so the rows
                        // read as one list.
                        if (i != result.getTalents().size() - 1)
                            talent = Strings.concat(talent, ", ");

                        // Without a unit argument this size is in sp.
                        talentName.setTextSize(14);
                        talentName.setText(talent);
                        talentRow.addView(talentName);

                        detailTags.addView(talentRow);
                    }
                }

                // A studio with a package also gets a full-width booking button in detailTags, and
                // the tags are shown even if no talent rows were added.
                if (profileType.equals(ProfileTypeBase.STUDIO) &&
                        result.getStudioPackage() != null) {
                    AppCompatButton bookStudio = new AppCompatButton(activity, null);

                    bookStudio.setLayoutParams(
                            new FlexboxLayout.LayoutParams(
                                    FlexboxLayout.LayoutParams.MATCH_PARENT,
                                    FlexboxLayout.LayoutParams.WRAP_CONTENT)
                    );
                    bookStudio.setCompoundDrawablesWithIntrinsicBounds(
                            activity.getDrawable(R.drawable.ic_event_primary_18dp), null, null,
                            null);

                    bookStudio.setCompoundDrawablePadding(Math.round(5 * density));
                    bookStudio.setText(R.string.book_studio);
                    bookStudio.setTextColor(context.getResources().getColor(R.color.primaryColor));
                    name.setMaxLines(1);
                    // A single empty state set matches every state, so the accent tint applies
                    // whether the button is pressed, disabled or idle.
                    bookStudio.setBackgroundTintList(new ColorStateList(
                            new int[][]{
                                    new int[]{}
                            },
                            new int[]{activity.getResources().getColor(R.color.accentColor)}
                    ));
                    bookStudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final Intent calendarView =
                                    new Intent(activity, StudioCalendarWebViewActivity_.class);
                            // The calendar page address is built from the related profile's
                            // nickname and passed to the web view screen as its data URI.
                            calendarView.setData(Uri.parse(
                                    Strings.newBuilder("https://studio.app.example/studios/")
                                            .append(result.getRelatedProfile().getNickname())
                                            .append("/publicCalendar?app").toString()
                            ));

                            activity.startActivity(calendarView);
                        }
                    });
                    detailTags.addView(bookStudio);
                    detailTags.setVisibility(View.VISIBLE);
                }

                // Opens the musician, band or provider profile screen with the id, name, type id
                // and an animated flag; for any other profile type, the tap does nothing.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Bundle param = new Bundle();
                        param.putLong("profileId", result.getResultId());
                        param.putString("profileName", result.getName());
                        param.putInt("profileType", (profileType).getId());
                        param.putBoolean("animated", true);
                        Intent selectProfile = null;
                        if ((profileType).isUserMusician()) {
                            selectProfile = new Intent(activity, UserMusicianProfile_.class);
                        } else if ((profileType).isBand()) {
                            selectProfile = new Intent(activity, BandProfile_.class);
                        } else if ((profileType).isProvider()) {
                            selectProfile = new Intent(activity, CommonProviderProfile_.class);
                        }
                        if (selectProfile != null) {
                            selectProfile.putExtras(param);

                            // The header view is the shared element under the name
                            // profile_image_header, and the target screen must use the same name
                            // for the transition to match.
                            activity.startActivity(selectProfile,
                                    ActivityOptionsCompat
                                            .makeSceneTransitionAnimation(activity,
                                                    new Pair<>(
                                                            header, "profile_image_header")
                                            ).toBundle()
                            );
                        }
                    }
                });
                break;
            // band position
            case 5:
                // Opens the position screen with the result id as positionId.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =
                                new Intent(context, BandPositionActivity_.class);
                        intent.putExtra("positionId", result.getResultId());
                        context.startActivity(intent);
                    }
                });

                // Without an avatar, both the avatar and the header stay invisible from the reset.
                if (result.getRelatedProfile().getAvatar() != null) {
                    avatar.setImageURI(Uri.parse(result.getRelatedProfile().getAvatar()));
                    header.setImageURI(Uri.parse(result.getRelatedProfile().getAvatar()));
                    header.setVisibility(View.VISIBLE);
                    avatar.setVisibility(View.VISIBLE);
                }
                // The card shows the related profile's name, replacing the result name set above.
                name.setText(result.getRelatedProfile().getName());

                // The first talent is taken as the position's instrument, so a band-position
                // result needs at least one talent.
                extras.setText(
                        context.getResources().getString(R.string.position_for,
                                result.getRelatedProfile().getName(),
                                result.getTalents().get(0).getInstrumentName())
                );
                extras.setVisibility(View.VISIBLE);
                break;
            // product
            case 3:
                name.setGravity(Gravity.START);
                // Only cards shown from another profile drop the avatar and header entirely;
                // elsewhere they stay invisible but keep their space.
                if (fromOtherProfile) {
                    header.setVisibility(View.GONE);
                    avatar.setVisibility(View.GONE);
                }
                // Null or empty extras hide the extras line.
                if (result.getExtras() != null && !result.getExtras().equals("")) {
                    extras.setText(result.getExtras());
                } else {
                    extras.setVisibility(View.GONE);
                }
                if (cover != null) {
                    if (result.getCoverPicture() != null)
                        cover.setImageURI(Uri.parse(result.getCoverPicture()));
                }

                // The price takes a full row in detailTags, centred at 18 sp in the primary
                // colour, using the result's preformatted price text.
                TextView price = new TextView(context);

                price.setLayoutParams(
                        new FlexboxLayout.LayoutParams(
                                FlexboxLayout.LayoutParams.MATCH_PARENT,
                                FlexboxLayout.LayoutParams.WRAP_CONTENT)
                );
                price.setGravity(Gravity.CENTER);
                price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                price.setTextColor(context.getResources().getColor(R.color.primaryColor));
                price.setText(result.getFormattedPrice());
                detailTags.addView(price);
                detailTags.setVisibility(View.VISIBLE);
                detailTags.setAlignItems(AlignItems.CENTER);
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProductViewActivity_.class);
                        intent.putExtra("productId", result.getResultId());
                        context.startActivity(intent);
                    }
                });
                // Products get only the message button; the follow button stays hidden from the
                // reset above.
                if (!fromOtherProfile) {
                    messageButton.show();
                    messageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Here the cached profile row is the related profile itself, with its
                            // own id, name and avatar, and the chat targets that same id.
                            final Profile profile = new Profile(
                                    result.getRelatedProfile().getId(),
                                    result.getRelatedProfile().getName(),
                                    result.getRelatedProfile().getAvatar(), "",
                                    result.getRelatedProfile().getProfileTypeId());

                            activity.getContentResolver().bulkInsert(DBContentProvider.profilesUri,
                                    ProfileValues.toContentValues(
                                            Collections.singletonList(profile)));

                            try {
                                final Intent chatIntent = messageIntents.createChatIntent(
                                        result.getRelatedProfile().getId());
                                if (userPrefs.loggedIn().get()) {
                                    analytics.logPrivateMessageCreating("ResultsList");
                                    activity.startActivity(chatIntent);
                                } else {
                                    if (SystemClock.elapsedRealtime() -
                                            lastClickTime > 800) {
                                        lastClickTime = SystemClock.elapsedRealtime();
                                        loginPrompt.setPendingIntent(chatIntent);
                                        loginPrompt.setMessage(activity.getResources().getString(
                                                R.string.pleaseLoginToUseFeature));

                                        analytics.logLoginOptionsShown("tryToSendPvtMessage");
                                        loginPrompt.show(fragmentManager, "loginDialog");
                                    }
                                }
                            } catch (Exception e) {
                                // the chat could not be opened; nothing to do
                            }

                        }
                    });
                }

                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProductViewActivity_.class);
                        intent.putExtra("productId", result.getResultId());
                        context.startActivity(intent);
                    }
                });

                break;
            // event
            case 4:
                // Events show no avatar or header, and GONE collapses their space.
                avatar.setVisibility(View.GONE);
                header.setVisibility(View.GONE);
                if (result.getExtras() != null && !result.getExtras().equals("")) {
                    extras.setText(result.getExtras());
                    extras.setGravity(Gravity.START);
                } else {
                    extras.setVisibility(View.GONE);
                }
                if (cover != null) {
                    if (result.getCoverPicture() != null)
                        cover.setImageURI(Uri.parse(result.getCoverPicture()));
                }

                // A 14 dp icon, 3 dp margins and 10 dp right padding; at density 2.0 these are 28,
                // 6 and 20 px.
                int iconSize = Math.round(14 * density);
                int margin = Math.round(3 * density);

                LinearLayout timeLayout = new LinearLayout(activity);
                timeLayout.setOrientation(LinearLayout.HORIZONTAL);
                timeLayout.setGravity(Gravity.CENTER);
                timeLayout.setPadding(0,0,Math.round(10 * density),0);

                SimpleDraweeView timeIcon = new SimpleDraweeView(activity);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(iconSize, iconSize);
                params.setMargins(margin, margin, margin, margin);
                timeIcon.setLayoutParams(params);

                timeIcon.getHierarchy().setPlaceholderImage(
                        context.getResources().getDrawable(
                                R.drawable.ic_access_time_primary_18dp),
                        ScalingUtils.ScaleType.CENTER_INSIDE);

                timeLayout.addView(timeIcon);


                TextView date = new TextView(context);

                date.setLayoutParams(
                        new FlexboxLayout.LayoutParams(
                                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                                FlexboxLayout.LayoutParams.WRAP_CONTENT)
                );
                date.setTextColor(context.getResources().getColor(R.color.primaryColor));
                date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // The start time is shown with both date and time, formatted for the device's
                // default locale and time zone.
                date.setText(DateUtils.formatDateTime(context,
                        result.getStart().getTime(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
                timeLayout.addView(date);

                detailTags.addView(timeLayout);

                detailTags.setAlignItems(AlignItems.CENTER);
                detailTags.setJustifyContent(JustifyContent.CENTER);
                detailTags.setVisibility(View.VISIBLE);

                // Opens the event screen with a shared-event URI, ending in the result id, as its
                // data.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, EventActivity_.class);
                        intent.setData(Uri.parse(
                                Strings.newBuilder(
                                        "https://shared.app.example/event/")
                                        .append(result.getResultId())
                                        .toString()));
                        context.startActivity(intent);
                    }
                });

                break;
        }
        // Hidden by default, so results without coordinates show no distance row.
        detailsLayout.setVisibility(View.GONE);

        // Only the latitude is null-checked; the longitude is then unboxed as well, so both must
        // be present.
        if (result.getLat() != null) {
            detailsLayout.setVisibility(View.VISIBLE);
            final LatLng resultLocation =
                    new LatLng(result.getLat(), result.getLng());

            // haversine distance in km, converted to miles when not metric
            double fromLat = userLocation.latitude;
            double toLat = resultLocation.latitude;
            // Both differences are turned into radians because Math.sin and Math.cos take radians.
            double deltaLat = Math.toRadians(toLat - fromLat);
            double deltaLng = Math.toRadians(resultLocation.longitude - userLocation.longitude);
            double halfLatSin = Math.sin(deltaLat / 2.0);
            double halfLngSin = Math.sin(deltaLng / 2.0);
            // The haversine term a = sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlng/2), written with
            // the longitude part first.
            double haversine = halfLngSin * (halfLngSin
                    * (Math.cos(Math.toRadians(toLat)) * Math.cos(Math.toRadians(fromLat))))
                    + halfLatSin * halfLatSin;
            // Central angle 2·asin(√a) times the 6371 km earth radius, divided by 1.6 for miles;
            // for example, points 1° of latitude apart give a ≈ 7.62e-5, √a ≈ 0.00873, an angle ≈
            // 0.01745 rad, and about 111.2 km or 69.5 mi.
            double distantBtw = 6371 * (Math.asin(Math.sqrt(haversine)) * 2.0) / (useMetric ? 1.0 : 1.6);

            // A number is shown only below 500 km in metric or 300 mi otherwise; anything farther
            // shows the too-far text.
            if ((useMetric && distantBtw < 500) || (!useMetric && distantBtw < 300)) {
                // The pattern gives exactly one decimal and at least one integer digit, so 0.04
                // becomes 0.0 and 111.19 becomes 111.2, using the default locale's separator.
                final DecimalFormat format = new DecimalFormat("#0.0");
                String dist = format.format(distantBtw);
                String units;

                if (useMetric) units = "km";
                else units = "mi";

                // Produces text such as "111.2 km" or "69.5 mi".
                distance.setText(String.format("%s %s", dist, units));
            } else {
                distance.setText(activity.getResources().getString(R.string.too_far));
            }
        }
    }
}
