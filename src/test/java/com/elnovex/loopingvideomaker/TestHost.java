package com.elnovex.loopingvideomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import device.media.MediaStoreProvider;

/**
 * What the host does for the app in the tests: the media-store stand-in, media files made with
 * ffmpeg, and waiting for background work by idling the main looper.
 */
public final class TestHost {

    private TestHost() {
    }

    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Inserts a media-store row for file, as the device's scanner would, and returns its Uri.
     */
    public static Uri addMediaRow(Uri table, File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /**
     * The host tells the media shadows a file's duration, as a device reads it from the file.
     */
    public static void tellDuration(Uri uri, long ms) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    /**
     * Drags across view, laid out 1000 px wide, from fromX to toX.
     */
    public static void drag(View view, float fromX, float toX) {
        view.layout(0, 0, 1000, 100);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    /**
     * Idles the main looper until condition holds; fails after timeoutMs.
     */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Runs a command to its end and returns what it printed.
     */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        assertTrue(String.join(" ", command) + "\n" + out, process.waitFor() == 0);
        return out.toString();
    }

    /**
     * A test-pattern video without sound, made with ffmpeg.
     */
    public static File makeVideo(File file, double seconds) throws Exception {
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=" + seconds,
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    /**
     * A sine tone in mp3, made with ffmpeg.
     */
    public static File makeSong(File file, double seconds, int frequency) throws Exception {
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + frequency + ":duration=" + seconds,
                "-c:a", "libmp3lame", file.getPath());
        return file;
    }

    public static double durationOf(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()).trim());
    }

    /**
     * The codec of each stream, as "video:h264" or "audio:mp3".
     */
    public static List<String> streamsOf(File file) throws Exception {
        List<String> streams = new ArrayList<>();
        for (String line : run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,codec_name",
                "-of", "csv=p=0", file.getPath()).trim().split("\n")) {
            List<String> parts = Arrays.asList(line.split(","));
            streams.add(parts.get(1) + ":" + parts.get(0));
        }
        return streams;
    }
}
