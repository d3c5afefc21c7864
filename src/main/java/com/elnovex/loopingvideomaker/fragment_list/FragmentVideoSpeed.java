/*
 * Lets the user pick forward and reverse playback speeds with two seek bars, and publishes each
 * choice through shared preferences and a broadcast. When the view is created it restores the
 * saved raw progress values, maps each one to a step label and a speed factor, and clears the
 * change flag. Dragging a bar updates only its labels and the stored factor. Releasing a bar saves
 * its raw progress and broadcasts a USER_ACTION intent that says which bar moved. Pausing sends
 * one more broadcast with a different operation code.
 */
package com.elnovex.loopingvideomaker.fragment_list;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.utils.PrefUtils;

import java.io.File;

public class FragmentVideoSpeed extends Fragment implements View.OnClickListener {

    private static final String TAG = "VideoSpeedFragment";
    private LinearLayout rootLayout;
    private SeekBar seekForwardSpeed, seekReverseSpeed;
    private TextView txtRevMinus,txtRevPlus,txtForMinus,txtForPlus;
    private File tempFolder;
    private PrefUtils prefUtils;
    private boolean isChangeSpeed;
    private Typeface normalFont,boldFont;
    public FragmentVideoSpeed() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_speed_effect, container, false);
        // The fonts must be loaded before findViews, because findViews applies normalFont to every
        // text view in the inflated layout.
        normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");

        findViews(view);
        // Preferences must exist before setForwardSpeedView and setReverseSpeedView run, since
        // both of them write the mapped speed factor.
        prefUtils=new PrefUtils(getActivity());
        // Each new view starts with the change flag cleared; only releasing a seek bar sets it
        // back to true.
        isChangeSpeed=false;
        prefUtils.putBoolean("ischangespeed",isChangeSpeed);

        // These are the raw progress values saved by the last seek bar release. The default 0
        // falls in no mapping band, so on a first run the labels keep their layout text and no
        // factor is written.
        forwardSpeed =prefUtils.getInt("forwardspeed",0);
        reverseSpeed =prefUtils.getInt("reversespeed",0);

        // Progress is set before the listeners are attached, so onProgressChanged does not fire
        // here; the view setters are called directly to bring the labels in line with the restored
        // values.
        seekForwardSpeed.setProgress(forwardSpeed);
        seekReverseSpeed.setProgress(reverseSpeed);
        setForwardSpeedView(forwardSpeed);
        setReverseSpeedView(reverseSpeed);
        // Both check values are reset to 0 every time the view is created.
        prefUtils.putInt("isreversecheck",0);
        prefUtils.putInt("isforwardcheck",0);


        seekForwardSpeed.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.black_dark)));

        seekForwardSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires on every progress step, from drags and from programmatic changes
                // alike. The labels and the stored factor follow the thumb live, but the raw
                // progress is not saved here.
                setForwardSpeedView(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                Log.e(TAG, "onStartTrackingTouch: " );

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                Log.e(TAG, "onStopTrackingTouch: "+seekBar.getProgress() );
                // Raw progress is saved only on release, so onCreateView restores the last
                // released position rather than an intermediate drag value.
                prefUtils.putInt("forwardspeed",seekBar.getProgress());
                prefUtils.putBoolean("ischangespeed",true);
                prefUtils.putString("key","speed");
                // The action is the package name plus .USER_ACTION. The extras carry tab operation
                // 0 and seekbar 1 for the forward bar; the reverse bar sends 2.
                Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
                intent.putExtra("tabinsideoperation",0);
                intent.putExtra("seekbar",1);
                getActivity().sendBroadcast(intent);

            }
        });

        seekReverseSpeed.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.black_dark)));
        seekReverseSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setReverseSpeedView(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStartTrackingTouch: " );
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onStopTrackingTouch: "+seekBar.getProgress() );
                // Mirrors the forward release: it saves under reversespeed and tags the broadcast
                // with seekbar 2.
                prefUtils.putInt("reversespeed",seekBar.getProgress());
                prefUtils.putBoolean("ischangespeed",true);
                prefUtils.putString("key","speed");
                Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
                intent.putExtra("tabinsideoperation",0);
                intent.putExtra("seekbar",2);
                getActivity().sendBroadcast(intent);
            }
        });
        // Points at the app's internal files directory and creates the directory if it is absent.
        tempFolder = new File(getActivity().getFilesDir().getPath());
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        return view;
    }

    /**
     * Binds the widgets by id, then applies the regular font to the whole tree under rootLayout;
     * normalFont must already be loaded when this runs.
     */
    private void findViews(View view) {
        rootLayout = view.findViewById(R.id.rootLayout);
        txtForMinus = view.findViewById(R.id.txtForMinus);
        seekForwardSpeed = view.findViewById(R.id.txtForwardSpeedPersantage);
        txtForPlus = view.findViewById(R.id.txtForPlus);
        txtRevMinus = view.findViewById(R.id.txtRevMinus);
        seekReverseSpeed = view.findViewById(R.id.txtReverseSpeedPersantage);
        txtRevPlus = view.findViewById(R.id.txtRevReverse);
        setMyFontNormal(view.findViewById(R.id.rootLayout));
    }
    /**
     * Walks a view group recursively. Any TextView, including subclasses such as Button, gets
     * normalFont; nested groups are descended into; all other views are left unchanged.
     */
    public void setMyFontNormal(ViewGroup views) {

        for(int i=0;i<views.getChildCount();i++) {
            View v = views.getChildAt(i);

            if(v instanceof TextView) {
                ((TextView)v).setTypeface(normalFont);
            } else if(v instanceof ViewGroup)
                setMyFontNormal((ViewGroup)v);
        }

    }
    /**
     * Raw progress values read from preferences in onCreateView.
     */
    private int forwardSpeed,reverseSpeed;
    /**
     * Maps progress into nine bands: 1 to 11, 12 to 22, and so on up to 89 to 100. Bands below 45
     * show a negative step on the minus label and hide the plus label. The 45 to 55 band shows 0
     * on both labels. Higher bands show a positive step on the plus label and hide the minus
     * label. Each band stores a factor under fspeed; for example, 60 falls in 56 to 66, so it
     * shows 1 and stores 1.5. Progress 0, or anything above 100, matches no band and changes
     * nothing.
     */
    public void setForwardSpeedView(int i){
        if (i >=1 && i<=11){
            txtForMinus.setText("-4");
            txtForPlus.setVisibility(View.GONE);
            txtForMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",0.01f);
        }else if (i >=12 && i<=22){
            txtForMinus.setText("-3");
            txtForPlus.setVisibility(View.GONE);
            txtForMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",0.25f);
        }else if (i >=23 && i<=33){
            txtForMinus.setText("-2");
            txtForPlus.setVisibility(View.GONE);
            txtForMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",0.5f);
        }else if (i >=34 && i<=44){
            txtForMinus.setText("-1");
            txtForPlus.setVisibility(View.GONE);
            txtForMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",0.75f);
        }else if (i >=45 && i<=55){
            txtForMinus.setText("0");
            txtForPlus.setText("0");
            txtForMinus.setVisibility(View.VISIBLE);
            txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",1.0f);
        }else if (i >=56 && i<=66){
            txtForPlus.setText("1");
            txtForMinus.setVisibility(View.GONE);
            txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",1.5f);
        }else if (i >=67 && i<=77){
            txtForPlus.setText("2");
            txtForMinus.setVisibility(View.GONE);
            txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",2.0f);
        }else if (i >=78 && i<=88){
            txtForPlus.setText("3");
            txtForMinus.setVisibility(View.GONE);
            txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",3.f);
        }else if (i >88 && i<=100){
            txtForPlus.setText("4");
            txtForMinus.setVisibility(View.GONE);
            txtForPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",4.0f);
        }
    }

    /**
     * Uses the same banding as setForwardSpeedView, applied to the reverse labels, and writes the
     * same factors to preferences.
     */
    public void setReverseSpeedView(int i){
        if (i >=1 && i<=11){
            txtRevMinus.setText("-4");
            txtRevPlus.setVisibility(View.GONE);
            txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",0.01f);
        }else if (i >=12 && i<=22){
            txtRevMinus.setText("-3");
            txtRevPlus.setVisibility(View.GONE);
            txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",0.25f);
        }else if (i >=23 && i<=33){
            txtRevMinus.setText("-2");
            txtRevPlus.setVisibility(View.GONE);
            txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",0.5f);
        }else if (i >=34 && i<=44){
            txtRevMinus.setText("-1");
            txtRevPlus.setVisibility(View.GONE);
            txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",0.75f);
        }else if (i >=45 && i<=55){
            txtRevMinus.setText("0");
            txtRevPlus.setText("0");
            txtRevPlus.setVisibility(View.VISIBLE);
            txtRevMinus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",1.0f);
        }else if (i >=56 && i<=66){
            txtRevPlus.setText("1");
            txtRevMinus.setVisibility(View.GONE);
            txtRevPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",1.5f);
        }else if (i >=67 && i<=77){
            txtRevPlus.setText("2");
            txtRevMinus.setVisibility(View.GONE);
            txtRevPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",2.0f);
        }else if (i >=78 && i<=88){
            txtRevPlus.setText("3");
            txtRevMinus.setVisibility(View.GONE);
            txtRevPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",3.f);
        }else if (i >88 && i<=100){
            txtRevPlus.setText("4");
            txtRevMinus.setVisibility(View.GONE);
            txtRevPlus.setVisibility(View.VISIBLE);
            prefUtils.putFloat("fspeed",4.0f);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Leaving the fragment first sets key to speed, then broadcasts tabinsideoperation 1
        // without a seekbar extra.
        prefUtils.putString("key","speed");
        Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent.putExtra("tabinsideoperation",1);
        getActivity().sendBroadcast(intent);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
