/*
 * Tests the editing screen reached through TestHost.trimmedEditor. That helper trims a real 2 s
 * video and tells the player shadows the clip lengths: 2 s for normal and reverse, 4 s for the two
 * combined clips. A create listener records every player shadow, so tests can see which file the
 * preview plays and whether a new player was made. Tests cover the tabs, the direction buttons and
 * their "operation" preference, seeking, and saving, which writes looping.mp4 and intermediate
 * files in the temp path and opens the share screen.
 */
package com.elnovex.loopingvideomaker.activity_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.elnovex.loopingvideomaker.MyApplication;
import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.TestHost;
import com.elnovex.loopingvideomaker.fragment_list.FragmentAudio;
import com.elnovex.loopingvideomaker.fragment_list.FragmentSettings;
import com.elnovex.loopingvideomaker.fragment_list.FragmentVideoLooping;
import com.elnovex.loopingvideomaker.fragment_list.FragmentVideoSpeed;
import com.elnovex.loopingvideomaker.utils.PrefUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import net.protyposis.android.mediaplayer.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideoEditingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Tab ids in the same order as the fragments and selected icons listed in the tab test.
     */
    private static final int[] TABS = {R.id.imgVideoReverseEffect, R.id.imgVideoSpeefEffect, R.id.imgVideoFilterEffect, R.id.imgVideoLoopingEffect};

    /**
     * Gives the resource id the tab's drawable was made from, which tells a selected icon from an
     * unselected one.
     */
    private static int iconOf(ActivityVideoEditing editor, int tab) {
        return shadowOf(((ImageView) editor.findViewById(tab)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Filled by the create listener in creation order, so the last element is always the newest
     * player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // Registered before each test, because trimmedEditor already creates players that the
        // tests inspect.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Taps a direction and waits until the preview plays its clip.
     */
    private void chooseDirection(ActivityVideoEditing editor, int button) throws Exception {
        // The count before the click, so only a player made after the click can satisfy the wait.
        int before = players.size();
        editor.findViewById(button).performClick();
        // Waits until the newest player has been created after the tap and is started.
        TestHost.idleUntil(() -> players.size() > before && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED, 10000);
    }

    @Test
    public void tabsOpenTheirFragmentsAndTheDirectionSwitchesThePreviewedFile() throws Exception {
        ActivityVideoEditing editor = TestHost.trimmedEditor(folder.getRoot());
        File temp = MyApplication.getTempPath();
        ShadowMediaPlayer preview = players.get(players.size() - 1);
        // The preview starts on the plain trimmed clip.
        assertEquals(DataSource.toDataSource(new File(temp, "vid_normal.mp4").getPath()), preview.getDataSource());

        Class<?>[] fragments = {FragmentSettings.class, FragmentVideoSpeed.class, FragmentAudio.class, FragmentVideoLooping.class};
        int[] selected = {R.drawable.videos, R.drawable.speed, R.drawable.music, R.drawable.loop};
        // Walks the tabs from last to first and checks that the next tab, wrapping to index 0 when
        // i is 3, is not showing its selected icon. Example: at i = 2 the music tab is clicked, so
        // the loop tab clicked just before must have lost its loop icon.
        for (int i = TABS.length - 1; i >= 0; i--) {
            editor.findViewById(TABS[i]).performClick();
            // A single idle of the main looper lets the fragment transaction commit before the
            // fragment is looked up.
            TestHost.idleUntil(() -> true, 0);
            assertEquals(fragments[i], editor.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
            assertEquals(selected[i], iconOf(editor, TABS[i]));
            assertNotEquals(selected[(i + 1) % 4], iconOf(editor, TABS[(i + 1) % 4]));
        }

        chooseDirection(editor, R.id.btnReverseForward);
        // Reverse-forward is stored as operation 3, and the save chain reads this preference.
        assertEquals(3, new PrefUtils(editor).getInt("operation", 0));
        // The direction switch also changes the preview to the reverse-then-forward clip.
        assertEquals(DataSource.toDataSource(new File(temp, "vid_revfor.mp4").getPath()), players.get(players.size() - 1).getDataSource());
    }

    @Test
    public void aSeekKeepsThePreviewsPlayer() throws Exception {
        ActivityVideoEditing editor = TestHost.trimmedEditor(folder.getRoot());
        int before = players.size();
        ((VideoView) editor.findViewById(R.id.vv)).seekTo(500);
        // Runs 300 ms of looper time after the seek, and the unchanged player count shows the seek
        // reused the existing player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(before, players.size());
    }

    @Test
    public void saveRendersTheLoopingVideoAndOpensTheShareScreen() throws Exception {
        ActivityVideoEditing editor = TestHost.trimmedEditor(folder.getRoot());
        // the trimmer's defaults: forward, forward speed 60 (factor 0.5), 3 loops
        Intent share = TestHost.saveAndWait(editor);

        assertEquals(ActivityShareVideo.class.getName(), share.getComponent().getClassName());
        File looping = new File(MyApplication.getTempPath(), "looping.mp4");
        assertEquals(looping.getPath(), share.getStringExtra("finalvideo"));
        // A tolerance of 0.3 s allows for how ffmpeg rounds the encoded length.
        assertEquals(3.0, TestHost.durationOf(looping), 0.3);
        // The progress dialog must be closed once the share screen has started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reverseForwardPlaysTheReversePartFirstEachAtItsSpeed() throws Exception {
        ActivityVideoEditing editor = TestHost.trimmedEditor(folder.getRoot());
        chooseDirection(editor, R.id.btnReverseForward);
        // The looping fragment has to be committed before radio2 inside it can be clicked.
        editor.findViewById(R.id.imgVideoLoopingEffect).performClick();
        TestHost.idleUntil(() -> true, 0);
        editor.findViewById(R.id.radio2).performClick();
        // as the speed bars store them when a drag ends
        PrefUtils prefs = new PrefUtils(editor);
        // Speeds are written straight into preferences, where the save chain reads them.
        prefs.putInt("forwardspeed", 30);
        prefs.putInt("reversespeed", 60);
        TestHost.saveAndWait(editor);

        File temp = MyApplication.getTempPath();
        File looping = new File(temp, "looping.mp4");
        // the 4 s clip: reverse part at 0.5 (2 s), forward part at 4 (16 s), twice
        assertEquals(36.0, TestHost.durationOf(looping), 1.0);
        // The first frame's MD5 matches the reverse-speed file and differs from the forward one,
        // which shows the reverse part comes first.
        String first = TestHost.firstFrame(looping);
        assertEquals(TestHost.firstFrame(new File(temp, "reverse_speed_result.mp4")), first);
        assertNotEquals(TestHost.firstFrame(new File(temp, "forward_speed_result.mp4")), first);
    }

    @Test
    public void anActiveTrimCutsFromItsStartToItsEnd() throws Exception {
        ActivityVideoEditing editor = TestHost.trimmedEditor(folder.getRoot());
        chooseDirection(editor, R.id.btnReverseForward);
        PrefUtils prefs = new PrefUtils(editor);
        // The trim is switched on with start and end as "HH:MM:SS" strings, here one second apart.
        prefs.putBoolean("istrimactive", true);
        prefs.putString("trimstartposition", "00:00:01");
        prefs.putString("trimendposition", "00:00:02");
        TestHost.saveAndWait(editor);
        // one second of the 4 s clip
        assertEquals(1.0, TestHost.durationOf(new File(MyApplication.getTempPath(), "trim_result.mp4")), 0.15);
    }
}
