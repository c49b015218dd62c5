/*
 * A fragment for one media item. newInstance packs the video flag and both URLs into the
 * fragment's arguments. onCreateView reads them back to load the picture, and it shows a play
 * button only for a video that has a video URL; tapping the button opens that URL through an
 * ACTION_VIEW intent.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaOrigin;

/**
 * A media page of a profile's header: the picture, and for a video a play mark that opens the
 * video.
 */
public class MediaStageFragment extends Fragment {

    public static MediaStageFragment newInstance(boolean isVideo, String picUrl, String videoUrl, MediaOrigin origin) {
        MediaStageFragment fragment = new MediaStageFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("isVideo", isVideo);
        arguments.putString("picUrl", picUrl);
        arguments.putString("videoUrl", videoUrl);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_stage, container, false);
        final Bundle arguments = getArguments();
        // A null picUrl leaves the image view as the layout defines it.
        if (arguments.getString("picUrl") != null) {
            ((SimpleDraweeView) view.findViewById(R.id.stageImage)).setImageURI(Uri.parse(arguments.getString("picUrl")));
        }
        View play = view.findViewById(R.id.stagePlay);
        // The button needs both the flag and a non-null videoUrl; otherwise the play view keeps
        // the visibility set in the layout.
        if (arguments.getBoolean("isVideo") && arguments.getString("videoUrl") != null) {
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the arguments at tap time. The intent goes to whichever
                    // app handles the URI, and startActivity throws ActivityNotFoundException if
                    // no app does.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arguments.getString("videoUrl"))));
                }
            });
        }
        return view;
    }
}
