/*
 * Binds the WriteMyVideo list to the My creation grid. Each cell loads a thumbnail from the
 * video's file path through ActivityCreation's shared image loader. It formats the duration with
 * the editor's time formatter and appends the size. A tap passes the cell's position back to
 * ActivityCreation.callVideo, which looks it up in its own list.
 */
package com.elnovex.loopingvideomaker.adapter_list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.activity_list.ActivityCreation;
import com.elnovex.loopingvideomaker.activity_list.ActivityVideoEditing;
import com.elnovex.loopingvideomaker.utils.WriteMyVideo;

import java.util.ArrayList;

/**
 * The grid of "My creation": a cell a saved video, with its thumbnail, name, duration and size; a
 * tap opens it.
 */
public class AdapterMyvideo extends BaseAdapter {

    private final ActivityCreation activity;
    private final ArrayList<WriteMyVideo> videos;

    public AdapterMyvideo(ActivityCreation activity, ArrayList<WriteMyVideo> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a new cell is inflated; a recycled one keeps its views and is refilled below.
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_myvideo, parent, false);
        }
        WriteMyVideo video = videos.get(position);
        ActivityCreation.imgLoader.displayImage("file://" + video.get_Original_Path(), (ImageView) convertView.findViewById(R.id.imgThumb));
        ((TextView) convertView.findViewById(R.id.txtName)).setText(video.getName());
        // Stays empty when the duration cannot be parsed (a null duration also throws
        // NumberFormatException), so the cell shows only the size, as in "3.2 MB"; otherwise the
        // duration and two spaces come before it.
        String duration = "";
        try {
            duration = ActivityVideoEditing.getTimeForTrackFormat(Integer.parseInt(video.getDuration()), true) + "  ";
        } catch (NumberFormatException e) {
            // the media store has no duration for this row
        }
        ((TextView) convertView.findViewById(R.id.txtInfo)).setText(duration + video.getSize() + " MB");
        // Rebound on each getView so that a recycled cell opens its current video, not the one it
        // last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.callVideo(position);
            }
        });
        return convertView;
    }
}
