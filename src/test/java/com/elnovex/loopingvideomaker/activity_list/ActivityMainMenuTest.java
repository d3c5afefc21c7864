/*
 * Drives the main menu. Create Video asks the gallery for a video with a pick intent, and the Uri
 * that comes back is resolved through its media-store row to a file path. That path goes to the
 * trimmer as "VideoPath", and My Creation opens the saved-videos list.
 */
package com.elnovex.loopingvideomaker.activity_list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainMenuTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedVideoOpensTheTrimmerAndMyCreationOpensTheList() throws Exception {
        TestHost.registerMediaStore();
        File video = folder.newFile("holiday.mp4");
        // The returned row Uri is what the pick result hands back below, and its "_data" holds the
        // empty file's path.
        Uri row = TestHost.addMediaRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        ShadowActivity shadow = shadowOf(menu);

        menu.findViewById(R.id.btnCreateVideo).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The request code is ActivityCreation's constant, so the menu's result handling must
        // match on that same value.
        assertEquals(ActivityCreation.RESULT_FROM_GALLERY, pick.requestCode);

        // Feeds the row Uri back as the picker's result, and the menu must then turn the Uri into
        // a path before starting the trimmer.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
        Intent trimmer = shadow.getNextStartedActivity();
        assertEquals(ActivityVideoTrimmer.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(video.getPath(), trimmer.getStringExtra("VideoPath"));

        menu.findViewById(R.id.btnMyCreation).performClick();
        assertEquals(ActivityCreation.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
