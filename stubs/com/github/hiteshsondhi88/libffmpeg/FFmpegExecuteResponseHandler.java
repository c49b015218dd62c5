// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), which no registry here serves.
// It runs the machine's ffmpeg (the Debian package) and reports through the same callbacks.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Told each line ffmpeg prints, then its whole output on success or failure.
 */
public interface FFmpegExecuteResponseHandler extends ResponseHandler {

    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);
}
