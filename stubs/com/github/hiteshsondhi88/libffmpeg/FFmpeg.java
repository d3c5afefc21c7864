/*
 * Replacement for the ffmpeg-android library (com.github.hiteshsondhi88.libffmpeg), whose AAR only
 * installs and runs an Android-built ffmpeg executable that can't run here. This one runs the
 * machine's ffmpeg (Debian's package; another one through the system property "ffmpeg.path") with
 * the same arguments, one command at a time, and reports to the handler on the main thread.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;
    private volatile boolean running;

    private FFmpeg() {
    }

    /**
     * The context is ignored; the library uses it to find its installed binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String binary() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /**
     * Succeeds when the ffmpeg executable is found (on the PATH, or at "ffmpeg.path").
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // This never throws FFmpegNotSupportedException, which the library throws on an
        // unsupported CPU.
        handler.onStart();
        if (findExecutable(binary()) != null) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }

    private static File findExecutable(String name) {
        if (name.contains(File.separator)) {
            File file = new File(name);
            return file.canExecute() ? file : null;
        }
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
            File file = new File(dir, name);
            if (file.canExecute()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Runs ffmpeg with cmd on a worker thread. onStart is called at once; each line ffmpeg prints
     * goes to onProgress, then onSuccess (exit code 0) or onFailure gets the whole output, then
     * onFinish, all on the main thread. The next command may start from onSuccess or onFailure.
     */
    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        running = true;
        // An empty cmd here starts ffmpeg with no arguments, where the library throws
        // IllegalArgumentException.
        final List<String> command = new ArrayList<>();
        command.add(binary());
        command.addAll(Arrays.asList(cmd));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true)
                            .redirectInput(new File("/dev/null")).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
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
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                }
                final boolean ok = success;
                final String result = output.toString();
                running = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }
}
