/*
 * Builds a thumbnail view for one ProductMedia from media_thumb_model; subclasses supply onRemove,
 * which the remove icon calls with that media. Only media whose origin is FLEEBER get a preview.
 * Unsaved media, those with a null id, are rendered locally: pictures from their raw bytes and
 * videos from a frame at their start time. Saved media load their URL into a Fresco
 * SimpleDraweeView instead. Audio always shows a fixed icon. The media container is given zero
 * width and the passed weight, so several thumbnails share a LinearLayout row.
 */
package network.amy.common.ui_items;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaOrigin;

import network.amy.common.data.ProductMedia;

public abstract class MediaThumbnailFactory {
	public abstract void onRemove(ProductMedia media);

	public View createThumbnailView(final ProductMedia media, Context context, boolean showRemove, Integer thumbHeight, Float thumbWeight) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the container's layout params are set in code below.
		View view = inflater.inflate(R.layout.media_thumb_model, null);

		FrameLayout mediaContainer = (FrameLayout) view.findViewById(R.id.media_container);
		ImageView picturePreview = (ImageView) view.findViewById(R.id.picturePreview);
		SimpleDraweeView picturePreviewFresco = (SimpleDraweeView) view.findViewById(R.id.picturePreviewFresco);
		ImageView removeIcon = (ImageView) view.findViewById(R.id.removeIcon);

		// Media of any other origin get no preview, only the optional remove icon and the sizing.
		if (media.getOrigin().equals(MediaOrigin.FLEEBER)) {
			// ordinal 0 shows a picture, 1 a video frame, 2 an audio icon
			switch (media.getType().ordinal()) {
				case 2:
					picturePreview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_audiotrack_white_40dp));
					picturePreview.setScaleType(ImageView.ScaleType.CENTER);
					picturePreview.setVisibility(View.VISIBLE);
					break;
				case 1:
					picturePreview.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_movie_white_24dp));
					picturePreview.setScaleType(ImageView.ScaleType.CENTER);
					// The half alpha stays on this view, so a local video frame set below is
					// dimmed as well.
					picturePreview.setAlpha(0.5f);

					if (media.getId() == null) {
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						retriever.setDataSource(context, Uri.parse(media.getFilePath()));
						// getFrameAtTime takes microseconds, so a start of 3 seconds becomes
						// 3,000,000; OPTION_CLOSEST picks the frame nearest that time.
						picturePreview.setImageBitmap(retriever.getFrameAtTime(media.getStart() * 1000000, MediaMetadataRetriever.OPTION_CLOSEST));
						picturePreview.setVisibility(View.VISIBLE);
					} else {
						picturePreviewFresco.setImageURI(Uri.parse(media.getMediaUrl()));
						picturePreviewFresco.setVisibility(View.VISIBLE);
					}
					// For saved videos this keeps the dimmed movie icon visible together with the
					// Fresco image.
					picturePreview.setVisibility(View.VISIBLE);
					break;
				case 0:
					if (media.getId() == null) {
						byte[] raw = media.getData();
						// decodeByteArray returns null for bytes it cannot decode, which leaves
						// the preview empty.
						picturePreview.setImageBitmap(BitmapFactory.decodeByteArray(raw, 0, raw.length));
						picturePreview.setVisibility(View.VISIBLE);
					} else {
						picturePreviewFresco.setImageURI(Uri.parse(media.getMediaUrl()));
						picturePreviewFresco.setVisibility(View.VISIBLE);
					}
					break;
			}
		}

		// Without showRemove the icon keeps the visibility set in the layout, and no listener is
		// attached.
		if (showRemove) {
			removeIcon.setVisibility(View.VISIBLE);
			removeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRemove(media);
				}
			});
		}

		LinearLayout.LayoutParams imageParams =
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, thumbWeight);
		mediaContainer.setLayoutParams(imageParams);

		return view;
	}
}
