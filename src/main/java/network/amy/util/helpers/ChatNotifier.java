/*
 * Collects unread chat messages into one Android notification. addMessages keeps only messages
 * newer than the stored last-notification time and adds their chat ids, display lines, title and
 * image to fields that persist between calls; it also bumps the unread counter in prefs.
 * showNotification turns that state into an inbox or big-text notification, and reset clears it. A
 * notification appears only after addMessages has found a new message since the last post. The
 * three preference objects and context are assigned from outside, as AppChatNotifier does, and
 * must be set before any method runs.
 */
package network.amy.util.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationCompat;

import com.fleeber.R;
import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.chat.Chat;
import com.fleeber.api.domain.chat.ChatMessage;
import com.fleeber.api.domain.enumx.NotificationType;
import com.fleeber.api.domain.enumx.ProfileTypeBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import network.amy.cloud_messaging.NotificationHelper;
import network.amy.cloud_messaging.NotificationRedirect_;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;

import unnamed.Strings;
import unnamed.AppStatePreferences;
import unnamed.NotificationPrefs;
import unnamed.ActivityPresenter;

public class ChatNotifier {

    /**
     * Holds lastChatNotificationTime, the creation time in milliseconds up to which messages count
     * as already notified.
     */
    public NotificationPrefs settings;

    /**
     * Supplies the current profileId, the unreadChatCount this class increments and clears,
     * totalUnreadCount and the chatNotificationsEnabled switch.
     */
    public ActivityPresenter prefs;

    /**
     * Tells which private chat is open and whether the main activity is showing; a private chat id
     * of 0 is treated as none below.
     */
    public AppStatePreferences chatPrefs;

    Context context;

    /**
     * Set by addMessages when any message qualifies and cleared after a notification is posted;
     * showNotification does nothing while it is false.
     */
    private boolean hasNewMessages;

    String title;
    String imageUrl;

    /**
     * Distinct chat ids with new messages since reset; one id gives a per-chat notification,
     * several give the grouped one.
     */
    final Set<Long> chatIds = new HashSet<>();

    /**
     * Newest-added first, because each line is inserted at index 0.
     */
    final List<CharSequence> messageLines = new ArrayList<>();
    String senders = "";

    /**
     * Largest creation time among qualifying messages since reset, or 0 when there are none.
     */
    Long lastMessageTime = 0l;

    /**
     * Sender names by profile id, gathered from every chat passed in; reset does not clear it.
     */
    final Map<Long, String> profileNames = new HashMap<>();

    public void addMessages(List<ChatMessage> messages, Chat chat) {
        // Get the ids and names of all profiles involved in this chat.
        for (Profile profile : chat.getParticipants()) {
            profileNames.put(profile.getId(), profile.getName());
        }
        for (ChatMessage message : messages) {
            // A message counts only when it is unread and was created after the stored time; e.g.
            // with a stored 1000 ms, messages at 900 and 1500 leave only the second.
            if (!message.isRead() && message.getCreated().getTime() > settings.lastChatNotificationTime().get()) {
                hasNewMessages = true;
                chatIds.add(message.getChatID());
                String newTitle = "";
                if (chat.getTitle() != null) {
                    newTitle = chat.getTitle();
                } else if (chat.getParticipants().size() > 0) {
                    for (Profile profile : chat.getParticipants()) {
                        if (!profile.getId().equals(prefs.profileId().get())) {
                            // Each participant other than the current profile contributes the
                            // first word of their name, passed to Strings.appendAndToString with
                            // ", " as the separator argument.
                            newTitle = Strings.appendAndToString(Strings.newBuilder(newTitle), profile.getName().split(" ")[0] != null ? profile.getName().split(" ")[0] : "", ", ");
                        }
                    }
                    if (newTitle.length() > 2) {
                        newTitle = newTitle.substring(0, newTitle.length() - 2);
                    }
                }
                // The chat's own image wins; otherwise a group of more than two uses the
                // BAND_ARTIST icon, and a two-person chat uses the avatar of the participant who
                // is not the current profile.
                if (chat.getImage() != null) {
                    imageUrl = chat.getImage();
                } else if (chat.getParticipants().size() > 0) {
                    if (chat.getParticipants().size() > 2) {
                        imageUrl = ProfileTypeBase.BAND_ARTIST.getIcon();
                    } else {
                        for (Profile profile : chat.getParticipants()) {
                            if (!profile.getId().equals(prefs.profileId().get())) {
                                imageUrl = profile.getAvatar();
                            }
                        }
                    }
                } else {
                    imageUrl = null;
                }
                // title and imageUrl are overwritten for each qualifying message, so after several
                // chats they describe the last one processed.
                title = newTitle;
                // Unknown senders get only the message text, and a blank message from them adds no
                // line; a known sender with a blank message still adds a bold name.
                String name = profileNames.get(message.getSenderProfileID());
                if (name != null) {
                    SpannableString bold = new SpannableString(name);
                    bold.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
                    if (message.getMessage() != null && !StringUtils.isBlank(message.getMessage())) {
                        // Jsoup's text() strips HTML markup, leaving plain text after the bold
                        // name.
                        messageLines.add(0, TextUtils.concat(
                                bold,
                                " ",
                                Jsoup.parse(message.getMessage()).text()
                        ));
                    } else {
                        messageLines.add(0, bold);
                    }
                } else {
                    if (message.getMessage() != null && !StringUtils.isBlank(message.getMessage())) {
                        messageLines.add(0, Jsoup.parse(message.getMessage()).text());
                    }
                }
                // Counts each qualifying message on top of whatever the counter already held; only
                // reset() sets it back to 0.
                prefs.unreadChatCount().put(prefs.unreadChatCount().get() + 1);
                // Prepends, so titles "A" then "B" give "B, A, ", and the trim below makes "B, A".
                senders = newTitle + ", " + senders;
                if (message.getCreated().getTime() > lastMessageTime) {
                    lastMessageTime = message.getCreated().getTime();
                }
            }
        }
        if (senders.endsWith(", ")) {
            senders = senders.substring(0, senders.length() - 2);
        }
        // Written only when a newer message qualified, so a call after reset() with no new message
        // keeps the stored time.
        if (lastMessageTime > settings.lastChatNotificationTime().get())
            settings.lastChatNotificationTime().put(lastMessageTime);
    }

    public void reset() {
        chatIds.clear();
        messageLines.clear();
        title = "";
        senders = "";
        imageUrl = null;
        lastMessageTime = 0l;
        prefs.unreadChatCount().put(0);
    }

    public void showNotification() {

        // A second call with no addMessages in between returns here, because hasNewMessages was
        // cleared at the end of the previous post.
        if (!prefs.chatNotificationsEnabled().get() || !(prefs.unreadChatCount().get() > 0) || !hasNewMessages) {
            return;
        }
        // Build the base notification.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "general")
                        .setSmallIcon(R.drawable.ic_stat_amy_logo_white)
                        .setPriority(
                                NotificationType.PRIVATE_CHAT.ordinal() != 0 &&
                                        NotificationType.PRIVATE_CHAT.ordinal() != 5
                                        ? NotificationCompat.PRIORITY_DEFAULT : NotificationCompat.PRIORITY_HIGH
                        )
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setCategory(NotificationHelper.categoryFor(NotificationType.PRIVATE_CHAT))
                        .setAutoCancel(true)
                        .setColor(context.getResources().getColor(R.color.primaryColor))
                        .setLights(0xFFFF2200, 1000, 1000)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

        // Return if this is a message for the chat screen that's currently open.
        if (chatIds.size() == 1
                && chatPrefs.getPrivateChat().get().equals(chatIds.iterator().next())) {
            // Nothing is posted while the user is looking at that chat; addMessages has already
            // moved the stored time forward, so these messages will not qualify again.
            return;
        }
        // Lower the priority if the last chat notification is older than three hours.
        if (settings.lastChatNotificationTime().get() != 0
                && settings.lastChatNotificationTime().get() < System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3)) {
            // The builder starts at high priority only when PRIVATE_CHAT's ordinal is 0 or 5; e.g.
            // a stored time of 06:30 with now at 10:00 is older than 07:00, so priority drops to
            // default.
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        // Priority is also default while the main screen is showing or any private chat is open.
        if (chatPrefs.getMainActivity().get() || !chatPrefs.getPrivateChat().get().equals(0l)) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // Several chats: a title from resources, a subtitle with the line count and chat count,
        // and every collected line in an inbox.
        if (chatIds.size() > 1 && prefs.unreadChatCount().get() > 0) {
            mBuilder.setContentTitle(context.getResources().getString(R.string.multipleChatNotificationsTitle));
            mBuilder.setContentText(context.getResources().getString(R.string.chatSubtitle,
                    messageLines.size(),
                    chatIds.size()));
            inbox.setBigContentTitle(context.getResources().getString(R.string.chatSubtitle,
                    messageLines.size(),
                    chatIds.size()));
            for (CharSequence string : messageLines) {
                inbox.addLine(string);
            }
            // Counts unread messages beyond the listed lines; e.g. totalUnreadCount 7 with 4 lines
            // adds a summary for 3 more, while 0 or less adds none.
            int more = prefs.totalUnreadCount().get() - messageLines.size();
            if (more > 0) {
                inbox.setSummaryText(context.getResources().getString(R.string.moreXOthers, more));
            }
            mBuilder.setStyle(inbox);
        } else {
            // One chat with several lines lists them all under the chat title; a single line is
            // shown in full in big-text style; with no lines no title or text is set.
            if (messageLines.size() > 1 && prefs.unreadChatCount().get() > 0) {
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(context.getResources().getString(R.string.chatNotificationsSubtitle, messageLines.size()));
                inbox.setBigContentTitle(title);
                for (CharSequence string : messageLines) {
                    inbox.addLine(string);
                }
                int more = prefs.totalUnreadCount().get() - messageLines.size();
                if (more > 0) {
                    inbox.setSummaryText(context.getResources().getString(R.string.moreXOthers, more));
                }
                mBuilder.setStyle(inbox);
            } else if (messageLines.size() > 0) {
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(messageLines.get(0));
                style.setBigContentTitle(title);
                style.bigText(messageLines.get(0));
                mBuilder.setStyle(style);
            }
        }

        // The badge number is this class's unread counter, not totalUnreadCount.
        mBuilder.setNumber(prefs.unreadChatCount().get());

        // The picture is fetched only for a single chat, synchronously on the calling thread; an
        // IOException leaves the notification without a large icon.
        if (imageUrl != null && chatIds.size() == 1) {
            try {
                // Download and apply the chat's picture.
                URL url = new URL(imageUrl);
                URLConnection conn = url.openConnection();
                HttpURLConnection http = (HttpURLConnection) conn;
                http.setDoInput(true);
                http.connect();
                InputStream in = http.getInputStream();
                Bitmap icon = BitmapFactory.decodeStream(in);
                in.close();
                http.disconnect();
                mBuilder.setLargeIcon(icon);
            } catch (IOException e) {
            }
        }

        Intent resultIntent = new Intent(context, NotificationRedirect_.class);
        resultIntent.putExtra("moreThanOneChatNotification", chatIds.size() > 1);
        // With several chats this is whichever id the HashSet yields first, since the set has no
        // order.
        resultIntent.putExtra("itemId", chatIds.iterator().next());
        resultIntent.setAction(NotificationType.PRIVATE_CHAT.toString());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // each time a notification is posted.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a channel is required; it is created with the same "general" id the
            // builder uses, and repeating the call with that id keeps a single channel.
            mNotifyMgr.createNotificationChannel(new NotificationChannel("general", context.getResources().getString(R.string.general), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Builds the notification and issues it.
        mNotifyMgr.notify(NotificationHelper.notificationIdFor(NotificationType.PRIVATE_CHAT), mBuilder.build());

        // Reached only after posting; the early returns above leave the flag set.
        hasNewMessages = false;
    }
}
