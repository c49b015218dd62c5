// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), which no registry here serves.
// It runs the machine's ffmpeg (the Debian package) and reports through the same callbacks.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * A load handler that ignores every callback; override the ones you need.
 */
public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
