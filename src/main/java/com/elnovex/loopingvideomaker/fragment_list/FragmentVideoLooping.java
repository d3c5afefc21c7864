/*
 * Offers four loop choices as radio buttons and keeps the chosen one as 1 to 4 under the PrefUtils
 * key "isradioselectedid". "isradioselectionchange" records whether the user changed it since the
 * view was built. onCreateView clears that flag, restores the stored choice and only then attaches
 * the change listener. onPause stores "loop" under "key" and sends a "<package name>.USER_ACTION"
 * broadcast with "tabinsideoperation" 1.
 */
package com.elnovex.loopingvideomaker.fragment_list;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.utils.PrefUtils;

public class FragmentVideoLooping extends Fragment {

    private static final String TAG = "VideoLoopingFragment";
    private PrefUtils prefUtils;
    private LinearLayout rootView;

    private TextView txtNoLoopTitle;
    private RadioGroup radiogroup;
    private RadioButton radio1,radio2,radio3,radio4;

    private int isSelectedRadioID;
    private Typeface normalFont, boldFont;

    public FragmentVideoLooping() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_looping_effect,container, false);
        prefUtils = new PrefUtils(getActivity());
        normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");
        findViews(rootView);
        // The flag is cleared each time the view is created, so it reads true only after a user
        // change during this view's lifetime.
        prefUtils.putBoolean("isradioselectionchange",false);
        setRadioSelection();
        // The listener is attached after setRadioSelection, so restoring the saved button does not
        // run it and does not set the change flag. Attaching it earlier would make every reopening
        // count as a change.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                prefUtils.putBoolean("isradioselectionchange",true);
                // checkedId is a view id, translated here into the stored number. For example,
                // radio3 stores 3, which setRadioSelection maps back to radio3 on the next
                // creation. An id matching no case leaves the number unchanged, although the flag
                // has already been set.
                switch (checkedId) {
                    case R.id.radio1:
                        Log.e(TAG, "onCheckedChanged: radio1");
                        prefUtils.putInt("isradioselectedid", 1);
                        break;
                    case R.id.radio2:
                        Log.e(TAG, "onCheckedChanged: radio2");
                        prefUtils.putInt("isradioselectedid", 2);
                        break;
                    case R.id.radio3:
                        Log.e(TAG, "onCheckedChanged: radio3");
                        prefUtils.putInt("isradioselectedid", 3);
                        break;
                    case R.id.radio4:
                        Log.e(TAG, "onCheckedChanged: radio4");
                        prefUtils.putInt("isradioselectedid", 4);
                        break;
                }
            }
        });
        return rootView;
    }

    private void setRadioSelection() {
        // Read with default 0. A value of 0, or any value other than 1 to 4, checks no button and
        // leaves the group as the layout defines it.
        isSelectedRadioID = prefUtils.getInt("isradioselectedid",0);
        switch (isSelectedRadioID)
        {
            case 1:
                radio1.setChecked(true);
                break;
            case 2:
                radio2.setChecked(true);
                break;
            case 3:
                radio3.setChecked(true);
                break;
            case 4:
                radio4.setChecked(true);
                break;
        }
    }

    private void findViews(View view) {
        rootView = view.findViewById(0);
        txtNoLoopTitle = view.findViewById(R.id.txtNoLoopTitle);
        radiogroup = view.findViewById(R.id.radiogroup);
        radio1 = view.findViewById(R.id.radio1);
        radio2 = view.findViewById(R.id.radio2);
        radio3 = view.findViewById(R.id.radio3);
        radio4 = view.findViewById(R.id.radio4);
        setMyFontNormal(view.findViewById(R.id.rootLayout));
    }

    @Override
    public void onPause() {
        // "key" is stored before the broadcast is sent, as in the other tabs, with "loop"
        // identifying this one.
        prefUtils.putString("key", "loop");
        Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent.putExtra("tabinsideoperation", 1);
        getActivity().sendBroadcast(intent);
        super.onPause();
    }

    /**
     * Recurses into every ViewGroup before testing for TextView, so text nested at any depth,
     * including the RadioButtons, which extend TextView, gets normalFont.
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
    public void onDestroy() {
        super.onDestroy();

    }
}
