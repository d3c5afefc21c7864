/*
 * Tests the share screen, opened with a finished video's path in "finalvideo". Saving copies the
 * video into the app folder with a media-store row and reports by snackbar text. The prepared
 * callback sets the time label and seek bar, and each share button either starts the target app or
 * opens its store page. Tests also cover the rate dialog and back. Each test calls open(), which
 * registers the media store, makes a one-second video and sets the activity up, and the controller
 * is kept so a test can destroy the activity.
 */
package com.elnovex.loopingvideomaker.activity_list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.TestHost;
import com.elnovex.loopingvideomaker.utils.ConstantFlag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ActivityShareVideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The video made by open(), passed as "finalvideo"; the test moves it away and back to force a
     * failed copy.
     */
    private File video;
    private ActivityController<ActivityShareVideo> controller;

    /**
     * Must run once at the start of each test, because it sets both fields that the test bodies
     * read.
     */
    private ActivityShareVideo open() throws Exception {
        TestHost.registerMediaStore();
        video = TestHost.makeVideo(folder.newFile("looping.mp4"), 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityShareVideo.class).putExtra("finalvideo", video.getPath());
        controller = Robolectric.buildActivity(ActivityShareVideo.class, intent).setup();
        return controller.get();
    }

    /**
     * Reads the text view by the Material library's snackbar id, found in the activity's view
     * hierarchy.
     */
    private static String snackbar(ActivityShareVideo share) {
        return ((TextView) share.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /**
     * listFiles returns null when the folder is missing, so that case becomes an empty array and
     * counts read as zero.
     */
    private static File[] savedVideos() {
        File[] saved = new File(ConstantFlag.APP_FOLDER).listFiles((dir, name) -> name.startsWith("Vid_"));
        return saved == null ? new File[0] : saved;
    }

    @Test
    public void saveCopiesTheVideoOnceIntoTheAppFolderAndTheMediaStoreAndAFailedCopyMayBeRetried() throws Exception {
        // The app folder persists between tests, so earlier "Vid_" files are removed first to make
        // the counts start at zero.
        for (File old : savedVideos()) {
            old.delete();
        }
        ActivityShareVideo share = open();
        // The rename is asserted so that a rename failure can't pass as a failed save.
        File away = new File(folder.getRoot(), "away.mp4");
        assertTrue(video.renameTo(away));
        share.findViewById(R.id.btnSave).performClick();
        // Waits for the progress dialog to close, which marks the end of the save's background
        // work.
        TestHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals("File Not Saved", snackbar(share));
        assertEquals(0, savedVideos().length);

        // With the file back, the same button must try again, so a failed save doesn't block a
        // retry.
        assertTrue(away.renameTo(video));
        share.findViewById(R.id.btnSave).performClick();
        TestHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);

        assertEquals("File Saved", snackbar(share));
        File[] saved = savedVideos();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved[0].toPath()));
        // Exactly one row must carry the copy's path in "_data"; try-with-resources closes the
        // cursor.
        try (Cursor row = share.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[]{saved[0].getPath()}, null)) {
            assertEquals(1, row.getCount());
        }

        // A second save control, which must detect the earlier copy and add no file.
        share.findViewById(R.id.saveed).performClick();
        TestHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals("File Already Saved", snackbar(share));
        assertEquals(1, savedVideos().length);
    }

    @Test
    public void thePreparedVideoShowsItsLengthAndPlays() throws Exception {
        ActivityShareVideo share = open();
        // Tells the player shadow the file lasts 65000 ms, which the label shows as 01:05 in
        // minutes and seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        VideoView videoView = share.findViewById(R.id.videoview);
        // Calls the VideoView's listener directly with a prepared player, so the callback can be
        // checked without playback.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);

        assertEquals("01:05", ((TextView) share.findViewById(R.id.txtTotalTime)).getText().toString());
        assertEquals(65000, ((SeekBar) share.findViewById(R.id.seekbar)).getMax());
        assertTrue(player.isPlaying());

        // After destroy, no updateVideoTime callback may stay queued on the handler, read here by
        // reflection, or the time polling would keep running.
        controller.destroy();
        Handler poll = ReflectionHelpers.getField(share, "mHandler");
        assertFalse(poll.hasCallbacks(share.updateVideoTime));
    }

    @Test
    public void aMissingAppsButtonOpensItsStorePage() throws Exception {
        ActivityShareVideo share = open();
        // Two parallel arrays: button i must open the store page for package i.
        int[] buttons = {R.id.imgFacebook, R.id.imgInstagram, R.id.imgWhatsApp, R.id.imgYoutube, R.id.imgMessanger, R.id.imgTwitter, R.id.imgHike};
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.whatsapp", "com.google.android.youtube",
                "com.facebook.orca", "com.twitter.android", "com.bsb.hike"};
        for (int i = 0; i < buttons.length; i++) {
            // None of these packages is installed in this test, so each tap must fall back to a
            // market details Uri.
            share.findViewById(buttons[i]).performClick();
            Intent store = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("market://details?id=" + packages[i]), store.getData());
        }
        // This button starts no activity, and by this point the video's path has been handed to
        // the media scanner.
        share.findViewById(R.id.imgMoreVideo).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
    }

    /**
     * Registers an activity and its intent filter with the package manager shadow, so the app's
     * queries for that package find it.
     */
    private static void install(String packageName, String activity, IntentFilter filter) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, activity);
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    /**
     * A MAIN/LAUNCHER filter, as an installed app's launcher activity declares.
     */
    private static IntentFilter launcher() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }

    @Test
    public void anInstalledAppGetsTheVideo() throws Exception {
        install("com.instagram.android", "com.instagram.Main", launcher());
        install("com.twitter.android", "com.twitter.android.StartActivity", launcher());
        IntentFilter send = IntentFilter.create(Intent.ACTION_SEND, "video/*");
        install("com.twitter.android", "com.twitter.android.composer.ComposerActivity", send);
        install("com.whatsapp", "com.whatsapp.Main", launcher());
        ActivityShareVideo share = open();

        share.findViewById(R.id.imgInstagram).performClick();
        Intent instagram = shadowOf(share).getNextStartedActivity();
        // Instagram gets a SEND limited to its package, with Uri.parse of the bare path as the
        // stream.
        assertEquals(Intent.ACTION_SEND, instagram.getAction());
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(Uri.parse(video.getPath()), instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.imgTwitter).performClick();
        Intent twitter = shadowOf(share).getNextStartedActivity();
        // Twitter's intent names the composer found through its SEND filter, and its stream is a
        // file Uri, unlike Instagram's.
        assertEquals("com.twitter.android.composer.ComposerActivity", twitter.getComponent().getClassName());
        assertEquals(Uri.fromFile(video), twitter.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.imgWhatsApp).performClick();
        // Although WhatsApp is installed, its tap records no started activity here.
        assertNull(shadowOf(share).getNextStartedActivity());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
    }

    @Test
    public void theRateDialogOpensThisAppsStorePageAndBackOpensTheMainMenu() throws Exception {
        ActivityShareVideo share = open();
        share.findViewById(R.id.imgMoreVideo).performClick();
        // The More Video button shows an AlertDialog, taken here as the latest dialog.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With a condition that is always true, the looper idles once, so work posted by the click
        // runs before the check.
        TestHost.idleUntil(() -> true, 0);
        // The positive button opens this app's own market page.
        assertEquals(Uri.parse("market://details?id=" + share.getPackageName()), shadowOf(share).getNextStartedActivity().getData());

        share.findViewById(R.id.imgMoreVideo).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the dialog and starts nothing.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idleUntil(() -> true, 0);
        assertFalse(again.isShowing());
        assertNull(shadowOf(share).getNextStartedActivity());

        // Back both finishes the share screen and starts the main menu.
        share.findViewById(R.id.btnBaack).performClick();
        assertTrue(share.isFinishing());
        assertEquals(ActivityMainMenu.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }
}
