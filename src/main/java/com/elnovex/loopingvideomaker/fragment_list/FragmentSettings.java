/*
 * Lets the user pick one of four playback directions for the video, stored as an int from 1 to 4
 * under the PrefUtils key "operation", and highlights the chosen one. onCreateView inflates the
 * layout, applies the regular font, wires the four button rows and calls setIcon to show the
 * stored choice. A tap goes through onClick to applyEffect, which saves the number, redraws the
 * icons from the saved value and sends a "<package name>.USER_ACTION" broadcast with "key" stored
 * as "Settings" and "tabinsideoperation" 0. onPause sends the same action with 1.
 */
package com.elnovex.loopingvideomaker.fragment_list;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.utils.PrefUtils;

public class FragmentSettings extends Fragment implements View.OnClickListener {

    private LinearLayout rootLayout,btnForward, btnReverse, btnReverseForward, btnForwardReverse;
    private ImageView imgForward, imgReverse, imgRevFor, imgForRev;
    /**
     * Holds the last value of "operation" read by setIcon; 0 means nothing was stored.
     */
    private int isEffectSelected = 0;
    private Typeface normalFont, boldFont;
    private PrefUtils prefUtils;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_reverse_effect, container, false);
        prefUtils = new PrefUtils(getActivity());
        normalFont = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Raleway-Regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Raleway-Bold.ttf");
        findViews(rootView);
        setIcon();
        return rootView;
    }

    private void findViews(View view) {

        rootLayout = view.findViewById(R.id.rootLayout);
        btnForward = view.findViewById(R.id.btnForward);
        imgForward = view.findViewById(R.id.imgForward);
        btnReverse = view.findViewById(R.id.btnReverse);
        imgReverse = view.findViewById(R.id.imgReverse);
        btnReverseForward = view.findViewById(R.id.btnReverseForward);
        imgRevFor = view.findViewById(R.id.imgRevFor);
        btnForwardReverse = view.findViewById(R.id.btnForwardReverse);
        imgForRev = view.findViewById(R.id.ForRev);

        setMyFontNormal(view.findViewById(R.id.rootLayout));

        btnForward.setOnClickListener(this);
        btnReverse.setOnClickListener(this);
        btnReverseForward.setOnClickListener(this);
        btnForwardReverse.setOnClickListener(this);
    }

    /**
     * Depth first: containers are recursed into before the TextView test, so nested labels and
     * Buttons, which extend TextView, all get normalFont.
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
    public void onClick(View view) {
        // Each row maps to a fixed number: forward 1, reverse 2, reverse-forward 3,
        // forward-reverse 4. The forward case writes 3 first, but applyEffect then writes 1 over
        // it, so 1 is what stays stored.
        switch (view.getId()) {
            case R.id.btnForward:
                prefUtils.putInt("operation", 3);
                applyEffect(1);
                break;
            case R.id.btnReverse:
                applyEffect(2);
                break;
            case R.id.btnReverseForward:
                applyEffect(3);
                break;
            case R.id.btnForwardReverse:
                applyEffect(4);
                break;
            default:
                break;
        }
    }

    /**
     * The number must be stored before setIcon runs, because setIcon reads it back from PrefUtils
     * instead of taking a parameter. For example, applyEffect(2) stores 2, and setIcon then gives
     * imgReverse its selected drawable and the other three their unselected ones.
     */
    public void applyEffect(int operation) {
        prefUtils.putInt("operation", operation);
        setIcon();
        prefUtils.putString("key", "Settings");
        Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent.putExtra("tabinsideoperation", 0);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Each branch sets all four icons, so exactly one shows its selected drawable. For 0 (the
     * default when nothing is stored) or any value outside 1 to 4, no branch runs and the icons
     * keep their current drawables.
     */
    public void setIcon() {
        isEffectSelected = prefUtils.getInt("operation", 0);
        if (isEffectSelected == 1) {
            imgForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forward_selected));
            imgReverse.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_reverse_unselected));
            imgRevFor.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_revforward_unselected));
            imgForRev.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forwardrev_unselected));
        } else if (isEffectSelected == 2) {
            imgForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forward_unselected));
            imgReverse.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_reverse_selected));
            imgRevFor.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_revforward_unselected));
            imgForRev.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forwardrev_unselected));
        } else if (isEffectSelected == 3) {
            imgForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forward_unselected));
            imgReverse.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_reverse_unselected));
            imgRevFor.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_revforward_selected));
            imgForRev.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forwardrev_unselected));
        } else if (isEffectSelected == 4) {
            imgForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forward_unselected));
            imgReverse.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_reverse_unselected));
            imgRevFor.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_revforward_unselected));
            imgForRev.setImageDrawable(getResources().getDrawable(R.drawable.ic_rev_forwardrev_selected));
        }
    }

    @Override
    public void onPause() {
        // Stores "Settings" under "key" and broadcasts with "tabinsideoperation" 1, where a tap
        // through applyEffect uses 0.
        prefUtils.putString("key", "Settings");
        Intent intent = new Intent(getActivity().getPackageName() + ".USER_ACTION");
        intent.putExtra("tabinsideoperation", 1);
        getActivity().sendBroadcast(intent);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
