// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), which no registry here serves.
// It runs the machine's ffmpeg (the Debian package) and reports through the same callbacks.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * An execute handler that ignores every callback; override the ones you need.
 */
public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
