/*
 * Editor that looks at each typed word and, for an @-prefixed word or a capitalized one, searches
 * profiles and lists the matches in a popup above or below the cursor line. Picking a profile
 * rewrites the current word with the name and leaves a pending tag, which the text watcher commits
 * on the following change by inserting it into tags and highlighting its range. Edits that overlap
 * a highlight remove it together with its tag, keeping tags aligned with highlights in text order.
 * getTaggedContent turns each highlighted range into a profile_tag element carrying the tag's id
 * and type.
 */
package network.amy.common.ui_items.message;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import unnamed.ProfileSearchRepository;

/**
 * EditText that suggests profiles in a popup while typing and highlights the tagged ones.
 */
public class TaggingEditText extends AppCompatEditText implements NetworkErrorHandler.MessageErrorListener {

    final Context context;
    ProfilesPopUp popUp;
    ProfileSearchRepository searcher;
    /**
     * Milliseconds of the latest edit, set in beforeTextChanged and compared in onTextTyped.
     */
    Long lastEditTime;
    /**
     * Bounds of the word around the edit as found by the watcher; wordEnd is exclusive and both
     * are used by the popup when replacing the word.
     */
    int wordStart = 0;
    int wordEnd = 0;
    int cursorPosition = 0;
    /**
     * Entry i pairs with the i-th BackgroundColorSpan in text order. removeSpansInRange,
     * addTag and getTaggedContent all index tags by that span position.
     */
    final List<ProfileTag> tags = new ArrayList<>();
    /**
     * A tag picked in the popup but not yet added; the next onTextChanged adds it, and onTextTyped
     * then clears tagPending.
     */
    ProfileTag pendingTag = null;
    boolean tagPending = false;
    /**
     * True while the latest word qualifies for a search; searchProfiles shows results only then.
     */
    boolean searchActive = false;
    HeaderInterceptor headerInterceptor;



    public TaggingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Removes highlights touched by an edit and the tags at the same positions. With deleted, a
     * span goes if the range covers its start, covers its end, or lies inside it. Otherwise start
     * is an insertion point: a span goes if start is strictly inside it, or sits at its end unless
     * the added text is a space, newline, period or comma, so typing "x" right after a tag breaks
     * it while a space keeps it.
     */
    static void removeSpansInRange(TaggingEditText editText, int start, int end, String addedText, boolean deleted){
        ArrayList<Integer> indexes = new ArrayList<>();
        int i = 0;
        for (Object obj : spansInOrder(editText)) {
            if (deleted) {
                if ((start <= editText.getText().getSpanStart(obj) && end > editText.getText().getSpanStart(obj))
                        || (start < editText.getText().getSpanEnd(obj) && end >= editText.getText().getSpanEnd(obj))
                        || (start >= editText.getText().getSpanStart(obj) && end <= editText.getText().getSpanEnd(obj))) {
                    editText.getText().removeSpan(obj);
                    indexes.add(i);
                }
            } else {
                if ((start > editText.getText().getSpanStart(obj) && start < editText.getText().getSpanEnd(obj))
                        || (start > editText.getText().getSpanStart(obj) && start <= editText.getText().getSpanEnd(obj) && !addedText.equals(" ") && !addedText.equals("\n")) && !addedText.equals(".") && !addedText.equals(",")) {
                    editText.getText().removeSpan(obj);
                    indexes.add(i);
                }
            }
            i++;
        }
        // Removing from the highest index down keeps earlier removals from shifting indexes still
        // to be removed.
        Collections.sort(indexes, Collections.reverseOrder());
        for (int index : indexes) {
            // An index with no matching tag is skipped.
            try {
                editText.tags.remove(index);
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * Inserts the tag before the first highlight that starts after it, keeping tags in span order,
     * then highlights its range; if none starts later it is appended. E.g. with highlights at 0
     * and 20, a tag at 10 goes to index 1.
     */
    static void addTag(TaggingEditText editText, ProfileTag tag) {
        boolean contains = false;
        int i = 0;
        for (Object obj : spansInOrder(editText)) {
            if (editText.getText().getSpanStart(obj) > tag.start) {
                contains = true;
                editText.tags.add(i, tag);
                editText.highlightRange(tag.start, tag.end);
                break;
            }
            i++;
        }
        if (!contains) {
            editText.tags.add(tag);
            editText.highlightRange(tag.start, tag.end);
        }
    }

    /**
     * The highlights sorted by where they start; getSpans gives them in the order they were set.
     */
    static Object[] spansInOrder(TaggingEditText editText) {
        Object[] spans = editText.getText().getSpans(0, editText.getText().length(), BackgroundColorSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(editText.getText()::getSpanStart));
        return spans;
    }

    private void highlightRange(int start, int end) {
        // Text typed at either edge does not grow the highlight.
        getText().setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.accentColor)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void searchProfiles(String text) {
        // A null result or an inactive search shows an empty list, which dismisses the popup.
        List<Profile> profiles = searcher.findProfiles(text);
        if (profiles != null && searchActive)
            showProfiles(profiles);
        else
            showProfiles(new ArrayList<>());
    }

    /**
     * Stops searching and dismisses when a tag was just picked, more than 15 tags exist, more than
     * one character was removed, or lastEditTime is 500 ms old or less. Otherwise an @ word longer
     * than two characters is searched without the @, and a word of three or more characters
     * starting in uppercase is searched as typed; anything else dismisses.
     */
    public void onTextTyped(String text, int lengthDelta) {
        if (tagPending || tags.size() > 15 || lengthDelta < -1 || System.currentTimeMillis() - this.lastEditTime <= 500) {
            searchActive = false;
            popUp.dismiss();
        } else {
            searchActive = true;
            if (text.startsWith("@") && text.length() > 2) {
                searchProfiles(text.substring(1));
            } else if (text.length() <= 2 || !Character.isUpperCase(text.charAt(0))) {
                searchActive = false;
                popUp.dismiss();
            } else {
                searchProfiles(text);
            }
        }
        // Cleared on every call, so a picked tag suppresses just one search.
        tagPending = false;
    }

    /**
     * Walks highlights in text order, pairing each non-empty one with the next tag, and splices
     * the element around its text. addAmount counts characters added by earlier splices so later
     * span offsets land right in the growing string. E.g. "Hi Ann" with a tag over 3..6 becomes
     * "Hi " + opening element + "Ann" + "</profile_tag>".
     */
    public String getTaggedContent() {
        int i = 0;
        int addAmount = 0;
        String previousTaggedContent = getText().toString();
        for (Object obj : spansInOrder(this)) {
            ProfileTag tag = tags.get(i);
            int length = previousTaggedContent.length();
            int start = getText().getSpanStart(obj);
            int end = getText().getSpanEnd(obj);
            if (start != end) {
                i++;
                String newTaggedContent = "<profile_tag id=\"" +
                        tag.profileId +
                        "\" extra=\"" +
                        tag.profileType +
                        "\">";
                StringBuilder append = new StringBuilder().append(start > 0 ? previousTaggedContent.substring(0, start + addAmount) : "")
                        .append(newTaggedContent);
                previousTaggedContent = append.append(previousTaggedContent.substring(start + addAmount, end + addAmount))
                        .append("</profile_tag>")
                        .append(previousTaggedContent.substring(end + addAmount))
                        .toString();
                // Grows by the opening element plus the closing element of this pass.
                addAmount += previousTaggedContent.length() - length;
            }
        }
        // Newlines become <br /> only after splicing, so span offsets still match the plain text
        // while splicing.
        return previousTaggedContent.replaceAll("\\n", "<br />");
    }

    /**
     * Fills the popup with one row per profile and places it against the cursor line; an empty
     * list dismisses it.
     */
    public void showProfiles(List<Profile> list) {
        if (list.size() > 0) {
            int selectionStart = getSelectionStart();
            Layout layout = getLayout();
            int line = layout.getLineForOffset(selectionStart);
            int lineCount = layout.getLineCount();
            int lineBelow = line + 1;
            if (lineBelow > getMaxLines())
                line = (getMaxLines() - (lineCount - lineBelow)) - 1;
            if (line < 0)
                line = 0;
            float baseline = layout.getLineBaseline(line);
            // Ascent is negative, so this is the top of the cursor line within the layout.
            float lineAscent = baseline + layout.getLineAscent(line);
            int y;
            int height;
            int gravity;
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int[] location = new int[]{0, 0};
            getLocationOnScreen(location);
            // Assumes the context is an Activity whose content holds a view_container; its height
            // bounds the popup's room.
            int containerHeight = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content)
                    .findViewById(R.id.view_container).getHeight();
            // Show the popup on the side of the cursor line that has more room
            if (location[1] + lineAscent > containerHeight - location[1] - lineAscent) {
                // y is measured up from the screen bottom, placing the popup 15dp above the line.
                gravity = Gravity.BOTTOM;
                y = Math.round(displayMetrics.density * 15.0f + (displayMetrics.heightPixels - location[1] - lineAscent));
                height = Math.round(location[1] + lineAscent - displayMetrics.density * 15.0f);
            } else {
                // The popup starts two text heights below the line top.
                gravity = Gravity.TOP;
                y = Math.round(getTextSize() * 2.0f + (location[1] + lineAscent));
                height = Math.round(containerHeight - location[1] - lineAscent - displayMetrics.density * 10.0f);
            }
            popUp.profileList.removeAllViews();
            float density = popUp.context.getResources().getDisplayMetrics().density;
            // Avatars are 30dp square with 10dp margins on every side.
            int avatarSize = (int) (30 * density);
            for (Profile profile : list) {
                View row = LayoutInflater.from(popUp.context).inflate(R.layout.item_simple_profile, null);
                TextView nameView = (TextView) row.findViewById(R.id.profileName);
                SimpleDraweeView avatarView = (SimpleDraweeView) row.findViewById(R.id.profilePicture);
                nameView.setText(profile.getName());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
                float margin = density * 10.0f;
                layoutParams.setMargins(Math.round(margin), Math.round(margin), Math.round(margin), Math.round(margin));
                avatarView.setLayoutParams(layoutParams);
                if (profile.getAvatar() != null) {
                    avatarView.setImageURI(Uri.parse(profile.getAvatar()));
                } else {
                    avatarView.setImageURI(Uri.EMPTY);
                }
                // The row's tag is how ProfilePopUpClickListener recovers the profile.
                row.setTag(profile);
                row.setOnClickListener(new ProfilePopUpClickListener(popUp));
                popUp.profileList.addView(row);
            }
            // Rows count as 60dp each; if they need more than the room, the popup is capped at
            // height, otherwise sized to the rows, e.g. 3 rows at density 2 give 360 px. A showing
            // popup is resized with update because setHeight only takes effect on the next show.
            if (list.size() * 60 * displayMetrics.density >= height) {
                if (!this.popUp.isShowing()) {
                    this.popUp.setHeight(height);
                } else {
                    this.popUp.update(this.popUp.getWidth(), height);
                }
            } else if (!this.popUp.isShowing()) {
                this.popUp.setHeight(Math.round(displayMetrics.density * 60.0f * list.size()));
            } else {
                this.popUp.update(this.popUp.getWidth(), Math.round(displayMetrics.density * 60.0f * list.size()));
            }
            this.popUp.showAtLocation(this, Gravity.CENTER_HORIZONTAL | gravity, 0, y);
        } else
            this.popUp.dismiss();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
        // Back closes an open popup first and is consumed, so it doesn't also leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && popUp.isShowing()) {
            popUp.dismiss();
            return true;
        }
        return super.onKeyPreIme(keyCode, keyEvent);
    }

    /**
     * Errors reported through this listener are ignored.
     */
    @Override
    public void onMessageError(HttpStatusCodeException apiError, String message) {

    }

    /**
     * Range [start, end) of a tagged name in the text, plus the profile id and type written out by
     * getTaggedContent.
     */
    class ProfileTag {
        public int start;
        public int end;
        public Long profileId;
        public int profileType;

        ProfileTag(TagTextWatcher watcher) {
        }
    }
}
