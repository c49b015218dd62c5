// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), which no registry here serves.
// It runs the machine's ffmpeg (the Debian package) and reports through the same callbacks.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Called on the main thread when a job starts and when it is over.
 */
public interface ResponseHandler {

    void onStart();

    void onFinish();
}
