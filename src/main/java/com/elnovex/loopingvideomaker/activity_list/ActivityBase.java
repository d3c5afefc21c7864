/*
 * Shared helpers that the app's activities get by subclassing. Two Raleway typefaces are loaded
 * from assets once and cached in fields, and a recursive walk applies the regular one to a whole
 * view tree. The other helpers keep no state between calls: a stream copy between files, a sweep
 * of the temp folder, a rate dialog and a media-store song query. Because the fonts are loaded
 * lazily, the first caller pays for the asset load and every later call reuses the same Typeface
 * object.
 */
package com.elnovex.loopingvideomaker.activity_list;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnovex.loopingvideomaker.MyApplication;
import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.model.ModelMusicInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Base of the screens that edit, trim and share: the app's fonts, file helpers, the rate dialog
 * and the device's songs.
 */
public class ActivityBase extends AppCompatActivity {

    /**
     * Both stay null until first requested, and each is created at most once per activity
     * instance.
     */
    private Typeface normalFont, boldFont;

    /**
     * Returns the regular typeface, loading it from assets on the first call and returning the
     * cached object afterwards; it changes no view itself.
     */
    public Typeface setNormalFont() {
        if (normalFont == null) {
            normalFont = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");
        }
        return normalFont;
    }

    /**
     * Bold counterpart of setNormalFont, cached the same way in its own field.
     */
    public Typeface setBoldFont() {
        if (boldFont == null) {
            boldFont = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        }
        return boldFont;
    }

    /**
     * Gives every TextView under viewGroup, buttons included, the regular font.
     */
    public void setMyFontNormal(ViewGroup viewGroup) {
        // Depth-first: a nested group is walked fully before its later siblings, so a TextView at
        // any depth is reached, and a view that is neither a group nor a TextView is left alone.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMyFontNormal((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(setNormalFont());
            }
        }
    }

    /**
     * Overwrites destination with the bytes of source. The inner finally closes the output before
     * the outer one closes the input, and an IOException from read or write reaches the caller
     * only after both closes have run.
     */
    public static void copyFile(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 only at end of file, and writing just the count read keeps stale
                // buffer bytes out of the copy; a 20,000-byte file goes out as 8192, 8192 and 3616
                // bytes.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes what the ffmpeg chains leave in the temp folder. The effect clips (vid_*.mp4) and the
     * silent track stay: a running chain still reads them, and the editor previews the clips.
     */
    public void deleteTemp() {
        // Null when there is no temp path or when listFiles fails (not a directory, or an I/O
        // error), so there is nothing to sweep.
        File[] files = MyApplication.getTempPath() == null ? null : MyApplication.getTempPath().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // Only plain files are removed, so subfolders and their contents stay; delete's result
            // is ignored, so a file that cannot be removed is silently left in place.
            if (file.isFile() && !name.startsWith("vid_") && !name.equals("muteAudio1.m4a")) {
                file.delete();
            }
        }
    }

    /**
     * Asks the user to rate the app: one button opens its store page, the other closes the dialog.
     */
    public void showRateDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.ratetitle)
                .setMessage(R.string.ratemessage)
                .setPositiveButton(R.string.ratenow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The market: scheme is handled by an installed store app, and
                        // FLAG_ACTIVITY_NEW_TASK opens the store in its own task rather than on
                        // top of this screen.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }

    /**
     * The songs of the media store, by name.
     */
    public ArrayList<ModelMusicInfo> getAudioFiles(Context context) {
        ArrayList<ModelMusicInfo> songs = new ArrayList<>();
        // The projection fixes the column order, so index 0 is the display name and index 1 the
        // file path; sorting by DISPLAY_NAME returns the rows in name order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA}, null, null,
                MediaStore.Audio.Media.DISPLAY_NAME);
        // query can return null; the caller then gets an empty list, the same as a device with no
        // songs.
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                songs.add(new ModelMusicInfo(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // Runs even if reading a row throws, so the cursor is closed on every path.
            cursor.close();
        }
        return songs;
    }
}
