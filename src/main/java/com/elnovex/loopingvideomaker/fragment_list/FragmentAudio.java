/*
 * Shows which audio file is chosen for the video and lets the user add or clear it, keeping the
 * choice in PrefUtils under "isaudioselected", "selectedaudiopath" and
 * "selectedaudiostartposition". onCreateView inflates the layout, applies the regular font, then
 * checks the stored choice against the file system. The add button does not pick a file itself: it
 * stores "audio" under "key" and sends a "<package name>.USER_ACTION" broadcast with
 * "tabinsideoperation" 0 and "is_add_audio" true, while onPause sends the same action with
 * "tabinsideoperation" 1.
 */
package com.elnovex.loopingvideomaker.fragment_list;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.utils.PrefUtils;

import java.io.File;

public class FragmentAudio extends Fragment implements View.OnClickListener {

    private PrefUtils prefUtils;
    /**
     * Static, so this and btnRemoveAudio refer to the views of the most recently created instance
     * rather than belonging to each instance.
     */
    public static TextView txtSelectedSong;
    private Button btnAddAudio;
    public static Button btnRemoveAudio;
    private Typeface normalFont, boldFont;

    public FragmentAudio() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_filter_effect,
                container, false);
        normalFont = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Raleway-Bold.ttf");
        prefUtils = new PrefUtils(getActivity());
        findView(rootView);

        // A stored path whose file no longer exists counts as no selection. The three audio keys
        // are reset to the same values the remove button writes, so later reads never see the
        // missing path.
        if (prefUtils.getBoolean("isaudioselected", false)) {
            File file = new File(prefUtils.getString("selectedaudiopath"));
            if (file.exists()) {
                txtSelectedSong.setText(file.getName());
                // Putting the view in the selected state is what lets a TextView with marquee
                // ellipsizing scroll a long file name.
                txtSelectedSong.setSelected(true);
            } else {
                prefUtils.putString("selectedaudiostartposition", "00:00");
                prefUtils.putString("selectedaudiopath", "");
                prefUtils.putBoolean("isaudioselected", false);
                txtSelectedSong.setText(R.string.noaudioselected);
                btnRemoveAudio.setVisibility(View.GONE);
            }
        } else {
            // Only the no-selection paths hide the remove button; when the file exists, it keeps
            // the visibility set in the layout.
            btnRemoveAudio.setVisibility(View.GONE);
            txtSelectedSong.setText(R.string.noaudioselected);
        }
        return rootView;
    }

    public void findView(View view) {
        txtSelectedSong = view.findViewById(R.id.txtSelectedSong);
        btnAddAudio = view.findViewById(R.id.btnAddAudio);
        btnRemoveAudio = view.findViewById(R.id.btnRemoveAudio);
        btnAddAudio.setOnClickListener(this);
        btnRemoveAudio.setOnClickListener(this);
        setMyFontNormal(view.findViewById(R.id.rootLayout));
    }

    /**
     * Walks the view tree depth first. The ViewGroup test comes before the TextView test, so
     * containers are recursed into, and every leaf TextView, Buttons included since they extend
     * TextView, gets normalFont.
     */
    public void setMyFontNormal(ViewGroup viewGroup) {
        for (int loopView = 0; loopView < viewGroup.getChildCount(); loopView++) {
            View viewTemp = viewGroup.getChildAt(loopView);
            if (viewTemp instanceof ViewGroup) {
                setMyFontNormal((ViewGroup) viewTemp);
            } else if (viewTemp instanceof TextView) {
                ((TextView) viewTemp).setTypeface(normalFont);
            }
        }
    }

    @Override
    public void onPause() {
        // "key" is stored before the broadcast is sent, so the value is already saved when the
        // broadcast goes out.
        prefUtils.putString("key", "audio");
        Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent.putExtra("tabinsideoperation", 1);
        getActivity().sendBroadcast(intent);
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddAudio:
                prefUtils.putString("key", "audio");
                Intent intentAddAudio = new Intent(getActivity().getPackageName() + ".USER_ACTION");
                intentAddAudio.putExtra("tabinsideoperation", 0);
                intentAddAudio.putExtra("is_add_audio", true);
                getActivity().sendBroadcast(intentAddAudio);
                break;
            case R.id.btnRemoveAudio:
                // Same reset as the missing-file case in onCreateView: the path is emptied, the
                // flag is cleared and the start position goes back to "00:00".
                prefUtils.putString("selectedaudiostartposition", "00:00");
                prefUtils.putString("selectedaudiopath", "");
                prefUtils.putBoolean("isaudioselected", false);
                btnRemoveAudio.setVisibility(View.GONE);
                txtSelectedSong.setText(R.string.noaudioselected);
                break;
        }
    }
}
