/*
 * Runs a started foreground service that takes a media item and publication data from the intent
 * extras, trims the media with ffmpeg and uploads the trimmed file with the publication as a
 * multipart form. onStartCommand shows an ongoing notification and calls sendPublication.
 * sendPublication sets apiClient's timeout, error listener and request headers from userSession,
 * then hands off to trimMedia. The ffmpeg success callback calls uploadPublicationMedia, while
 * ffmpeg failures and HTTP errors reported to the listener lead to notifyProcessingError. Both
 * outcome notifications post under id 400, drop the foreground notification and stop the service.
 */
package network.amy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.fleeber.R;
import com.fleeber.api.domain.publications.FleeberMessageMediaVO;
import com.fleeber.api.domain.publications.NewPublicationData;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.gson.Gson;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import network.amy.common.data.ProductMedia;

import unnamed.HeaderInterceptor;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.NetworkErrorHandler;
import unnamed.PublicationApi;
import unnamed.Strings;
import unnamed.ActivityPresenter;

/**
 * Service that trims a media file in the background and sends it with a publication.
 */
public class SendPublicationMediaService extends Service implements NetworkErrorHandler.MessageErrorListener {

	/**
	 * Passed to NetworkErrorHandler.applyTimeouts together with the API client's underlying client
	 * in sendPublication.
	 */
	HeaderInterceptor headerInterceptor;

	/**
	 * REST client used for the upload; sendPublication sets its headers and error handling, so it
	 * has to run before uploadPublicationMedia.
	 */
	PublicationApi apiClient;

	/**
	 * Source of the app version, user id, profile id and API token that sendPublication writes
	 * into the request headers.
	 */
	ActivityPresenter userSession;

	// Default method
	@Override
	public IBinder onBind(final Intent intent) {
		// Returning null means clients cannot bind; the service is only used by starting it
		// through onStartCommand.
		return null;
	}

	/**
	 * We already have a trimmed out media file ready to be uploaded, so we should call the API and do so.
	 *
	 * @param media the file and its metadata
	 * @param msg   the publication data
	 * @param file  the file to be sent.
	 */
	void uploadPublicationMedia(
		final ProductMedia media, final NewPublicationData msg, final File file) {
		// Multipart body holding the publication as JSON, the media type name, the file itself and
		// its extension.
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();

		FleeberMessageMediaVO mediaVO = new FleeberMessageMediaVO();
		mediaVO.setTitle(media.getTitle());

		// The media title travels inside the serialized publication, so it must be attached before
		// the Gson call below.
		msg.setFleeberMessageMediaVO(mediaVO);

		formData.add("message", new Gson().toJson(msg));
		formData.add("type", media.getType().toString());
		formData.add("file", new FileSystemResource(file));

		// The extension is the text after the last dot of the absolute path, e.g.
		// ".../files42_trimmed.mp4" gives "mp4".
		String[] splitPath = file.getAbsolutePath().split("\\.");
		formData.add("fileExtension", splitPath[splitPath.length - 1]);

		// Only a non-null response raises the success notification; HTTP errors reach
		// onMessageError through the listener registered in sendPublication.
		if (this.apiClient.sendPublicationMedia(formData) != null) {
			this.notifyMediaSent();
		}
		// The trimmed copy is deleted whether or not the upload returned a response.
		try {
			file.delete();
		} catch (NullPointerException e) {
			// Noop
		}
	}

	/**
	 * Notify that some issue happened with processing. There isn't much that user can do if it keeps there.
	 */
	void notifyProcessingError() {
		// Posted on the "general" channel with high priority; on Android O and later the channel
		// is created below before notify is called.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "general")
			.setContentTitle(getResources().getString(R.string.processing_media_issue_title))
			.setContentText(getResources().getString(R.string.processing_media_issue))
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setCategory(NotificationCompat.CATEGORY_MESSAGE)
			.setSmallIcon(R.drawable.ic_stat_amy_logo_white)
			.setColor(getResources().getColor(R.color.primaryColor));

		NotificationCompat.BigTextStyle bigTextStyle =
			new NotificationCompat.BigTextStyle();

		bigTextStyle.bigText(getResources().getString(R.string.processing_media_issue));
		bigTextStyle.setBigContentTitle(getResources().getString(R.string.processing_media_issue_title));
		builder.setStyle(bigTextStyle);

		Notification notification = builder.build();
		NotificationManager
			notificationManager =
			(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels exist only from Android O; creating a channel that already exists does not add
		// a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "general";
			String channelName = getResources().getString(R.string.general);
			int priority = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, channelName, priority);

			notificationManager.createNotificationChannel(channel);
		}
		// Uses the same id 400 as notifyMediaSent, so a later outcome replaces an earlier one.
		// stopForeground(true) removes the ongoing notification started with id 1, and stopSelf
		// ends the service.
		notificationManager.notify(400, notification);
		this.stopForeground(true);
		this.stopSelf();
	}

	/**
	 * Notify that media were sent successfully.
	 */
	void notifyMediaSent() {
		// Same layout as notifyProcessingError, but with default priority and the success texts.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "general")
			.setContentTitle(getResources().getString(R.string.media_sent_title))
			.setContentText(getResources().getString(R.string.media_sent))
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setCategory(NotificationCompat.CATEGORY_MESSAGE)
			.setSmallIcon(R.drawable.ic_stat_amy_logo_white)
			.setColor(getResources().getColor(R.color.primaryColor));

		NotificationCompat.BigTextStyle bigTextStyle =
			new NotificationCompat.BigTextStyle();

		bigTextStyle.bigText(getResources().getString(R.string.media_sent));
		bigTextStyle.setBigContentTitle(getResources().getString(R.string.media_sent_title));
		builder.setStyle(bigTextStyle);

		Notification notification = builder.build();
		NotificationManager
			notificationManager =
			(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "general";
			String channelName = getResources().getString(R.string.general);
			int priority = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, channelName, priority);

			notificationManager.createNotificationChannel(channel);
		}
		// Shares id 400 with the error notification and ends the service the same way.
		notificationManager.notify(400, notification);
		this.stopForeground(true);
		this.stopSelf();
	}

	/**
	 * Send a publication as a service.
	 *
	 * @param media the file and its metadata
	 * @param msg   the publication data.
	 */
	void sendPublication(final ProductMedia media, final NewPublicationData msg) {

		// Unlike the helpers that call applyDefaultTimeouts, the upload client gets an explicit
		// timeout value of 240000.
		NetworkErrorHandler.applyTimeouts(apiClient.getClient(), this.headerInterceptor, 240000);
		// Registers this service as the error listener, so HTTP errors on apiClient end in
		// onMessageError and the error notification.
		NetworkErrorHandler.handleNetworkError(this.apiClient, this, this, false);

		// Example: app version 3.2, SDK 29 and user 42 give "fleeber v3.2 Android 29 id42".
		this.apiClient.setHeader("User-Agent",
			Strings.newBuilder("fleeber v").append(this.userSession.appVersion().get().toString())
				.append(" Android ").append(Build.VERSION.SDK_INT).append(" id").append(this.userSession.userId().get().toString()).toString());
		this.apiClient.setHeader("UserID", this.userSession.userId().get().toString());
		this.apiClient.setHeader("profileId", this.userSession.profileId().get().toString());
		this.apiClient.setHeader("ApiToken",
			this.userSession.apiToken().get()
		);
		this.apiClient.setHeader("appVersion", this.userSession.appVersion().get().toString());

		this.apiClient.setHeader("Accept-Language", Locale.getDefault().toString());

		// A fixed credential pair is joined with a colon, Base64-encoded without line breaks and
		// sent after "Basic " in the Authorization header.
		String credentials = "syrrore" + ":" + "jungnterngfrperg";
		byte[] credentialsBytes = credentials.getBytes();
		String base64encodedCredentials = Base64.encodeToString(credentialsBytes, Base64.NO_WRAP);
		this.apiClient.setHeader("Authorization",
			String.format("Basic %s", base64encodedCredentials));
		// Sends the SHA-1 hex digest of the first signing certificate; if the package lookup or
		// the digest algorithm fails, the header is left out and sending continues.
		try {
			PackageInfo info = this.getPackageManager()
				.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures.length > 0) {
				Signature signature = info.signatures[0];
				String signatureText = HeaderInterceptor.digestHex(signature.toByteArray(), "SHA1");
				apiClient.setHeader("mayIMakeMusic", signatureText);
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
			// Noop
		}

		// Trimming starts from the file at the media's stored path, using the start and end stored
		// on the media.
		this.trimMedia(media, msg, new File(media.getFilePath()), media.getStart(), media.getEnd()
		);
	}

	/**
	 * Trims the file to the given range with ffmpeg and then uploads the result.
	 *
	 * @param media     the file and its metadata
	 * @param msg       the (already built with text) publication data
	 * @param file      the (already copied to working space) file
	 * @param startTime the start of the kept range
	 * @param endTime   the end of the kept range
	 */
	void trimMedia(
		final ProductMedia media, final NewPublicationData msg, final File file,
		final int startTime, final int endTime) {
		// Library instance obtained with this service as its context.
		final FFmpeg ffmpeg = FFmpeg.getInstance(SendPublicationMediaService.this);

		try {
			String[] splitPath = file.getAbsolutePath().split("\\.");
			final String extension = splitPath[splitPath.length - 1];
			final File filesDir = getFilesDir();
			String[] trimCommand;
			final String outputName;
			// Type ordinal 1 is copied into mp4, 2 is re-encoded to mp3, anything else keeps its extension.
			switch (media.getType().ordinal()) {
				case 1:
					// The output goes under the app's files directory path with a random number
					// from 0 to 100 in its name.
					outputName =
						filesDir.getAbsolutePath() + Math.round(Math.random() * 100) +
							"_trimmed.mp4";
					// Seeks to startTime before the input and keeps endTime minus startTime while
					// copying streams without re-encoding; e.g. start 5 and end 20 give "-ss 5 ...
					// -t 15". "-y" overwrites an existing output of the same name.
					trimCommand = new String[]{
						"-ss", String.valueOf(startTime), "-i", file.getAbsolutePath(), "-t",
						String.valueOf(endTime - startTime),
						"-y", "-async", "1", "-c", "copy", outputName
					};
					break;
				case 2:
					outputName =
						filesDir.getAbsolutePath() + Math.round(Math.random() * 100) +
							"_trimmed.mp3";
					// Same range as above, but the audio is encoded with libmp3lame for the mp3
					// output.
					trimCommand = new String[]{
						"-ss", String.valueOf(startTime), "-i", file.getAbsolutePath(), "-t",
						String.valueOf(endTime - startTime),
						"-y", "-async", "1", "-c:a", "libmp3lame", outputName
					};
					break;
				default:
					// Other types keep the input's extension and copy streams unchanged.
					outputName =
						filesDir.getAbsolutePath() + Math.round(Math.random() * 100) +
							"_trimmed." + extension;
					trimCommand = new String[]{
						"-ss", String.valueOf(startTime), "-i", file.getAbsolutePath(), "-t",
						String.valueOf(endTime - startTime),
						"-y", "-async", "1", "-c", "copy", outputName
					};
			}

			// execute returns at once and the result arrives in the handler callbacks, so the
			// upload happens inside onSuccess rather than after this call.
			ffmpeg.execute(trimCommand, new FFmpegExecuteResponseHandler() {
				@Override
				public void onStart() {
					// Noop
				}

				@Override
				public void onFailure(String s) {
					// Stops the ffmpeg process before the error notification stops the service.
					ffmpeg.killRunningProcesses();
					SendPublicationMediaService.this.notifyProcessingError();
				}

				@Override
				public void onProgress(String s) {
					// Noop
				}

				@Override
				public void onSuccess(String s) {
					// outputName is final, so the callback reuses the exact path chosen in the
					// switch.
					File trimmedFile = new File(outputName);
					SendPublicationMediaService.this.uploadPublicationMedia(media, msg, trimmedFile);

					// Runs only after uploadPublicationMedia has returned.
					ffmpeg.killRunningProcesses();
				}

				@Override
				public void onFinish() {
					// Noop
				}
			});
		} catch (FFmpegCommandAlreadyRunningException e) {
			// Thrown when another ffmpeg command is already running; the service reports an error
			// and stops.
			SendPublicationMediaService.this.notifyProcessingError();
			ffmpeg.killRunningProcesses();
		}
	}

	@Override
	public void onMessageError(HttpStatusCodeException error, String errorMessage) {
		// Any HTTP error on apiClient ends in the error notification and stops the service.
		this.notifyProcessingError();
	}

	/**
	 * Dispatch send command and start foreground service.
	 * @param intent the intent to extract arguments
	 * @param flags the flags
	 * @param startId the start ID.
	 *
	 * @return the return code for system for it to know how to handle stopping this.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// On Android O and later the channel must exist before startForeground posts its
		// notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager
				notificationManager =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			String channelId = "general";
			String channelName = getResources().getString(R.string.general);
			int priority = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, channelName, priority);

			notificationManager.createNotificationChannel(channel);
		}

		// Indeterminate, ongoing progress notification shown while trimming and uploading.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "general")
			.setContentTitle(getResources().getString(R.string.sending_media))
			.setContentText(getResources().getString(R.string.sending_media_content))
			.setPriority(NotificationCompat.PRIORITY_HIGH)
			.setCategory(NotificationCompat.CATEGORY_MESSAGE)
			.setSmallIcon(R.drawable.ic_stat_amy_logo_white)
			.setColor(getResources().getColor(R.color.primaryColor))
			.setOngoing(true)
			.setAutoCancel(false)
			.setProgress(0, 0, true);

		NotificationCompat.BigTextStyle bigTextStyle =
			new NotificationCompat.BigTextStyle();

		bigTextStyle.bigText(getResources().getString(R.string.sending_media_content));
		bigTextStyle.setBigContentTitle(getResources().getString(R.string.sending_media));
		builder.setStyle(bigTextStyle);

		Notification notification = builder.build();

		// Foreground notification with id 1; stopForeground(true) in both outcome notifiers
		// removes it.
		startForeground(1, notification);

		// Expects a ProductMedia under "publicationMedia" and a NewPublicationData under
		// "publicationData"; without extras no send starts.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			sendPublication(
				(ProductMedia) extras.getSerializable("publicationMedia"),
				(NewPublicationData) extras.getSerializable("publicationData")
			);
		}

		// Asks the system to restart the service with the same intent if its process is killed
		// before stopSelf.
		return Service.START_REDELIVER_INTENT;
	}
}
