/*
 * Watches edits in a TaggingEditText: it drops highlights an edit overlaps, commits a tag picked
 * from the popup, and finds the word around the edit to hand to onTextTyped. beforeTextChanged
 * records the cursor and edit time that onTextChanged then reads, so the two depend on running in
 * that order.
 */
package network.amy.common.ui_items.message;

import android.text.Editable;
import android.text.TextWatcher;

class TagTextWatcher implements TextWatcher {
    final TaggingEditText editor;

    TagTextWatcher(TaggingEditText taggingEditText) {
        this.editor = taggingEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.editor.cursorPosition = this.editor.getSelectionStart();
        this.editor.lastEditTime = System.currentTimeMillis();
        // count - after > 0 means text is being removed, so highlights touching the range from the
        // edit start to the cursor go with their tags.
        if (count - after > 0)
            TaggingEditText.removeSpansInRange(this.editor, start, this.editor.cursorPosition, "", true);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String str;
        if (before != count) {
            CharSequence subSequence;
            try {
                // On a deletion before exceeds count, so this range runs backwards and throws; the
                // added text then counts as empty.
                subSequence = charSequence.subSequence(start + before, start + count);
            } catch (Exception e) {
                subSequence = "";
            }
            str = subSequence.toString();
            int lengthDelta = count - before;
            if (lengthDelta > 0)
                TaggingEditText.removeSpansInRange(this.editor, this.editor.cursorPosition, this.editor.cursorPosition, str, false);
            if (this.editor.tagPending)
                TaggingEditText.addTag(this.editor, this.editor.pendingTag);
            // wordStart is one past the last space before the edit point, with newlines counted as
            // spaces; on an insertion the typed character is included. E.g. "hi Ann" after typing
            // the final "n" at start 5 searches "hi Ann", finds the space at 2 and gives 3.
            this.editor.wordStart = charSequence.length() > 0 ? charSequence.toString().replaceAll("\n", " ").substring(0, ((lengthDelta > 0 ? 1 : 0) + start)).lastIndexOf(" ") + 1 : 0;
            this.editor.wordEnd = charSequence.length() > 0 ? charSequence.toString().replaceAll("\n", " ").indexOf(" ", start + (lengthDelta > 0 ? 1 : 0)) : 0;
            if (this.editor.wordStart < 0)
                this.editor.wordStart = 0;
            // With no space after the edit, the word runs to the end of the text, so "hi Ann"
            // yields "Ann".
            if (this.editor.wordEnd < 0)
                this.editor.wordEnd = charSequence.length();
            str = charSequence.toString().substring(this.editor.wordStart, this.editor.wordEnd);
            this.editor.onTextTyped(str, lengthDelta);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
