/*
 * Backs a song-picking dialog with a list of ModelMusicInfo, one row per song showing its name. A
 * tap copies the song into the app folder and writes its name, path and a flag to the shared
 * preferences. It then updates the Audio tab's static views when they exist and dismisses the
 * dialog the adapter was built with.
 */
package com.elnovex.loopingvideomaker.adapter_list;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovex.loopingvideomaker.activity_list.ActivityBase;
import com.elnovex.loopingvideomaker.fragment_list.FragmentAudio;
import com.elnovex.loopingvideomaker.model.ModelMusicInfo;
import com.elnovex.loopingvideomaker.utils.ConstantFlag;
import com.elnovex.loopingvideomaker.utils.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The song list: one row a song; a tap chooses it for the video and closes the list.
 */
public class AdapterMusic extends BaseAdapter {

    private final Context context;
    private final ArrayList<ModelMusicInfo> songs;
    /**
     * Dismissed only after a successful choice.
     */
    private final Dialog dialog;

    public AdapterMusic(Context context, ArrayList<ModelMusicInfo> songs, Dialog dialog) {
        this.context = context;
        this.songs = songs;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the rows have no other key.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused as they are; only a new row is inflated from the platform's
            // one-line list item.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(songs.get(position).getName());
        // A new listener is set on every bind, replacing the one from the row's earlier position,
        // so a recycled row always selects the song it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSong(songs.get(position));
            }
        });
        return convertView;
    }

    /**
     * Copies the song to APP_FOLDER/audio.mp3, where the save chain reads it, and records the
     * choice for the Audio tab and the save chain.
     */
    private void selectSong(ModelMusicInfo song) {
        // mkdirs' result is ignored; if the folder cannot be made, the copy below fails and the
        // toast reports it.
        File folder = new File(ConstantFlag.APP_FOLDER);
        folder.mkdirs();
        try {
            // Every choice overwrites the same audio.mp3, so only the latest song is kept there.
            ActivityBase.copyFile(new File(song.getPath()), new File(folder, "audio.mp3"));
        } catch (IOException e) {
            Toast.makeText(context, "Cannot read " + song.getName(), Toast.LENGTH_SHORT).show();
            // On failure nothing is recorded and the dialog stays open, letting the user pick
            // another song.
            return;
        }
        PrefUtils prefUtils = new PrefUtils(context);
        prefUtils.putString("selectedaudioname", song.getName());
        prefUtils.putString("selectedaudiopath", song.getPath());
        prefUtils.putBoolean("isaudioselected", true);
        // These static views are set only while the Audio tab exists; when they are null, the
        // preferences alone carry the choice.
        if (FragmentAudio.txtSelectedSong != null) {
            FragmentAudio.txtSelectedSong.setText(song.getName());
            FragmentAudio.btnRemoveAudio.setVisibility(View.VISIBLE);
        }
        dialog.dismiss();
    }
}
