/*
 * Tests the trimmer screen, opened with a path in "VideoPath". Saving a range runs ffmpeg under a
 * progress dialog to write four effect clips into the temp path, then finishes and starts the
 * editor. A failed trim closes the dialog and stays on the screen, and opening resets
 * "isaudioselected". Cancel finishes the screen, and deleteTemp clears intermediate files while
 * keeping the ones a running chain still reads.
 */
package com.elnovex.loopingvideomaker.activity_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnovex.loopingvideomaker.MyApplication;
import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.TestHost;
import com.elnovex.loopingvideomaker.utils.PrefUtils;
import com.elnovex.loopingvideomaker.utils.VideoSliceSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideoTrimmerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The duration is told before setup, because the trimmer reads it through the metadata
     * retriever shadow, which has no decoder. visible() attaches the window, so the seek bar can
     * take the touches from TestHost.drag.
     */
    private ActivityVideoTrimmer openTrimmer(File video, long durationMs) {
        TestHost.tellDuration(Uri.parse(video.getPath()), durationMs);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVideoTrimmer.class).putExtra("VideoPath", video.getPath());
        return Robolectric.buildActivity(ActivityVideoTrimmer.class, intent).setup().visible().get();
    }

    @Test
    public void savedRangeBecomesTheFourEffectClipsThenTheEditorOpens() throws Exception {
        File video = TestHost.makeVideo(folder.newFile("in.mp4"), 3);
        ActivityVideoTrimmer trimmer = openTrimmer(video, 3000);
        ViewGroup view = trimmer.findViewById(R.id.videotrimmer);
        VideoSliceSeekBar range = (VideoSliceSeekBar) TestHost.child(view, VideoSliceSeekBar.class, null);
        // The thumb is 10 dp in pixels. The drag moves the right thumb from the track's end to two
        // thirds along the track between thumbs. Example at density 1: 10 + 980 × 2 / 3 ≈ 663,
        // which is 2000 of 3000 ms, so the asserted width is 2000.
        float thumb = 10 * trimmer.getResources().getDisplayMetrics().density;
        TestHost.drag(range, 1000 - thumb, thumb + (1000 - 2 * thumb) * 2 / 3);
        assertEquals(2000, range.getRightProgress() - range.getLeftProgress());
        File temp = MyApplication.getTempPath();
        // Told before Save, so the retriever shadow can answer for the trimmed clip's file Uri.
        TestHost.tellDuration(Uri.fromFile(new File(temp, "vid_normal.mp4")), 2000);

        TestHost.child(view, Button.class, "Save").performClick();
        // The dialog shows at once on the click, before any background work runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Allows up to 120 s, because the four clips are really encoded by ffmpeg.
        TestHost.idleUntil(trimmer::isFinishing, 120000);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(ActivityVideoEditing.class.getName(), next.getComponent().getClassName());
        File normal = new File(temp, "vid_normal.mp4");
        assertEquals(2.0, TestHost.durationOf(normal), 0.15);
        // The input from makeVideo has no sound, yet the clip must carry an AAC audio stream.
        assertEquals("[video:h264, audio:aac]", TestHost.streamsOf(normal).toString());
        // The 160-pixel-wide input must come out 480 pixels wide.
        assertEquals("480", TestHost.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width",
                "-of", "csv=p=0", normal.getPath()).trim());
        assertEquals(2.0, TestHost.durationOf(new File(temp, "vid_reverse.mp4")), 0.15);
        // The combined clips hold both 2 s halves, so they last 4 s, with a looser tolerance.
        assertEquals(4.0, TestHost.durationOf(new File(temp, "vid_revfor.mp4")), 0.3);
        assertEquals(4.0, TestHost.durationOf(new File(temp, "vid_forrev.mp4")), 0.3);
    }

    @Test
    public void aFailedTrimClosesTheDialogAndStaysWithoutAnEditor() throws Exception {
        // An empty file with a video name, which the trim can't decode.
        File notAVideo = folder.newFile("broken.mp4");
        ActivityVideoTrimmer trimmer = openTrimmer(notAVideo, 3000);
        TestHost.child((ViewGroup) trimmer.findViewById(R.id.videotrimmer), Button.class, "Save").performClick();
        TestHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);

        // A failure must not finish the trimmer or start the editor.
        assertFalse(trimmer.isFinishing());
        assertNull(shadowOf(trimmer).getNextStartedActivity());
    }

    @Test
    public void openingForgetsASongChosenEarlier() {
        // Checked later with a default of true, so the result can only be false if opening stores
        // false rather than just removing the key.
        new PrefUtils(RuntimeEnvironment.getApplication()).putBoolean("isaudioselected", true);
        // The file doesn't exist, since opening reaches the preference reset without reading the
        // video.
        ActivityVideoTrimmer trimmer = openTrimmer(new File(folder.getRoot(), "in.mp4"), 3000);
        assertFalse(new PrefUtils(trimmer).getBoolean("isaudioselected", true));
    }

    @Test
    public void cancelGoesBack() {
        ActivityVideoTrimmer trimmer = openTrimmer(new File(folder.getRoot(), "in.mp4"), 3000);
        TestHost.child((ViewGroup) trimmer.findViewById(R.id.videotrimmer), Button.class, "Cancel").performClick();
        assertTrue(trimmer.isFinishing());
    }

    @Test
    public void deleteTempKeepsTheClipsAndTheSilentTrackThatARunningChainReads() throws Exception {
        ActivityVideoTrimmer trimmer = openTrimmer(new File(folder.getRoot(), "in.mp4"), 3000);
        File temp = MyApplication.getTempPath();
        // These names must survive deleteTemp, and the names listed after them must be removed.
        String[] kept = {"vid_normal.mp4", "vid_forrev.mp4", "muteAudio1.m4a"};
        String[] deleted = {"trim_result.mp4", "temp_vid_normal.mp4", "looping.mp4", "trimaudio.mp3"};
        for (String name : kept) {
            new File(temp, name).createNewFile();
        }
        for (String name : deleted) {
            new File(temp, name).createNewFile();
        }
        // The files are empty, because deleteTemp only looks at names.
        trimmer.deleteTemp();
        for (String name : kept) {
            assertTrue(name, new File(temp, name).exists());
        }
        for (String name : deleted) {
            assertFalse(name, new File(temp, name).exists());
        }
    }
}
