// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), which no registry here serves.
// It runs the machine's ffmpeg (the Debian package) and reports through the same callbacks.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Told whether the ffmpeg binary can be used.
 */
public interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {

    void onFailure();

    void onSuccess();
}
