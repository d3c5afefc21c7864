/*
 * Checks the saved-videos screen. It lists media-store video rows whose files exist in the app
 * folder, with the later-made one first, and opens a player for a tapped cell. Back leads to the
 * main menu, and with no rows an empty message shows in place of the grid. Each test registers the
 * media-store provider before building the activity, and the grid is filled by the time setup
 * returns.
 */
package com.elnovex.loopingvideomaker.activity_list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.TestHost;
import com.elnovex.loopingvideomaker.utils.ConstantFlag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityCreationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A saved video: a file in the app's folder with its media-store row.
     */
    static File saved(String name) throws Exception {
        // The app folder is shared across tests, unlike the temporary folder rule, so files made
        // here outlive a single test.
        File file = new File(ConstantFlag.APP_FOLDER, name);
        // mkdirs returns false when the folder already exists, which is why its result is ignored.
        file.getParentFile().mkdirs();
        TestHost.makeVideo(file, 1);
        // The row's "_data" column holds the file's path, and that path is what links the row to
        // the file.
        TestHost.addMediaRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
        return file;
    }

    @Test
    public void listsTheSavedVideosWhoseFilesExistNewestFirst() throws Exception {
        TestHost.registerMediaStore();
        File older = saved("Vid_1.mp4");
        // Vid_2 keeps its media-store row but loses its file, so the screen must skip that row.
        saved("Vid_2.mp4").delete();
        File newer = saved("Vid_3.mp4");
        // A row for a real file outside the app folder, which is also left out: four rows exist,
        // but only two cells are expected.
        TestHost.addMediaRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TestHost.makeVideo(folder.newFile("elsewhere.mp4"), 1));

        ActivityCreation creation = Robolectric.buildActivity(ActivityCreation.class).setup().get();
        GridView grid = creation.findViewById(R.id.gridViewvid);
        ListAdapter cells = grid.getAdapter();
        assertEquals(2, cells.getCount());
        View first = cells.getView(0, null, grid);
        assertEquals(newer.getName(), ((TextView) first.findViewById(R.id.txtName)).getText().toString());
        assertEquals(older.getName(), ((TextView) cells.getView(1, null, grid).findViewById(R.id.txtName)).getText().toString());

        // A tap hands the cell's full path to the player as "videourl", not the row's Uri.
        first.performClick();
        Intent play = shadowOf(creation).getNextStartedActivity();
        assertEquals(ActivityVideoView.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.getPath(), play.getStringExtra("videourl"));

        // Back explicitly starts the main menu instead of only finishing.
        creation.onBackPressed();
        assertEquals(ActivityMainMenu.class.getName(), shadowOf(creation).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoSavedVideoTheEmptyMessageShows() {
        TestHost.registerMediaStore();
        ActivityCreation creation = Robolectric.buildActivity(ActivityCreation.class).setup().get();
        assertEquals(View.VISIBLE, creation.findViewById(R.id.tv_msg).getVisibility());
        assertEquals(View.GONE, creation.findViewById(R.id.gridViewvid).getVisibility());
    }
}
