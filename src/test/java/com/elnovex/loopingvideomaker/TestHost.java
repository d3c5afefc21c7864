package com.elnovex.loopingvideomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnovex.loopingvideomaker.activity_list.ActivityVideoEditing;
import com.elnovex.loopingvideomaker.activity_list.ActivityVideoTrimmer;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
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
        // The authority "media" is the one MediaStore Uris use, so app queries on MediaStore
        // tables reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Inserts a media-store row for file, as the device's scanner would, and returns its Uri.
     */
    public static Uri addMediaRow(Uri table, File file) {
        ContentValues values = new ContentValues();
        // Only the "_data" column (the file's path) is set; rows carry nothing else.
        values.put("_data", file.getPath());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /**
     * The host tells the media shadows a file's duration, as a device reads it from the file.
     */
    public static void tellDuration(Uri uri, long ms) {
        // The metadata is keyed by the exact Uri, so Uri.parse(path) and Uri.fromFile(file) for
        // one file are separate keys.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    /**
     * Drags across view, laid out 1000 px wide, from fromX to toX.
     */
    public static void drag(View view, float fromX, float toX) {
        // Without a layout the view is 0 px wide; at 1000 px, x = 500 is the middle of the view.
        view.layout(0, 0, 1000, 100);
        long t = SystemClock.uptimeMillis();
        // All three events share down time t, and their event times step by 10 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    /**
     * The first view of type under group (a Button also by its text), or null.
     */
    public static View child(ViewGroup group, Class<?> type, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            // text may only be given when type is Button or a subclass; otherwise the cast throws.
            if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
                return view;
            }
            // The search is depth-first, so a match inside an earlier child wins over a later
            // sibling.
            if (view instanceof ViewGroup && child((ViewGroup) view, type, text) != null) {
                return child((ViewGroup) view, type, text);
            }
        }
        return null;
    }

    /**
     * Trims a 2 s video in the trimmer, as the app does, then opens the editor that the trimmer
     * starts, with the clips' durations told to the media shadows, and waits for its preview.
     */
    public static ActivityVideoEditing trimmedEditor(File folder) throws Exception {
        File video = makeVideo(new File(folder, "in.mp4"), 2);
        // The trimmer is handed a plain path, so its duration is told under Uri.parse of that
        // path.
        tellDuration(Uri.parse(video.getPath()), 2000);
        File temp = MyApplication.getTempPath();
        // This is told before the trimmer writes the clip; the key is the Uri, so the file need
        // not exist yet.
        tellDuration(Uri.fromFile(new File(temp, "vid_normal.mp4")), 2000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVideoTrimmer.class).putExtra("VideoPath", video.getPath());
        ActivityVideoTrimmer trimmer = Robolectric.buildActivity(ActivityVideoTrimmer.class, intent).setup().get();
        child((ViewGroup) trimmer.findViewById(R.id.videotrimmer), Button.class, "Save").performClick();
        // The trimmer finishes only after its ffmpeg work, which can take tens of seconds.
        idleUntil(trimmer::isFinishing, 60000);
        String[] clips = {"vid_normal.mp4", "vid_reverse.mp4", "vid_revfor.mp4", "vid_forrev.mp4"};
        for (int i = 0; i < clips.length; i++) {
            // The forward and reverse clips are the 2 s input, and the two combined clips are
            // twice that, 4000 ms. A preparation delay of 0 prepares them at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(temp, clips[i]).getPath()),
                    new ShadowMediaPlayer.MediaInfo(i < 2 ? 2000 : 4000, 0));
        }
        // The editor gets the very intent the trimmer started, with its extras.
        final ActivityVideoEditing editor = Robolectric.buildActivity(ActivityVideoEditing.class,
                shadowOf(trimmer).getNextStartedActivity()).setup().get();
        // The progress view goes away once the preview is ready.
        idleUntil(() -> editor.findViewById(R.id.progress).getVisibility() == View.GONE, 10000);
        return editor;
    }

    /**
     * Presses the editor's Save and waits for the screen that the save chain opens.
     */
    public static Intent saveAndWait(ActivityVideoEditing editor) throws Exception {
        editor.findViewById(R.id.btnSave).performClick();
        // Stops on either outcome: a next screen was started, or the save dialog closed without
        // one. A dialog must have been shown by then, or getLatestDialog() is null.
        idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null || !ShadowDialog.getLatestDialog().isShowing(), 120000);
        return shadowOf(editor).getNextStartedActivity();
    }

    /**
     * Idles the main looper until condition holds; fails after timeoutMs.
     */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // This is a wall-clock deadline, because the background work runs in real time. The
        // condition is still tried once after an idle, so idleUntil(() -> true, 0) is a single
        // idle pass.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met just past it still
            // passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // The pause gives background threads time to post their results to the main looper.
            Thread.sleep(50);
        }
    }

    /**
     * Runs a command to its end and returns what it printed.
     */
    public static String run(String... command) throws Exception {
        // stderr is merged so that a failure message holds ffmpeg's errors. The output is read to
        // its end before waitFor, so a full pipe cannot block the process.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        // A nonzero exit fails the test with the command line and its output.
        assertTrue(String.join(" ", command) + "\n" + out, process.waitFor() == 0);
        return out.toString();
    }

    /**
     * A test-pattern video without sound, made with ffmpeg.
     */
    public static File makeVideo(File file, double seconds) throws Exception {
        // The video is 160x120 at 25 fps, h264 in yuv420p, with no audio stream. -y overwrites the
        // empty file that TemporaryFolder.newFile leaves.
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

    /**
     * This is the container duration in seconds, e.g. "2.000000" gives 2.0.
     */
    public static double durationOf(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()).trim());
    }

    /**
     * A digest of the first decoded video frame.
     */
    public static String firstFrame(File file) throws Exception {
        // The md5 of the decoded first frame is written to stdout ("-"); compare results only with
        // each other.
        return run("ffmpeg", "-v", "error", "-i", file.getPath(), "-map", "0:v:0", "-frames:v", "1", "-f", "md5", "-").trim();
    }

    /**
     * The codec of each stream, as "video:h264" or "audio:mp3".
     */
    public static List<String> streamsOf(File file) throws Exception {
        List<String> streams = new ArrayList<>();
        for (String line : run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,codec_name",
                "-of", "csv=p=0", file.getPath()).trim().split("\n")) {
            List<String> parts = Arrays.asList(line.split(","));
            // Each line reads "codec_name,codec_type", e.g. "h264,video", which becomes
            // "video:h264".
            streams.add(parts.get(1) + ":" + parts.get(0));
        }
        return streams;
    }
}
