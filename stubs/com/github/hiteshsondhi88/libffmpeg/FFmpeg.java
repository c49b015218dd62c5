// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), which no registry here serves.
// It runs the machine's ffmpeg (the Debian package) and reports through the same callbacks.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one ffmpeg command at a time on a background thread; every callback arrives on the main
 * thread, in the order onStart, onProgress per output line, onSuccess or onFailure, onFinish.
 */
public class FFmpeg {

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The binary found by loadBinary; null until then. */
    private volatile String binaryPath;

    /** The command's process while one runs. */
    private Process process;

    private boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Looks for an executable ffmpeg on the PATH: found means success, missing means failure.
     */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final String found = findBinary();
        binaryPath = found;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                if (found != null) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            }
        });
    }

    /**
     * Runs ffmpeg with the arguments (the program name is not part of cmd). A command that exits
     * with 0 succeeds; any other exit, or a binary that can't be started, fails.
     */
    public synchronized void execute(String[] cmd, final FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        if (cmd.length == 0) {
            throw new IllegalArgumentException("shell command cannot be empty");
        }
        final List<String> command = new ArrayList<>();
        command.add(binaryPath != null ? binaryPath : "ffmpeg");
        command.addAll(Arrays.asList(cmd));
        running = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runCommand(command, handler);
            }
        }, "ffmpeg");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Stops the running command, which then reports failure. Returns whether one was running.
     */
    public synchronized boolean killRunningProcesses() {
        if (process == null) {
            return false;
        }
        process.destroy();
        return true;
    }

    private void runCommand(List<String> command, final FFmpegExecuteResponseHandler handler) {
        final StringBuilder output = new StringBuilder();
        boolean success = false;
        try {
            Process started = new ProcessBuilder(command).redirectErrorStream(true).start();
            synchronized (this) {
                process = started;
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                final String progress = line;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(progress);
                    }
                });
            }
            success = started.waitFor() == 0;
        } catch (IOException e) {
            output.append(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                process = null;
                running = false;
            }
        }
        final boolean succeeded = success;
        final String message = output.toString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    handler.onSuccess(message);
                } else {
                    handler.onFailure(message);
                }
                handler.onFinish();
            }
        });
    }

    private static String findBinary() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File candidate = new File(dir, "ffmpeg");
            if (candidate.isFile() && candidate.canExecute()) {
                return candidate.getAbsolutePath();
            }
        }
        return null;
    }
}
