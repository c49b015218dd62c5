/*
 * Holds shared actions for publication screens: it builds the intent that opens a private chat
 * with a profile, and it renders message HTML into a TextView. linkifyText sanitises the HTML,
 * swaps each profile_tag element for its plain text, marks that text with a clickable span that
 * opens the matching profile screen, and then links URLs and hashtags. Errors passed to
 * onMessageError are shown as a toast.
 */
package network.amy.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fleeber.R;
import com.fleeber.api.domain.chat.Chat;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import network.amy.profiles.BandProfile_;
import network.amy.profiles.CommonProviderProfile_;
import network.amy.profiles.UserMusicianProfile_;
import network.amy.react.chats.ChatMessagesActivity_;
import network.amy.util.helpers.EventTracker;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import unnamed.NoteApi;
import unnamed.PublicationApi;
import unnamed.ActivityPresenter;

public class PublicationLinker implements NetworkErrorHandler.MessageErrorListener {
    ActivityPresenter userSession;
    EventTracker analytics;
    NoteApi noteService;
    PublicationApi publicationService;
    HeaderInterceptor headerInterceptor;

    Context context;

    /**
     * A chat with oneself shows a toast and throws a plain Exception, so callers must catch it to
     * stop navigation. A target id of 0 is only logged to Crashlytics as a non-fatal; the intent
     * is still built.
     */
    public Intent createChatIntent(Long targetProfileId) throws Exception {
        List<Long> participants = new ArrayList<>();

        if(userSession.profileId().get().equals(targetProfileId)) {
            Toast.makeText(context, R.string.private_chat_self, Toast.LENGTH_LONG).show();
            throw new Exception();
        }
        else {
            String chatHash;
            Bundle extras = new Bundle();
            if(targetProfileId == 0) {
                try {
                    throw new RuntimeException("chat with hash p0");
                } catch (RuntimeException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
            participants.add(targetProfileId);
            participants.add(userSession.profileId().get());
            // The hash is computed from the list in the order target first, then the current
            // profile.
            chatHash = Chat.getHash(participants);

            Intent chatIntent = new Intent(context, ChatMessagesActivity_.class);
            chatIntent.putExtra("hash", chatHash);
            chatIntent.putExtras(extras);

            return chatIntent;
        }
    }

    public void linkifyText(TextView txtView, String input, final Context context, boolean clickable) {
        Document.OutputSettings settings = new Document.OutputSettings();
        settings.prettyPrint(false);
        // Keeps only br and profile_tag elements, with just the id and extra attributes on
        // profile_tag; every other tag is stripped and its text kept. Every br form then becomes a
        // newline, and entities are unescaped.
        String cleanHtml = Jsoup.clean(input, "", new Whitelist().addTags("br").addAttributes("profile_tag", "id", "extra"), settings);
        input = StringEscapeUtils.unescapeHtml(cleanHtml.replaceAll("<br>", "\n").replaceAll("<br/>", "\n").replaceAll("<br />", "\n"));

        // Group 1 is the whole tag, group 2 its id, group 3 its profile type and group 4 its
        // display text; start and end are taken from group 1 because the pattern also consumes
        // text before the tag.
        Pattern pattern = Pattern.compile(".*?(<profile_tag id=\"(\\d*)\" extra=\"(\\d*)\">([^<>]+)</profile_tag>).*?");
        Matcher matcher = pattern.matcher(input);

        final ArrayList<ProfileTag> matches = new ArrayList<>();
        while (matcher.find()) {
            ProfileTag profileTag = new ProfileTag();
            profileTag.profileId = Long.parseLong(matcher.group(2));
            profileTag.profileType = Integer.parseInt(matcher.group(3));
            profileTag.text = matcher.group(4);
            profileTag.start = matcher.start(1);
            profileTag.end = matcher.end(1);
            profileTag.length = matcher.group(1).length();
            matches.add(profileTag);
        }
        // Each replacement shortens the string, so offset holds how many characters earlier tags
        // removed. For "hi " followed by a 47-character tag showing "Ann", start stays 3, end goes
        // from 50 to 6, and any later tag shifts left by 44.
        int offset = 0;
        for(ProfileTag match : matches) {
            input = input.substring(0, match.start - offset) + match.text + input.substring(match.end - offset);
            match.start -= offset;
            offset = offset + (match.length - match.text.length());
            match.end -= offset;
        }

        //Create a custom SpannableString
        SpannableString spannableString = new SpannableString(input);
        for (ProfileTag tag : matches) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // Every tag is styled alike, but navigation happens only when clickable is
                    // true.
                    if(clickable) {
                        Bundle parameters = new Bundle();

                        // The profile screen is chosen by the type's position in ProfileTypeBase
                        int ordinal = ProfileTypeBase.findById(tag.profileType).ordinal();
                        Intent clickIntent;
                        // Ordinals 0 and 1 open the musician profile, 19 opens the band profile,
                        // and every other ordinal opens the common provider profile; each receives
                        // the tag's type and id.
                        if (ordinal == 0 || ordinal == 1)
                            clickIntent = new Intent(context, UserMusicianProfile_.class);
                        else if (ordinal == 19)
                            clickIntent = new Intent(context, BandProfile_.class);
                        else
                            clickIntent = new Intent(context, CommonProviderProfile_.class);
                        parameters.putInt("profileType", tag.profileType);
                        parameters.putLong("profileId", tag.profileId);
                        clickIntent.putExtras(parameters);
                        context.startActivity(clickIntent);
                        analytics.logProfileOpened("timelineTarget");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    super.updateDrawState(ds);
                    // Tags are drawn in the primary colour without an underline, even when they
                    // are not clickable.
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(R.color.primaryColor));
                }
            }, tag.start, tag.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        txtView.setText(spannableString);
        // LinkMovementMethod is needed for the clickable spans to receive taps.
        txtView.setMovementMethod(LinkMovementMethod.getInstance());

        Linkify.addLinks(txtView, Linkify.ALL);

        // Returns the matched text unchanged, so with an empty scheme the link target of "#music"
        // is "#music" itself.
        Linkify.TransformFilter hashtagFilter = new Linkify.TransformFilter() {
            public String transformUrl(final Matcher match, String url) {
                return match.group();
            }
        };

        Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_-]+)");
        Linkify.addLinks(txtView, hashtagPattern, "", null, hashtagFilter);
    }

    public void removePublication(Long publicationId, boolean mainPublication, int position) {
        throw null;
    }

    public void reportPublication(Long publicationId) {
        throw null;
    }

    public void toggleNote(Long publicationId, TextView countText, boolean noted) {
        throw null;
    }

    public void setNoteState(TextView noteCountText, boolean noted) {
        throw null;
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message){
        if(error != null)
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Holds one parsed profile tag; start and end index its display text in the rewritten string,
     * and length is the markup length used to compute the shift.
     */
    private class ProfileTag {
        public Long profileId;
        public int profileType;
        public int start;
        public int end;
        public String text;
        public int length;
    }
}
