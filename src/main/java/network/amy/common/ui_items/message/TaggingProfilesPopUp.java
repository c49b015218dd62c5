/*
 * Popup for TaggingEditText where choosing a profile replaces the current word with the profile's
 * name and stores a pending tag over that name. The watcher commits the tag on the text change
 * this replacement causes. Before replacing, it checks whether the words just before the current
 * word match the leading parts of the name, so a partly typed full name is replaced as a whole.
 */
package network.amy.common.ui_items.message;

import android.content.Context;

import com.fleeber.api.domain.Profile;

import unnamed.TextNormalizer;

class TaggingProfilesPopUp extends ProfilesPopUp {
    final TaggingEditText editor;

    TaggingProfilesPopUp(TaggingEditText taggingEditText, Context context) {
        super(context);

        this.editor = taggingEditText;
    }

    @Override
    public void onProfileSelected(Profile profile) {
        // The flag and pending tag must be set before the replace below, whose text change is what
        // makes the watcher add the tag.
        this.editor.tagPending = true;
        TaggingEditText.ProfileTag tag = this.editor.new ProfileTag(null);
        tag.profileId = profile.getId();
        tag.profileType = profile.getProfileTypeId();
        this.editor.pendingTag = tag;
        String[] nameParts = profile.getName().split(" ");
        int length = nameParts.length;
        String[] precedingWords = this.editor.getText().toString().substring(0, this.editor.wordStart).split("[ \n.,]");
        boolean matched = false;
        int i = 0;
        // Look for leading parts of the name already typed before the current word
        for (int depth = 0; depth < length - 1 && precedingWords.length > depth; depth++) {
            matched = true;
            i = 0;
            // Depth d compares the last d+1 preceding words with name parts 0..d in order. E.g.
            // for "Ann Smith" and text "Hi Ann Sm", depth 0 matches "Ann" with "Ann", leaving i at
            // 1, so wordStart moves back from 7 to 3.
            while (i <= depth) {
                if (!TextNormalizer.normalize(precedingWords[(precedingWords.length - i) - 1].toLowerCase()).equals(TextNormalizer.normalize(nameParts[(depth - i)].toLowerCase())))
                    matched = false;
                i++;
            }
            if (matched)
                break;
        }
        if (matched) {
            for (int j = 0; j < i; j++) {
                // Steps back to the start of each matched word, over whatever separators follow it,
                // so "Ann Sm" and "Ann, Sm" are replaced as a whole.
                this.editor.wordStart = this.editor.getText().toString().lastIndexOf(precedingWords[(precedingWords.length - j) - 1], this.editor.wordStart - 1);
            }
        }
        tag.start = this.editor.wordStart;
        // The end matches the replacement below, since the whole name is written starting at
        // wordStart.
        tag.end = tag.start + profile.getName().length();
        this.editor.getText().replace(this.editor.wordStart, this.editor.wordEnd, profile.getName());
        this.editor.pendingTag = tag;
        this.editor.popUp.dismiss();
    }
}
