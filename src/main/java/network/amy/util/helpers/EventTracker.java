package network.amy.util.helpers;

import android.os.Bundle;

import com.fleeber.api.domain.search.IndexType;
import com.google.firebase.analytics.FirebaseAnalytics;

import network.amy.AmyApplication;

import unnamed.Strings;

/**
 * Every event is logged under the single name "old_events", told apart only by its category,
 * action and label. A subclass must set analytics before any log call.
 */
public class EventTracker {

    /**
     * The application.
     */
    AmyApplication app;

    /**
     * The tracker instance.
     */
    FirebaseAnalytics analytics;

    /**
     * Log change profile opened from the profile list.
     */
    public void logChangeProfileOpened() {
        Bundle params;
        params = Strings.bundleOf("category", "mainNavigation", "action", "change profile");
        params.putString("label", "profile list");

        this.analytics.logEvent("old_events", params);
    }

	/**
	 * Log given search pin click.
	 *
	 * @param indexType the index type of pin clicked.
	 */
	public void logSearchPinClick(final IndexType indexType) {
		Bundle params;
		params = Strings.bundleOf(
				"category", "searchResults",
				"action", "pinClick"
		);
		// The label is indexType.toString(), so a null index type throws.
		params.putString("label", indexType.toString());

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log given tinder swipe.
	 *
	 * @param chosen    chosen position.
	 * @param available available positions.
	 */
	public void logTinderSwipe(final int chosen, final int available) {
		Bundle params;
		params = Strings.bundleOf(
				"category", "searchResults",
				"action", "tinderSwipe"
		);
		// For example, chosen 3 of 10 available gives the label "3/10".
		params.putString("label", chosen + "/" + available);

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log given message note click.
	 *
	 * @param gaveNote     if true, note given, if false, note taken.
	 * @param fromComments if from comments activity, true, otherwise false
	 */
	public void logMessageNoteAction(boolean gaveNote, boolean fromComments) {
		Bundle params;
		params = Strings.bundleWith("category", "messages");
		// The action is "gaveNote" when true, otherwise "tookNote".
		params.putString("action", gaveNote ? "gaveNote" : "tookNote");
		params.putString("label", fromComments ? "commentsActivity" : "publicationCards");

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log given sent message.
	 *
	 * @param inWall       if true, in wall, otherwise in Timeline.
	 * @param isComment    if true, it's a comment, otherwise publication.
	 * @param containedImg if true, image was sent
	 */
	public void logMessageSent(boolean inWall, boolean isComment, Boolean containedImg) {
		Bundle params;
		params = Strings.bundleOf(
				"category", "messages",
				"action", "sent"
		);

		String inWallFlag = inWall ? "inWall" : "inTimeline";
		String label = isComment ? "comment" : "publication";

		// containedImg is unboxed here, so null throws. Example labels are
		// "commentWithImageinWall" and "publicationinTimeline".
		if (containedImg) {
			params.putString("label", label + "WithImage" + inWallFlag);
		} else {
			params.putString("label", label + inWallFlag);
		}
		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log given push notification.
	 *
	 * @param single           if true, shown only one.
	 * @param notificationName the label used when only one notification was shown
	 */
	public void logPushNotificationClick(boolean single, String notificationName) {
		Bundle params;
		params = Strings.bundleOf(
				"category", "pushNotification",
				"action", "click"
		);
		// A single notification is labelled with notificationName. Otherwise the label is
		// "moreThanOneNotification".
		params.putString("label", single ? notificationName : "moreThanOneNotification");

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log result panel layout change manual.
	 *
	 * @param listOrMap if list it map.
	 * @param isManual  was it manual or button triggered.
	 */
	public void logResultPanelLayoutChange(String listOrMap, boolean isManual) {
		// The action ends in "Manual" or "Button", for example "resultPanelLayoutChangeManual".
		Bundle params = new Bundle();
		String label = isManual ? "Manual" : "Button";

		params.putString("category", "searchResults");
		params.putString("action", "resultPanelLayoutChange" + label);
		params.putString("label", listOrMap);

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log given login options shown.
	 *
	 * @param trigger the label naming what the user tried that needs a login
	 */
	public void logLoginOptionsShown(String trigger) {
		Bundle params;
		params = Strings.bundleOf(
				"category", "login",
				"action", "showLoginOptions"
		);
		params.putString("label", trigger);

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log given premium payment started.
	 */
	public void logPremiumPaymentStarted() {
		Bundle params;
		params = Strings.bundleOf("category", "premium", "action", "started premium payment process");

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log given premium dialog shown.
	 */
	public void logPremiumDialogShown() {
		Bundle params;
		params = Strings.bundleOf("category", "premium", "action", "shown premium dialog");

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log given premium learn more.
	 */
	public void logPremiumLearnMore() {
		Bundle params;
		params = Strings.bundleOf("category", "premium", "action", "clicked to learn more about premium");

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log given address map opened.
	 */
	public void logAddressMapOpened() {
		Bundle params;
		// Same category and action as logProfileOpened. Only the label "address map" tells them
		// apart.
		params = Strings.bundleOf("category", "profile", "action", "open");
		params.putString("label", "address map");

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log given timeline change.
	 *
	 * @param timeline Timeline type member.
	 */
	public void logTimelineChange(String timeline) {
		Bundle params;
		params = Strings.bundleOf("category", "mainNavigation", "action", "timelineChange");
		params.putString("label", timeline);

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log private message creation.
	 *
	 * @param target the target username / profile bare name
	 */
	public void logPrivateMessageCreating(String target) {
		Bundle params;
		params = Strings.bundleOf("category", "messages", "action", "creating");
		// For example, target "jane" gives "privateMessageFromjane".
		params.putString("label", "privateMessageFrom" + target);

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log profile follow.
	 *
	 * @param isFollow is it a follow? True, it it's a follow, otherwise unfollow.
	 * @param label    the label describing content.
	 */
	public void logProfileFollow(boolean isFollow, String label) {
		Bundle params;
		params = Strings.bundleWith("category", "profileFollow");
		// The action is "followed" when true, otherwise "unfollowed".
		params.putString("action", isFollow ? "followed" : "unfollowed");
		params.putString("label", label);

		this.analytics.logEvent("old_events", params);
	}

    /**
     * Log profile share.
     *
     * @param profileName profile name of profile shared.
     */
    public void logProfileShared(String profileName) {
        Bundle params;
        params = Strings.bundleOf("category", "profile", "action", "share");
        params.putString("label", profileName);

        this.analytics.logEvent("old_events", params);
    }

	/**
	 * Log profile opened.
	 *
	 * @param profileName name/id of profile to be opened.
	 */
	public void logProfileOpened(String profileName) {
		Bundle params;
		params = Strings.bundleOf("category", "profile", "action", "open");
		params.putString("label", profileName);

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log profile edit clicked.
	 *
	 * @param profileName name/id of profile of which edit was clicked.
	 */
	public void logProfileEditClicked(String profileName) {
		Bundle params;
		params = Strings.bundleOf("category", "profile", "action", "editClicked");
		params.putString("label", profileName);

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log profile options opening.
	 */
	public void logProfileOptionsOpening() {
		Bundle params;
		params = Strings.bundleOf("category", "profile", "action", "optionsOpening");

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log notifications opening.
	 */
	public void logNotificationsOpened() {
		Bundle params;
		params = Strings.bundleOf("category", "mainNavigation", "action", "opened");
		params.putString("label", "notificationsMenu");

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log image pick.
	 *
	 * @param place the place image picked in (profile/message...)
	 * @param type  the type (avatar or photo)
	 */
	public void logImagePick(String place, String type) {
		Bundle params;
		params = Strings.bundleOf("category", "imagePick", "action", place);
		params.putString("label", type);

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log profile pic swipe.
	 */
	public void logProfilePicSwipe() {
		Bundle params;
		params = Strings.bundleOf("category", "profile", "action", "mediaStageSwipe");
		params.putString("label", "profilePic");

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log profile pic click.
	 */
	public void logProfilePicClick() {
		Bundle params;
		params = Strings.bundleOf("category", "profile", "action", "click");
		params.putString("label", "profilePic");

		this.analytics.logEvent("old_events", params);
	}

	/**
	 * Log profile media stage click.
	 *
	 * @param isImage is media image (true) or video (false)
	 */
	public void logMediaStageClick(boolean isImage) {
		Bundle params;
		params = Strings.bundleOf("category", "profile", "action", "mediaStageClick");
		// true is logged as "image", false as "video".
		params.putString("label", isImage ? "image" : "video");

		this.analytics.logEvent("old_events", params);
	}

    /**
     * Log given position shared.
     *
     * @param positionId position that was shared.
     */
    public void logPositionShared(Long positionId) {
        Bundle params;
        params = Strings.bundleOf("category", "open_position", "action", "share");
        // A null positionId throws here.
        params.putString("label", positionId.toString());

        this.analytics.logEvent("old_events", params);
    }
}
