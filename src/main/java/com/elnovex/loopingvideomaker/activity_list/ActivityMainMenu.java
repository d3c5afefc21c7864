/*
 * Launcher screen with two buttons. Create sends a gallery pick request, and My creation opens
 * ActivityCreation directly. The pick result comes back to onActivityResult, which turns the
 * chosen Uri into a file path through the media store. It then hands that path to
 * ActivityVideoTrimmer under the "VideoPath" extra.
 */
package com.elnovex.loopingvideomaker.activity_list;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.elnovex.loopingvideomaker.R;

/**
 * The start: pick a video from the gallery to trim it, or open "My creation".
 */
public class ActivityMainMenu extends ActivityBase implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        // The content root holds the inflated layout, so every text on this screen gets the
        // regular font.
        setMyFontNormal(findViewById(android.R.id.content));
        findViewById(R.id.btnCreateVideo).setOnClickListener(this);
        findViewById(R.id.btnMyCreation).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only these two buttons register this listener, so any other id means My creation.
        if (view.getId() == R.id.btnCreateVideo) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            // The request code is borrowed from ActivityCreation and must match the check in
            // onActivityResult, or the result is dropped.
            startActivityForResult(pick, ActivityCreation.RESULT_FROM_GALLERY);
        } else {
            startActivity(new Intent(this, ActivityCreation.class));
        }
    }

    /**
     * The picked row's file goes to the trimmer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the gallery gives RESULT_CANCELED, usually with null data, and ends here
        // without a message.
        if (requestCode != ActivityCreation.RESULT_FROM_GALLERY || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = null;
        // Asks for the file path column of the picked row; a Uri with no such row, or a null path,
        // leaves path null and leads to the toast.
        Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        if (path == null) {
            Toast.makeText(this, "Cannot open this video", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ActivityVideoTrimmer.class);
        intent.putExtra("VideoPath", path);
        startActivity(intent);
    }
}
