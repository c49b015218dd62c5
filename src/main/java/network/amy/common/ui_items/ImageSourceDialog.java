/*
 * Lets the user pick a picture source, starts the matching picker for a result from this fragment,
 * and on success passes the outcome on as a broadcast limited to the app's own package. The camera
 * writes its full-size image to a file shared through a FileProvider, while the gallery answers
 * with a content URI in the result intent. The dialog closes after any result, successful or not.
 */
package network.amy.common.ui_items;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.fleeber.R;

import network.amy.util.helpers.ImageHelper;

/**
 * Asks for a picture from the camera (request 20) or the gallery (request 30), then broadcasts
 * "newPicture" with the request code, the result's intent ("data") and the arguments' tag and
 * showCropper, for the part of the screen that opened it.
 */
public class ImageSourceDialog extends DialogFragment {

    /**
     * Request codes; onActivityResult copies whichever one came back into the broadcast as
     * requestCode.
     */
    static final int CAMERA = 20;
    static final int GALLERY = 30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_source, container, false);
        view.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The authority packageName + ".pictures" must match a FileProvider declared for
                // the app; the write grant lets the camera app write into that file.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName() + ".pictures", ImageHelper.getCameraFile(getActivity())));
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(camera, CAMERA);
            }
        });
        view.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick sends nothing but still dismisses the dialog.
        if (resultCode == Activity.RESULT_OK) {
            Intent picture = new Intent("newPicture").setPackage(getActivity().getPackageName());
            picture.putExtra("tag", getArguments().getString("tag"));
            picture.putExtra("requestCode", requestCode);
            picture.putExtra("data", data);
            picture.putExtra("showCropper", getArguments().getBoolean("showCropper"));
            getActivity().sendBroadcast(picture);
        }
        dismiss();
    }
}
