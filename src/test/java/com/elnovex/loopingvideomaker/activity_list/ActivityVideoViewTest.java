/*
 * Robolectric tests of ActivityVideoView opened on one saved video: deleting it behind a confirm
 * dialog, and the play, pause, seek and share controls. open() registers the media store, saves
 * the video and starts the activity with its path in "videourl". Each test then acts only through
 * clicks and listener calls. It checks the file on disk, the matching media store rows, the
 * visibility of widgets and the intents the activity starts.
 */
package com.elnovex.loopingvideomaker.activity_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideoViewTest {

    /**
     * Set by open(), so every test must call open() before reading it; the delete test checks this
     * file, and the share test expects its Uri.
     */
    private File video;

    /**
     * The activity gets the saved file's path in "videourl" and false in "isfrommain", and is
     * taken through setup() so its views exist before the clicks.
     */
    private ActivityVideoView open() throws Exception {
        TestHost.registerMediaStore();
        video = ActivityCreationTest.saved("Vid_10.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVideoView.class)
                .putExtra("videourl", video.getPath()).putExtra("isfrommain", false);
        return Robolectric.buildActivity(ActivityVideoView.class, intent).setup().get();
    }

    /**
     * Counts the video rows whose _data column equals the file's path: 1 while the saved video is
     * listed, 0 once the delete has removed its row. The cursor is closed by try-with-resources.
     */
    private static int rows(ActivityVideoView view, File file) {
        try (Cursor cursor = view.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[]{file.getPath()}, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Taps delete, then the given button of the newest dialog, then runs the main looper once so
     * that work the button posted has run before the caller asserts.
     */
    private static void answerDelete(ActivityVideoView view, int button) throws Exception {
        view.findViewById(R.id.btnDeleteVideo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestHost.idleUntil(() -> true, 0);
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFileAndItsRowAndReturnsToTheList() throws Exception {
        ActivityVideoView view = open();
        // Cancelling comes first, so the test also proves that the dialog alone deletes nothing.
        answerDelete(view, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(video.exists());
        assertEquals(1, rows(view, video));

        answerDelete(view, AlertDialog.BUTTON_POSITIVE);
        assertFalse(video.exists());
        assertEquals(0, rows(view, video));
        // The activity that follows is read only after the main looper has been moved 2 s forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ActivityCreation.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playPauseSeekAndShare() throws Exception {
        ActivityVideoView view = open();
        VideoView player = view.findViewById(R.id.vvScreen);
        view.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, view.findViewById(R.id.ivScreen).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btnPlayVideo).getVisibility());

        view.findViewById(R.id.flVideoView).performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnPlayVideo).getVisibility());

        // 65000 ms is 65 s, which the start label shows as minutes and seconds, 01:05.
        view.onProgressChanged((SeekBar) view.findViewById(R.id.sbVideo), 65000, true);
        assertEquals(65000, player.getCurrentPosition());
        assertEquals("01:05", ((TextView) view.findViewById(R.id.tvStartVideo)).getText().toString());

        view.findViewById(R.id.btnShareVideo).performClick();
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
