/*
 * Base activity for profile screens. initProfile sets up the shared-element enter animation,
 * attaches timeouts and error handling to five network clients, and registers broadcast receivers.
 * It then reads which profile to show from a deep link or from intent extras, builds the info list
 * and the media pager, and finally calls the subclass's setupContent. The pager's page 0 is a
 * header fragment, followed by media pages derived from profileData. A server answer that arrives
 * before page 0 exists is parked in pendingAnswer and runs once instantiateItem creates the
 * header. Follow, block, share and special-area menu items reflect followController state. When
 * the user is logged out, those actions show a login prompt, debounced to one per 800 ms.
 */
package network.amy.profiles;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.transition.Transition;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.profiles.CommonProviderProfileData;
import com.fleeber.api.domain.profiles.UserMusicianProfileData;
import com.fleeber.api.domain.profiles.band.BandProfileData;
import com.fleeber.api.domain.publications.MessageGroupSummaryData;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;
import network.amy.common.ui_items.DefaultLoginDialog;
import network.amy.common.ui_items.LoginDialogBase;
import network.amy.messages.PublicationLinker;
import network.amy.profiles.adapters.ProfileInfoAdapter;
import network.amy.react.profiles.edition.EditProfileCommonActivity_;
import network.amy.util.helpers.EventTracker;
import network.amy.util.helpers.LoginReceiver;
import network.amy.util.helpers.MediaCache;
import network.amy.util.helpers.SpecialAreaNavigator;
import network.amy.util.helpers.UserHelper;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;
import com.google.firebase.appindexing.Action;
import unnamed.Strings;
import unnamed.CoverService;
import unnamed.DefaultProfileFragment;
import unnamed.HeaderInterceptor;
import unnamed.MediaService;
import unnamed.MediaStageFragment;
import unnamed.NetworkErrorHandler;
import unnamed.PluginRegistry;
import unnamed.ProfileFragment;
import unnamed.ProfilePageTransformer;
import unnamed.ProfilePlaceholders;
import unnamed.ProfileService;
import unnamed.PublicationApi;
import unnamed.ThreadRunner;

/**
 * Subclasses supply setupContent and getProfileData. The activity passes itself as the error
 * listener to NetworkErrorHandler and as the FollowListener to followController.
 */
public abstract class BaseProfile extends BaseActivity implements NetworkErrorHandler.MessageErrorListener, FollowListener {

    // UI references.
    CoordinatorLayout coordinatorLayout;


    /**
     * Slug appended to the share link text. This class only sets it from a deep link, taking the
     * path after the type keyword; otherwise it keeps its current value.
     */
    protected String profileUrlPart = "";


    // Data
    protected Long profileId;
    protected String profileName;
    /**
     * A deep link containing "musician" leaves this default in place. Launches with extras
     * overwrite it through findById.
     */
    protected ProfileTypeBase profileType = ProfileTypeBase.USER_MUSICIAN;

    /**
     * onCreateOptionsMenu inflates the profile menu only while this is true; nothing in this class
     * sets it.
     */
    protected boolean menuEnabled;
    LinearLayout headerContainer;
    SimpleDraweeView headerImage;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    RecyclerView recyclerView;
    protected ProfileInfoAdapter profileAdapter;
    LinearLayoutManager layoutManager;
    Action appIndexAction;
    ViewPager viewPager;
    ProfilePagerAdapter pagerAdapter;
    WormDotsIndicator dotsIndicator;
    LoginDialogBase loginDialog;
    FloatingActionButton fab;
    EventTracker analytics;
    ProfileRelationManager followController;
    ProfileFragment headerFragment;
    BigLoading loadingView;
    HeaderInterceptor headerInterceptor;
    PublicationApi publicationApi;
    MediaCache profileMenuHelper;
    UserHelper userHelper;
    PublicationLinker messageNavigator;
    MediaService mediaSource;
    CoverService coverSource;
    PluginRegistry statsSource;
    ProfileService profileSource;
    SpecialAreaNavigator specialAreaNavigator;

    /**
     * When true, updateMenuItems makes the special-area item visible. Nothing here ever hides that
     * item again.
     */
    protected boolean specialAreaEnabled = false;
    /**
     * Held as one of UserMusicianProfileData, CommonProviderProfileData or BandProfileData. Its
     * runtime type decides the pager page count, the media pages and the FAB tint. It is saved and
     * restored under the "mainData" key.
     */
    Serializable profileData;
    /**
     * A server answer that came before the pager made its header page; the page shows it.
     */
    Runnable pendingAnswer;
    /**
     * Restored from the "messages" key in onCreate when a saved state exists.
     */
    private List<MessageGroupSummaryData> messages;
    // Time of the last login prompt, used to debounce repeated taps
    private long lastActionTime = 0L;

    // Shared element snapshot of the header image
    View headerView;
    // Whether the launch was animated; initProfile removes the extra itself
    boolean animated;
    /**
     * All four receivers are registered in initProfile and unregistered in onDestroy, so each
     * registration must pair with that teardown.
     */
    final MessageSentReceiver messageSentReceiver = new MessageSentReceiver();
    final LoginStateReceiver loginReceiver = new LoginStateReceiver();
    final ProfileEditedReceiver profileEditedReceiver = new ProfileEditedReceiver();
    final PublicationDeletedReceiver publicationDeletedReceiver = new PublicationDeletedReceiver();

    /**
     * Profiles are open to visitors who aren't logged in; what needs a login asks for it.
     */
    @Override
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * Called as the last step of initProfile, after the adapters, pager adapter and receivers
     * exist, so subclasses can rely on all of them.
     */
    abstract void setupContent();

    /**
     * Adjusts the follower count shown in the header by one and swaps the icon between blue
     * (following) and white. The count text must be a plain integer, since Integer.parseInt throws
     * on anything else; for example "12" becomes "13" on follow and "11" on unfollow.
     */
    @Override
    public void onFollowChanged(boolean isFollowing) {
        // Skips the update while the header fragment is absent, being removed or detached. Its
        // views may be gone in those states.
        if (headerFragment != null && !headerFragment.isRemoving() && !headerFragment.isDetached()) {
            headerFragment.highlighted = isFollowing;

            if (headerFragment.titleView != null) {
                int followDrawableId;
                if (isFollowing) {
                    headerFragment.titleView.setText(String.valueOf(Integer.parseInt(headerFragment.titleView.getText().toString()) + 1));
                    followDrawableId = com.fleeber.R.drawable.ic_people_blue_24dp;
                } else {
                    headerFragment.titleView.setText(String.valueOf(Integer.parseInt(headerFragment.titleView.getText().toString()) - 1));
                    followDrawableId = com.fleeber.R.drawable.ic_people_white_24dp;
                }

                // Passes the updated text back through setTitle so the fragment's own title
                // matches what titleView shows.
                headerFragment.setTitle(String.valueOf(headerFragment.titleView.getText()));

                // The theme-aware getDrawable overload exists from API 23; older releases use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    headerFragment.iconView.setImageDrawable(getResources().getDrawable(followDrawableId, getTheme()));
                } else {
                    headerFragment.iconView.setImageDrawable(getResources().getDrawable(followDrawableId));
                }
            }

            // Rebuilding the options menu lets updateMenuItems switch the follow item between its
            // follow and unfollow title and icon.
            invalidateOptionsMenu();
        }
    }

    void initProfile() {
        // The extra is removed from the activity's own intent. The login and edit receivers
        // restart via startActivity(getIntent()), so the restarted screen opens without the
        // shared-element setup.
        if (getIntent().getBooleanExtra("animated", false)) {
            animated = true;
            getIntent().removeExtra("animated");
            // Clearing the return, reenter and exit transitions leaves only the enter transition
            // animated. Overlap is disabled so the enter waits for the calling screen's exit.
            getWindow().setSharedElementReturnTransition(null);
            getWindow().setSharedElementReenterTransition(null);
            getWindow().setSharedElementExitTransition(null);
            getWindow().setSharedElementsUseOverlay(true);
            getWindow().setAllowEnterTransitionOverlap(false);

            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementStart(List<String> names, List<View> sharedElements, List<View> sharedElementSnapshots) {

                    // Finds the "profile_image_header" element and places its snapshot inside that
                    // FrameLayout, so the snapshot covers the header while the real image loads.
                    // The loop stops at the first match. Elements checked before the match make an
                    // already stored snapshot visible again.
                    for (int curItem = 0; curItem < names.size(); curItem++) {
                        if ("profile_image_header".equals(names.get(curItem))) {
                            FrameLayout layout = (FrameLayout) sharedElements.get(curItem);
                            headerView = sharedElementSnapshots.get(curItem);

                            // The snapshot is measured and laid out at its current size with
                            // EXACTLY specs, so it keeps those dimensions when added to the
                            // layout.
                            int specWidth = View.MeasureSpec.makeMeasureSpec(headerView.getWidth(), View.MeasureSpec.EXACTLY);
                            int specHeight = View.MeasureSpec.makeMeasureSpec(headerView.getHeight(), View.MeasureSpec.EXACTLY);
                            headerView.measure(specWidth, specHeight);
                            headerView.layout(0, 0, headerView.getWidth(), headerView.getHeight());

                            layout.addView(headerView);

                            break;

                        } else {
                            if (headerView != null) {
                                headerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });


            // The listener removes itself when the enter transition ends, so it fires once. It
            // then asks the header fragment to fade the snapshot into the real image.
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    getWindow().getSharedElementEnterTransition().removeListener(this);

                    // The fade is skipped when the header page has not been created yet or the
                    // activity is already destroyed.
                    if (headerFragment != null && !BaseProfile.this.isDestroyed() && !isDestroyed()) {
                        headerFragment.fadeInView(headerView);
                    }


                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        } else {

            // With no shared-element transition, no fade will run, so the header image is marked
            // as loaded right away. instantiateItem does the same when the header page is created
            // later.
            if (headerFragment != null) {
                headerFragment.imageLoaded = true;
            }
        }

        // Each client gets the default timeouts plus headerInterceptor, and this activity as both
        // context and error listener. Errors then reach onMessageError.
        NetworkErrorHandler.applyDefaultTimeouts(publicationApi.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(publicationApi, this, this, false);
        NetworkErrorHandler.applyDefaultTimeouts(profileSource.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(profileSource, this, this, false);
        NetworkErrorHandler.applyDefaultTimeouts(mediaSource.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(mediaSource, this, this, false);
        NetworkErrorHandler.applyDefaultTimeouts(coverSource.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(coverSource, this, this, false);
        NetworkErrorHandler.applyDefaultTimeouts(statsSource.getPipeline(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(statsSource, this, this, false);

        setTitle("");

        // The receivers are registered as not exported, so they only get broadcasts sent from
        // inside the app.
        LoginReceiver.register(this, loginReceiver);
        ContextCompat.registerReceiver(this, publicationDeletedReceiver, new IntentFilter("publicationDeleted"), ContextCompat.RECEIVER_NOT_EXPORTED);
        //NAME
        collapsingToolbar.setTitle(getResources().getString(com.fleeber.R.string.loading));

        //Gestionar argumentos si el intent es DeepLink
        String actionString = getIntent().getDataString();
        // A deep link arrives as ACTION_VIEW with a data string. Keywords are tested in the order
        // musician, provider, artist, band against the whole string, and the first hit wins. The
        // offsets 9, 9, 7 and 5 are the lengths of "musician/", "provider/", "artist/" and
        // "band/". For example, a path ending "band/the-x" gives BAND_ARTIST and the slug "the-x".
        String action = getIntent().getAction();
        if (actionString != null && Intent.ACTION_VIEW.equals(action)) {

            String providedUrlPart = "";
            if (actionString.contains("musician")) {
                providedUrlPart = actionString.substring(actionString.lastIndexOf("musician/") + 9);
            } else if (actionString.contains("provider")) {
                profileType = ProfileTypeBase.CUSTOM_SHOP;
                providedUrlPart = actionString.substring(actionString.lastIndexOf("provider/") + 9);
            } else if (actionString.contains("artist")) {
                profileType = ProfileTypeBase.BAND_ARTIST;
                providedUrlPart = actionString.substring(actionString.lastIndexOf("artist/") + 7);
            } else if (actionString.contains("band")) {
                profileType = ProfileTypeBase.BAND_ARTIST;
                providedUrlPart = actionString.substring(actionString.lastIndexOf("band/") + 5);
            }
            // An empty slug keeps the previous profileUrlPart. The deep-link branch sets neither
            // profileId nor profileName.
            if (!providedUrlPart.equals("")) {
                profileUrlPart = providedUrlPart;
            }
        } else {
            // This branch expects the intent to carry extras, since getExtras() returns null when
            // there are none. A missing "profileId" reads as 0.
            profileId = getIntent().getExtras().getLong("profileId");
            profileName = getIntent().getExtras().getString("profileName");
            if (profileName != null) {
                collapsingToolbar.setTitle(profileName);
            }

            profileType = ProfileTypeBase.findById(getIntent().getExtras().getInt("profileType"));

            // Non-musician types get a black placeholder and the type's empty media-stage image
            // until real media is loaded.
            if (!profileType.isUserMusician()) {
                headerImage.getHierarchy().setPlaceholderImage(android.R.color.black);

                headerImage.setImageURI(Uri.parse(profileType.getEmptyMediaStageUrl()));
            }

        }
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        if (loginDialog == null) {
            loginDialog = new DefaultLoginDialog();
        }

        // The adapter receives the token and login state as read at this moment, not live values,
        // along with getProfileData() from the subclass.
        this.profileAdapter = new ProfileInfoAdapter(this, getSupportFragmentManager(), this.profileId, "", presenter.apiToken().get(),
                false, this.profileType, getProfileData(), this.loginDialog, presenter.loggedIn().get(), analytics, presenter, loadingView, userHelper);
        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this.profileAdapter);

        ContextCompat.registerReceiver(this, this.messageSentReceiver, new IntentFilter("publicationSent"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Created here so setupContent can use it. Pages are fragments owned by the support
        // FragmentManager.
        pagerAdapter = new ProfilePagerAdapter(this.getSupportFragmentManager());
        viewPager.setPageTransformer(true, new ProfilePageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    collapsingToolbar.setTitleEnabled(true);
                } else {
                    collapsingToolbar.setTitleEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ContextCompat.registerReceiver(this, profileEditedReceiver, new IntentFilter("profileEdited"), ContextCompat.RECEIVER_NOT_EXPORTED);

        setupContent();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of running the default back handling.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Profile data
        if (savedInstanceState != null) {
            // getSerializable returns null for an absent key, so either field can stay null after
            // restore.
            profileData = savedInstanceState.getSerializable("mainData");
            messages = (ArrayList<MessageGroupSummaryData>) savedInstanceState.getSerializable("messages");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built only when menuEnabled is set. The menu helper is set up only for
        // logged-in users, and updateMenuItems then sets titles and visibility.
        if (menuEnabled) {

            getMenuInflater().inflate(com.fleeber.R.menu.profile, menu);
            if (presenter.loggedIn().get()) {
                profileMenuHelper.setupMenu(profileId, getSupportFragmentManager(), coordinatorLayout);
            }
            updateMenuItems(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations in initProfile. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, so initProfile must
        // have run before the activity is destroyed.
        unregisterReceiver(this.messageSentReceiver);
        unregisterReceiver(this.loginReceiver);
        unregisterReceiver(this.profileEditedReceiver);
        unregisterReceiver(this.publicationDeletedReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Logs an options-menu opening only when a menu is actually passed in.
        if (menu != null) {
            analytics.logProfileOptionsOpening();
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onMessageError(HttpStatusCodeException errorData, String message) {
        // A 404 shows the server's response body with double quotes stripped and closes the
        // profile. For example, a body of "\"Not found\"" shows Not found. Any other error only
        // shows the given message and keeps the screen open.
        if (errorData != null && errorData.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
            Toast.makeText(BaseProfile.this, errorData.getResponseBodyAsString().replaceAll("\"", ""), Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(BaseProfile.this, message, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Logged-in users toggle follow, with "profileMenu" as the source tag. Otherwise a
            // login prompt opens only if more than 800 ms have passed since the last one: taps at
            // 1000 ms and 1500 ms give one prompt, and a third at 1900 ms gives another.
            // lastActionTime is shared with the block action, so the two debounce together.
            case com.fleeber.R.id.action_follow:
                if (presenter.loggedIn().get()) {
                    followController.toggleFollow(profileId, this, "profileMenu");
                } else {
                    if (SystemClock.elapsedRealtime() - lastActionTime > 800) {
                        lastActionTime = SystemClock.elapsedRealtime();
                        //Login prompt
                        loginDialog.setMessage(getResources().getString(com.fleeber.R.string.pleaseLoginToUseFeature));
                        analytics.logLoginOptionsShown("tryToFollow");
                        loginDialog.show(getSupportFragmentManager(), "loginDialog");
                    }
                }

                // Refreshes the menu so the follow and block titles match followController
                // afterwards.
                supportInvalidateOptionsMenu();

                return true;

            case com.fleeber.R.id.action_block:
                if (presenter.loggedIn().get()) {

                    // Unblocking happens immediately. Blocking first asks for confirmation, and
                    // BlockClickListener carries out the block.
                    if (followController.isBlocked()) {
                        followController.toggleBlock(profileId,
                                this);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(com.fleeber.R.string.block_profile_alert));
                        builder.setPositiveButton(getResources().getString(com.fleeber.R.string.block), new BlockClickListener(this));
                        builder.setNegativeButton(getResources().getString(com.fleeber.R.string.cancel), new DismissClickListener(this));
                        builder.show();
                    }

                } else {
                    if (SystemClock.elapsedRealtime() - lastActionTime > 800) {
                        lastActionTime = SystemClock.elapsedRealtime();
                        //Login prompt
                        loginDialog.setMessage(getResources().getString(com.fleeber.R.string.pleaseLoginToUseFeature));
                        analytics.logLoginOptionsShown("tryToBlock");
                        loginDialog.show(getSupportFragmentManager(), "loginDialog");
                    }
                }

                supportInvalidateOptionsMenu();

                return true;
            case com.fleeber.R.id.action_share:
                Intent sendIntent = new Intent();
                // The share chooser target opens as its own document in recents rather than inside
                // this task.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                int resourceId;
                // Share link text is chosen by the profile type's position in the enum
                switch (profileType.ordinal()) {
                    case 0:
                    case 1:
                        resourceId = com.fleeber.R.string.shareMusicianLink;
                        break;
                    case 19:
                        resourceId = com.fleeber.R.string.shareBandLink;
                        break;
                    default:
                        resourceId = com.fleeber.R.string.shareProviderLink;
                }
                // The link is the resource text with the slug appended, so an empty profileUrlPart
                // shares only the resource text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(resourceId) + profileUrlPart);

                String profileTypeName;
                // The subject is the shareTitle string formatted with the type's display name,
                // followed by a space and profileName.
                if (profileType.isUserMusician()) {
                    profileTypeName = getResources().getString(com.fleeber.R.string.musician);
                } else {
                    profileTypeName = getResources().getString(ProfilePlaceholders.getTypeNameRes(profileType));
                }

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(com.fleeber.R.string.shareTitle, profileTypeName) + " " + profileName);
                startActivity(sendIntent);
                analytics.logProfileShared(profileType.name());
                return true;
            case com.fleeber.R.id.action_special_area:
                // Opens the special area for this profile's id and name.
                specialAreaNavigator.open(profileId, profileName);
                return true;
            default:
                // Subclasses get the first chance at unknown items through onExtraItemSelected;
                // returning true consumes the selection.
                if (onExtraItemSelected(item)) {
                    return true;
                }
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        // Show icons in the overflow menu
        if (menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception e) {
            }
        }
        return super.onPreparePanel(featureId, view, menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // profileAdapter is null until initProfile runs. The refresh redraws the list with any
        // state changed while the screen was paused.
        if (profileAdapter != null) {
            this.profileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Only profileData is written here.
        state.putSerializable("mainData", this.profileData);
    }

    /**
     * Subclass hook called at the end of updateMenuItems, after the base items are configured.
     */
    void onAddMenuItems(Menu menu) {
    }

    /**
     * Subclass hook for menu items the base switch does not handle; return true when the item was
     * handled.
     */
    boolean onExtraItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Opens the edit screen for the logged-in user's id from presenter, not for the displayed
     * profileId.
     */
    void editOwnProfile() {
        Intent editProfile;

        analytics.logProfileEditClicked("own profile");
        //Obtain own id
        Long ownId = presenter.profileId().get();

        editProfile = new Intent(BaseProfile.this, EditProfileCommonActivity_.class);
        editProfile.putExtra("profileId", ownId);
        startActivity(editProfile);
    }

    /**
     * The menu must contain the follow, block, share and special-area items from the profile menu
     * resource; findItem returns null for a missing item. profileId must be non-null for the
     * own-profile check.
     */
    public void updateMenuItems(Menu menu) {
        int followDrawableId;
        if (followController.isFollowing()) {
            followDrawableId = com.fleeber.R.drawable.ic_person_remove_white_24dp;
            menu.findItem(com.fleeber.R.id.action_follow).setTitle(getResources().getString(com.fleeber.R.string.unfollow));
        } else {
            followDrawableId = com.fleeber.R.drawable.ic_person_add_white_24dp;
            menu.findItem(com.fleeber.R.id.action_follow).setTitle(getResources().getString(com.fleeber.R.string.follow));
        }

        menu.findItem(com.fleeber.R.id.action_follow).setIcon(followDrawableId);

        if (followController.isBlocked()) {
            menu.findItem(com.fleeber.R.id.action_block).setTitle(com.fleeber.R.string.unblock_profile);
        } else {
            menu.findItem(com.fleeber.R.id.action_block).setTitle(com.fleeber.R.string.block_profile);
        }

        // Follow and block are made visible only when viewing someone else's profile. On the
        // user's own profile, share is pinned as an action instead.
        if (!profileId.equals(presenter.profileId().get())) {
            menu.findItem(com.fleeber.R.id.action_block).setVisible(true);

            menu.findItem(com.fleeber.R.id.action_follow).setVisible(true);
        } else {
            menu.findItem(com.fleeber.R.id.action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (specialAreaEnabled) {
            menu.findItem(com.fleeber.R.id.action_special_area).setVisible(true);
        }
        onAddMenuItems(menu);
    }

    /**
     * Logged-in users get a chat intent for this profile. Any exception from building or starting
     * it is ignored, so the user stays on the profile. headerFragment must exist, because its
     * image URL is read first.
     */
    void sendMessage() {
        if (presenter.loggedIn().get()) {
            analytics.logPrivateMessageCreating("Profile");
            String name = collapsingToolbar.getTitle() != null ? collapsingToolbar.getTitle().toString() : "";
            String picUrl = headerFragment.getImageUrl();

            try {
                Intent i = messageNavigator.createChatIntent(profileId);
                startActivity(i);
            } catch (Exception ignored) {

            }
        } else {
            //Login prompt
            loginDialog.setMessage(getResources().getString(com.fleeber.R.string.pleaseLoginToUseFeature));
            analytics.logLoginOptionsShown("tryToSendPvtMessage");
            loginDialog.show(getSupportFragmentManager(), "loginDialog");
        }
    }

    /**
     * The FAB tint is green for an available musician and red for an unavailable one. Non-musician
     * users and every other profile type use primaryColorLighter.
     */
    protected void applyHeaderTint() {
        int primaryColor;

        //PRIMARY COLOR FOR MUSICIANS CHANGES WITH AVAILABILITY
        if (profileData instanceof UserMusicianProfileData) {
            UserMusicianProfileData data = (UserMusicianProfileData) this.profileData;
            if (data.isMusician()) {
                if (data.getAvailable()) {
                    primaryColor = com.fleeber.R.color.fleeberGreen;
                } else {
                    primaryColor = com.fleeber.R.color.fleeberRed;
                }
            } else {
                primaryColor = com.fleeber.R.color.primaryColorLighter;
            }
        } else if (profileData instanceof CommonProviderProfileData) {
            primaryColor = com.fleeber.R.color.primaryColorLighter;
        } else if (profileData instanceof BandProfileData) {
            primaryColor = com.fleeber.R.color.primaryColorLighter;
        } else {
            primaryColor = com.fleeber.R.color.primaryColorLighter;
        }

        int correctLightColor;
        // Context.getColor exists from API 23; older releases read the color through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            correctLightColor = getColor(primaryColor);
        } else {
            correctLightColor = getResources().getColor(primaryColor);
        }


        float hsv[] = new float[3];

        Color.colorToHSV(correctLightColor, hsv);
        // The ripple keeps the tint's hue and saturation at 60% brightness; for example, a value
        // of 0.8 becomes 0.48.
        hsv[2] *= 0.6f; // value component

        fab.setBackgroundTintList(ColorStateList.valueOf(correctLightColor));
        fab.setRippleColor(Color.HSVToColor(hsv));

        // The FAB is shown only on other users' profiles. This method never hides it.
        if (!profileId.equals(presenter.profileId().get())) {
            fab.show();
        }
    }

    /**
     * Read once in initProfile and handed to the info adapter.
     */
    public abstract Serializable getProfileData();

    /**
     * The header page is made by the pager's first layout, which a fast answer can come before:
     * the answer then waits, and instantiateItem shows it once the page is there.
     */
    boolean waitsForHeader(Runnable answer) {
        // Only the latest parked answer is kept; a second call before the header exists overwrites
        // the first.
        if (headerFragment == null) {
            pendingAnswer = answer;
        }
        return headerFragment == null;
    }

    /**
     * Receives the "publicationSent" broadcast registered in initProfile.
     */
    public class MessageSentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean success = intent.getBooleanExtra("success", false);

        }
    }

    /**
     * As a FragmentStatePagerAdapter, off-screen pages are destroyed with their state saved and
     * recreated on return.
     */
    protected class ProfilePagerAdapter extends FragmentStatePagerAdapter {
        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Musicians get one page per media-stage item plus the header, so 3 items give 4 pages
            // and a null list gives 1. Providers and bands get 2 pages with cover media and 1
            // without. Any other or null data gives 1.
            if (profileData instanceof UserMusicianProfileData) {
                if (((UserMusicianProfileData) profileData).getMediaStage() == null) {
                    return 1;
                } else {
                    return ((UserMusicianProfileData) profileData).getMediaStage().size() + 1;
                }

            } else if (profileData instanceof CommonProviderProfileData) {
                return (((CommonProviderProfileData) profileData).getCoverMedia() != null ? 1 : 0) + 1;
            } else if (profileData instanceof BandProfileData) {
                return (((BandProfileData) profileData).getCoverMedia() != null ? 1 : 0) + 1;
            } else {
                return 1;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The header is captured here rather than in getItem because super.instantiateItem can
            // return an existing fragment restored by the FragmentManager; getItem runs only when
            // a new fragment is created.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            if (position == 0) {
                // Page 0 must be a DefaultProfileFragment, which getItem always creates for
                // position 0.
                headerFragment = (DefaultProfileFragment) fragment;
                // Runs the parked answer through ThreadRunner with zero delay, then clears it so
                // it runs once.
                if (pendingAnswer != null) {
                    ThreadRunner.runTask("", pendingAnswer, 0L);
                    pendingAnswer = null;
                }
                // The condition is true only above API 21 with an animated launch, where the
                // transition's fade handles the image. On API 21 or lower, or without animation,
                // the image is marked loaded here, so an animated launch on API 21 still sets
                // imageLoaded.
                if (!(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP || !animated)) {

                } else {

                    headerFragment.imageLoaded = true;
                }
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages after the header map to item position - 1, so position 2 reads media-stage
            // item 1. For providers and bands every media page uses the cover media.
            if (position == 0) {
                // Position 0, and any position when the data type is unrecognized, gets a
                // DefaultProfileFragment carrying the current profileType.
                ProfileFragment f = new DefaultProfileFragment();
                f.profileType = profileType;
                return f;
            } else {
                if (profileData instanceof UserMusicianProfileData) {
                    // Video items pass their media URL and origin; image items pass null for both,
                    // so the stage shows only the picture.
                    if (((UserMusicianProfileData) profileData).getMediaStage().get(position - 1).isVideo()) {
                        return MediaStageFragment.newInstance(((UserMusicianProfileData) profileData).getMediaStage().get(position - 1).isVideo(), ((UserMusicianProfileData) profileData).getMediaStage().get(position - 1).getPicUrl(),
                                ((UserMusicianProfileData) profileData).getMediaStage().get(position - 1).getMediaUrl(), ((UserMusicianProfileData) profileData).getMediaStage().get(position - 1).getOrigin());
                    } else {
                        return MediaStageFragment.newInstance(((UserMusicianProfileData) profileData).getMediaStage().get(position - 1).isVideo(), ((UserMusicianProfileData) profileData).getMediaStage().get(position - 1).getPicUrl(),
                                null, null);
                    }
                } else if (profileData instanceof CommonProviderProfileData) {
                    // Provider and band media pages read the single cover media. getCount adds
                    // that page only when the cover is non-null.
                    if (((CommonProviderProfileData) profileData).getCoverMedia().isVideo()) {
                        return MediaStageFragment.newInstance(((CommonProviderProfileData) profileData).getCoverMedia().isVideo(), ((CommonProviderProfileData) profileData).getCoverMedia().getPicUrl(),
                                ((CommonProviderProfileData) profileData).getCoverMedia().getMediaUrl(), ((CommonProviderProfileData) profileData).getCoverMedia().getOrigin());
                    } else {
                        return MediaStageFragment.newInstance(((CommonProviderProfileData) profileData).getCoverMedia().isVideo(), ((CommonProviderProfileData) profileData).getCoverMedia().getPicUrl(),
                                null, null);
                    }

                } else if (profileData instanceof BandProfileData) {
                    if (((BandProfileData) profileData).getCoverMedia().isVideo()) {
                        return MediaStageFragment.newInstance(((BandProfileData) profileData).getCoverMedia().isVideo(), ((BandProfileData) profileData).getCoverMedia().getPicUrl(),
                                ((BandProfileData) profileData).getCoverMedia().getMediaUrl(), ((BandProfileData) profileData).getCoverMedia().getOrigin());
                    } else {
                        return MediaStageFragment.newInstance(((BandProfileData) profileData).getCoverMedia().isVideo(), ((BandProfileData) profileData).getCoverMedia().getPicUrl(),
                                null, null);
                    }

                } else {
                    ProfileFragment f = new DefaultProfileFragment();
                    f.profileType = profileType;
                    return f;
                }

            }
        }
    }

    /**
     * On "publicationDeleted", the receiver hides the big loading view.
     */
    public class PublicationDeletedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Long publicationId = intent.getLongExtra("publicationId", 0);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows placeholders and closes when the stored profile id after login is 0. Otherwise it
     * restarts the screen from its own intent so it reloads with the new session.
     */
    private class LoginStateReceiver extends LoginReceiver {

        @Override
        public void onLoginFailed() {

        }

        @Override
        public void onLoginSucceeded(Intent data, boolean newUser) {
            // Applies the server-provided locale only when the extra is non-empty.
            if (!data.getStringExtra("locale").equals("")) {
                Strings.setLocale(presenter, BaseProfile.this, data.getStringExtra("locale"));

            }
            Long loggedInId = presenter.profileId().get();
            // The boxed Long is unboxed for the comparison with 0.
            if (loggedInId == 0) {
                ProfilePlaceholders.show(false, false, BaseProfile.this);
                finish();
            } else {
                startActivity(getIntent());
                finish();
            }
        }

        @Override
        public void onLoginCancelled(boolean needsConfirmation) {
        }
    }

    /**
     * Restarts this screen only when the edited profile is the one being shown, comparing
     * profileId with the logged-in user's id.
     */
    private class ProfileEditedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //Recargar si el perfil editado es el propio
            if (profileId.equals(presenter.profileId().get())) {
                startActivity(getIntent());
                finish();
            }
        }
    }

}
