/*
 * Tests for picking a song from the device in the editor and merging it into the rendered video.
 * openSongList builds a trimmed editor, adds two songs of 5 s and 3 s with media rows and player
 * durations, and opens the song list; it sets editor and song, so each test calls it first. The
 * tests then pick rows, save and answer the slice dialog. They check the selected-song label, the
 * "isaudioselected" preference, the song's copy in the app folder, and the streams and length that
 * the machine's ffmpeg gives the merged file.
 */
package com.elnovex.loopingvideomaker.activity_list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovex.loopingvideomaker.MyApplication;
import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.TestHost;
import com.elnovex.loopingvideomaker.fragment_list.FragmentAudio;
import com.elnovex.loopingvideomaker.utils.ConstantFlag;
import com.elnovex.loopingvideomaker.utils.PrefUtils;
import com.elnovex.loopingvideomaker.utils.VideoSliceSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * A song from the device, chosen in the Audio tab, merged into the rendered video.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Holds the songs and the trimmed editor's files and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityVideoEditing editor;
    private File song;

    /**
     * The editor after a trim, with two songs of 5 s and 3 s on the device, and the song list open.
     */
    private Dialog openSongList() throws Exception {
        TestHost.registerMediaStore();
        editor = TestHost.trimmedEditor(folder.getRoot());
        song = TestHost.makeSong(folder.newFile("a.mp3"), 5, 440);
        File other = TestHost.makeSong(folder.newFile("b.mp3"), 3, 880);
        for (File file : new File[]{song, other}) {
            TestHost.addMediaRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file);
            // The media player gets a duration for each path: 5000 ms for a.mp3, 3000 ms for
            // b.mp3, which is what the slice dialog later shows as the song's end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(file == song ? 5000 : 3000, 0));
        }
        // btnAddAudio is clicked only after the click on imgVideoFilterEffect has been processed.
        editor.findViewById(R.id.imgVideoFilterEffect).performClick();
        TestHost.idleUntil(() -> true, 0);
        editor.findViewById(R.id.btnAddAudio).performClick();
        // Waits up to 5000 for the newest dialog to hold audioListView, which is the song list.
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.audioListView) != null, 5000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds the row's view from the adapter without a recycled view and clicks it, as a tap on
     * that row; row 0 is a.mp3 and row 1 is b.mp3.
     */
    private void pick(Dialog list, int row) {
        ListView listView = list.findViewById(R.id.audioListView);
        listView.getAdapter().getView(row, null, listView).performClick();
    }

    /**
     * Saving renders first, so the wait for the dialog holding btnOkDialog, the song slice dialog,
     * can last up to 120000.
     */
    private Dialog saveUntilSongDialog() throws Exception {
        editor.findViewById(R.id.btnSave).performClick();
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOkDialog) != null, 120000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPickedSongIsMergedFromItsChosenStart() throws Exception {
        Dialog list = openSongList();
        ListAdapter songs = ((ListView) list.findViewById(R.id.audioListView)).getAdapter();
        assertEquals(2, songs.getCount());
        pick(list, 0);

        assertFalse(list.isShowing());
        assertEquals("a.mp3", FragmentAudio.txtSelectedSong.getText().toString());
        assertEquals(View.VISIBLE, FragmentAudio.btnRemoveAudio.getVisibility());
        // Picking copies the song byte for byte to audio.mp3 in the app folder.
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(new File(ConstantFlag.APP_FOLDER, "audio.mp3").toPath()));

        Dialog slice = saveUntilSongDialog();
        VideoSliceSeekBar bar = slice.findViewById(R.id.seek_bar);
        // The slice ends at the song's whole length, 5000 ms, shown as 00:05.
        assertEquals(5000, bar.getRightProgress());
        assertEquals("00:05", ((TextView) slice.findViewById(R.id.right_pointer)).getText().toString());
        // The drag takes the bar as 1000 px wide with a 10 dp thumb inset at each end. Moving the
        // left thumb 2/5 of the inner span moves it to 2/5 of 5000 ms, 2000 ms, shown as 00:02.
        float thumb = 10 * editor.getResources().getDisplayMetrics().density;
        TestHost.drag(bar, thumb, thumb + (1000 - 2 * thumb) * 2 / 5);
        assertEquals(2000, bar.getLeftProgress());
        assertEquals("00:02", ((TextView) slice.findViewById(R.id.left_pointer)).getText().toString());

        slice.findViewById(R.id.btnOkDialog).performClick();
        TestHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 120000);
        Intent share = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivity();
        File merged = new File(MyApplication.getTempPath(), "audiovideo.mp4");
        assertEquals(merged.getPath(), share.getStringExtra("finalvideo"));
        // The merged file carries the video as h264 and the song as mp3.
        assertEquals("[video:h264, audio:mp3]", TestHost.streamsOf(merged).toString());
        // the song from 2 s on (3 s) with the 3 s video
        assertEquals(3.0, TestHost.durationOf(merged), 0.3);
    }

    @Test
    public void cancelSharesTheVideoWithoutTheSongAndStopsFollowingIt() throws Exception {
        // Row 1 is the 3 s song. Cancel shares looping.mp4, the render without the song.
        pick(openSongList(), 1);
        saveUntilSongDialog().findViewById(R.id.btnCancelDialog).performClick();
        Intent share = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(new File(MyApplication.getTempPath(), "looping.mp4").getPath(), share.getStringExtra("finalvideo"));

        // After a further second, the handler in videoStateObserver has neither a message 0 nor
        // its observerWork runnable queued, so it no longer follows the save.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Handler observer = ReflectionHelpers.getField(editor, "videoStateObserver");
        assertFalse(observer.hasMessages(0));
        assertFalse(observer.hasCallbacks(ReflectionHelpers.getField(observer, "observerWork")));
    }

    @Test
    public void aSongThatCannotBeCutLeavesTheNextSaveToRunTheWholeChain() throws Exception {
        // The first list is closed, so the AAC song added below becomes row 2 when the list is
        // opened again.
        openSongList().findViewById(R.id.btnBaack).performClick();
        // an AAC song: the cut copies its stream into an mp3 file, which ffmpeg refuses
        File aac = folder.newFile("c.m4a");
        TestHost.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=4", "-c:a", "aac", aac.getPath());
        TestHost.addMediaRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, aac);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(aac.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        editor.findViewById(R.id.btnAddAudio).performClick();
        TestHost.idleUntil(() -> true, 0);
        // Row 2 is c.m4a, after a.mp3 and b.mp3.
        pick(ShadowDialog.getLatestDialog(), 2);

        saveUntilSongDialog().findViewById(R.id.btnOkDialog).performClick();
        TestHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 60000);
        // The failed cut starts no activity, so nothing is shared.
        assertNull(org.robolectric.Shadows.shadowOf(editor).getNextStartedActivity());
        // the next save renders the video again and offers the song again
        saveUntilSongDialog();
    }

    @Test
    public void backRemoveAndAVanishedSongLeaveNoSongChosen() throws Exception {
        Dialog list = openSongList();
        PrefUtils prefs = new PrefUtils(editor);
        // Closing the list with back leaves "isaudioselected" false.
        list.findViewById(R.id.btnBaack).performClick();
        assertFalse(list.isShowing());
        assertFalse(prefs.getBoolean("isaudioselected", false));

        editor.findViewById(R.id.btnAddAudio).performClick();
        // Waits for a new dialog, not the list that was just closed.
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != list, 5000);
        pick(ShadowDialog.getLatestDialog(), 0);
        assertTrue(prefs.getBoolean("isaudioselected", false));
        // Remove clears the preference, puts the no-audio text in the label and hides the remove
        // button.
        editor.findViewById(R.id.btnRemoveAudio).performClick();
        assertFalse(prefs.getBoolean("isaudioselected", false));
        assertEquals(editor.getString(R.string.noaudioselected), FragmentAudio.txtSelectedSong.getText().toString());
        assertEquals(View.GONE, FragmentAudio.btnRemoveAudio.getVisibility());

        editor.findViewById(R.id.btnAddAudio).performClick();
        TestHost.idleUntil(() -> true, 0);
        pick(ShadowDialog.getLatestDialog(), 0);
        // Once the file is gone, switching away and back to the song's tab clears the choice and
        // the label.
        song.delete();
        editor.findViewById(R.id.imgVideoLoopingEffect).performClick();
        TestHost.idleUntil(() -> true, 0);
        editor.findViewById(R.id.imgVideoFilterEffect).performClick();
        TestHost.idleUntil(() -> true, 0);
        assertFalse(prefs.getBoolean("isaudioselected", false));
        assertEquals(editor.getString(R.string.noaudioselected), FragmentAudio.txtSelectedSong.getText().toString());
    }
}
