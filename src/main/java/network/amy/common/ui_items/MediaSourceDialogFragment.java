/*
 * Dialog offering four media sources: camera photo, video capture, audio recording and a gallery
 * picker. Show flags from arguments or saved state decide which sources appear, and capture
 * sources are also hidden when no app handles their intent. Each click checks a storage
 * permission; a missing one is requested with code 105, 106, 107 or 101, and
 * onRequestPermissionsResult maps a grant back to the same launch. Photos and picks that are not
 * audio or video are broadcast as "newPicture". Audio and video are copied to a temp file and sent
 * to MediaEditActivity_, whose edited result is broadcast as "newMedia". Each broadcast dismisses
 * the dialog.
 */
package network.amy.common.ui_items;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.MediaType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import network.amy.common.data.ProductMedia;
import network.amy.components.media.MediaEditActivity_;
import network.amy.util.helpers.ImageHelper;

public class MediaSourceDialogFragment extends DialogFragment {
	/**
	 * Echoed in every broadcast so the receiver can tell which caller opened the dialog.
	 */
	String tag;
	boolean showVideo = true, showAudio = true, showGallery = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over arguments; its boolean reads have no default, but
		// onSaveInstanceState always writes all four keys.
		if ( savedInstanceState != null) {
			tag = savedInstanceState.getString("tag");
			showAudio = savedInstanceState.getBoolean("showAudio");
			showGallery = savedInstanceState.getBoolean("showGallery");
			showVideo = savedInstanceState.getBoolean("showVideo");

		} else if ( getArguments().getString("tag") != null ) {
			// Reached only when the arguments hold a tag; otherwise tag stays null and all three
			// flags stay true.
			tag = getArguments().getString("tag");
			showAudio = getArguments().getBoolean("showAudio", true);
			showGallery = getArguments().getBoolean("showGallery", true);
			showVideo = getArguments().getBoolean("showVideo", true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Retains the fragment instance across configuration changes.
		setRetainInstance(true);
		final View popupView = inflater.inflate(R.layout.dialog_media_source, container, false);
		// Must run before the dialog's content is set, because window features can only be
		// requested before content is added.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		LinearLayout camera = (LinearLayout) popupView.findViewById(R.id.camera);
		final LinearLayout video = (LinearLayout) popupView.findViewById(R.id.video);
		LinearLayout mic = (LinearLayout) popupView.findViewById(R.id.mic);
		LinearLayout gallery = (LinearLayout) popupView.findViewById(R.id.gallery);

		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Below API 23 the else branch is skipped, so a missing permission does nothing on
				// those versions.
				if (getActivity() != null)
					if ( ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
						launchCamera();
					} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105);
					}
			}
		});

		video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null)
					if ( ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
						startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 30);
					} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 106);
					}
			}
		});
		// Applies the show flag; the intent check further down can still hide this row but never
		// shows it again.
		video.setVisibility(showVideo ? View.VISIBLE : View.GONE);

		mic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null)
					if ( ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
						startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 40);
					} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 107);
					}
			}
		});
		mic.setVisibility(showAudio ? View.VISIBLE : View.GONE);

		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The gallery only reads content, so it checks READ_EXTERNAL_STORAGE, unlike the
				// capture sources.
				if ( ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
					launchGallery();
				} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
				}
			}
		});
		gallery.setVisibility(showGallery ? View.VISIBLE : View.GONE);

		// A null resolveActivity means no installed app handles the intent, so that source row is
		// removed.
		if ( new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(getActivity().getPackageManager()) == null )
			camera.setVisibility(View.GONE);
		if ( new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).resolveActivity(getActivity().getPackageManager()) == null )
			mic.setVisibility(View.GONE);
		if ( new Intent(MediaStore.ACTION_VIDEO_CAPTURE).resolveActivity(getActivity().getPackageManager()) == null )
			video.setVisibility(View.GONE);

		return popupView;
	}

	/**
	 * Shared by the camera click and the granted 105 permission result.
	 */
	private void launchCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The image is written to a file created by ImageHelper. 20 is the request code
		// onActivityResult checks first.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageHelper.getCameraFile(getActivity())));
		startActivityForResult(cameraIntent, 20);
	}

	private void launchGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		ArrayList<String> mimeTypes = new ArrayList<>();
		mimeTypes.add("image/*");
		if ( showVideo )
			mimeTypes.add("video/*");
		if ( showAudio )
			mimeTypes.add("audio/*");
		intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
		startActivityForResult(intent, 10);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled here; the editor's result uses its own result code,
		// handled in the last branch.
		if (resultCode == Activity.RESULT_OK) {
			// Code 20 is handled before data.getData() is read, since the photo goes to the file
			// given in EXTRA_OUTPUT.
			if ( requestCode == 20 ) {
				Intent picture = new Intent("newPicture");
				picture.putExtra("requestCode", requestCode);
				picture.putExtra("data", data);
				picture.putExtra("tag", tag);
				getActivity().sendBroadcast(picture);
				dismiss();

			} else if (data.getData() != null) {
				final String mediaType = getActivity().getContentResolver().getType(data.getData());
				// A substring test, so for example "video/mp4" and "audio/mpeg" both go to the
				// editor.
				if (mediaType != null && (mediaType.contains("video") || mediaType.contains("audio"))) { // copy video and audio into a temp file for the editor
					try {
						InputStream in = getActivity().getContentResolver().openInputStream(Uri.parse(data.getData().toString()));
						// A fixed name in the app's files directory, so each copy overwrites the
						// previous temp file.
						String toCopy = getActivity().getFilesDir() + "/_media_temp";
						// Audio gets an .mp3 suffix; video is written to the bare _media_temp
						// path.
						if ( mediaType.contains("audio") ) {
							toCopy += ".mp3";
						} else {
							int dotPos = data.getData().toString().lastIndexOf(".");
						}

						try {
							OutputStream out = null;
							// The nested finally blocks close the output and then the input even
							// if the copy throws.
							try {
								out = new FileOutputStream(toCopy);
								byte[] buf = new byte[1024];
								int len;
								// Copies 1024 bytes at a time until read returns -1 at end of
								// stream.
								while ((len = in.read(buf)) > 0) {
									out.write(buf, 0, len);
								}
							} finally {
								if (out != null) {
									out.close();
								}
							}
						} finally {
							in.close();
						}

						Intent editIntent = new Intent(getActivity(), MediaEditActivity_.class);
						editIntent.putExtra("file_path", toCopy);
						// The dialog stays open while the editor runs; its result arrives in the
						// RESULT_MEDIA_EDITED branch, which checks the result code only.
						startActivityForResult(editIntent, 98);
					} catch (IOException e) {
						// a failed copy leaves the dialog open
					}
				} else {
					Intent picture = new Intent("newPicture");
					picture.putExtra("requestCode", requestCode);
					picture.putExtra("data", data);
					picture.putExtra("tag", tag);
					getActivity().sendBroadcast(picture);
					dismiss();
				}
			}
		} else if ( resultCode == MediaEditActivity_.RESULT_MEDIA_EDITED) {
			Intent newMedia = new Intent("newMedia");
			ProductMedia productMedia = new ProductMedia();
			// Expects start, end, title and file_path extras plus a serialized MediaType under
			// "type"; file_path fills both the file path and the media URL.
			productMedia.setStart(data.getExtras().getInt("start"));
			productMedia.setEnd(data.getExtras().getInt("end"));
			productMedia.setType((MediaType)data.getExtras().getSerializable("type"));
			productMedia.setTitle(data.getExtras().getString("title"));
			productMedia.setFilePath(data.getExtras().getString("file_path"));
			productMedia.setMediaUrl(data.getExtras().getString("file_path"));

			newMedia.putExtra("mediaData", productMedia);
			newMedia.putExtra("tag", tag);
			getActivity().sendBroadcast(newMedia);
			dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the same four keys that onCreate restores.
		outState.putString("tag", tag);
		outState.putBoolean("showAudio", showAudio);
		outState.putBoolean("showVideo", showVideo);
		outState.putBoolean("showGallery", showGallery);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Codes 105 to 107 share one grant-or-explain flow because all three need
		// WRITE_EXTERNAL_STORAGE.
		switch (requestCode) {
			case 105:
			case 106:
			case 107:
				// An empty grantResults counts as a denial and shows the explanation instead.
				if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					switch (requestCode) {
						case 105:
							launchCamera();
							break;
						case 106:
							startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 30);
							break;
						case 107:
							startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 40);
							break;
					}
				}else if ( getActivity() != null ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					String message;
					switch (requestCode) {
						case 105:
							message = getActivity().getResources().getString(R.string.request_storage_permission_camera);
							break;
						case 106:
							message = getActivity().getResources().getString(R.string.request_storage_permission_video);
							break;
						case 107:
							message = getActivity().getResources().getString(R.string.request_storage_permission_audio);
							break;
						// Only 105 to 107 enter this case, so the default branch is never taken.
						default:
							message = "";
							break;
					}
					builder.setMessage(message);
					// The OK button only closes the alert; the user must tap the source again to
					// retry.
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
				break;
			// 101 is the gallery request, which needs READ_EXTERNAL_STORAGE.
			case 101:
				if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					launchGallery();
				}else if ( getActivity() != null ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getActivity().getResources().getString(R.string.request_storage_permission));
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
				break;
		}
	}
}
