package unnamed;

import android.content.Intent;
import android.os.Bundle;

import network.amy.common.ui_items.MediaSourceDialogFragment;

/**
 * The product form's media picker: the media source dialog under the form's tag, whose pictures
 * come back as newPicture broadcasts, and whose video or audio goes to the trim editor for the form
 * itself, which gets the edited media as the result of request 98.
 */
public class MediaDialog extends MediaSourceDialogFragment {

    public MediaDialog() {
        Bundle arguments = new Bundle();
        arguments.putString("tag", "addProductMedia");
        setArguments(arguments);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // 98 is the trim editor
        if (requestCode == 98) {
            getActivity().startActivityForResult(intent, requestCode);
            dismiss();
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }
}
