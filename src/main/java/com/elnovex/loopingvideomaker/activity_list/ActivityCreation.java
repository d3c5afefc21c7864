/*
 * Shows a grid of the user's saved videos and opens one for playback. On create it shows a banner
 * ad, then queries MediaStore for videos whose path contains the app folder name, newest first. It
 * keeps those whose file still exists as WriteMyVideo entries in the static videoList and hands
 * that list to AdapterMyvideo. callVideo reads the same list by position, so any position passed
 * in must match the list from the last getMediavideo run. Going back requests an interstitial ad,
 * which shows itself once loaded, and starts the main menu.
 */
package com.elnovex.loopingvideomaker.activity_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.adapter_list.AdapterMyvideo;
import com.elnovex.loopingvideomaker.utils.WriteMyVideo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ActivityCreation extends Activity {

    /**
     * Static, so it outlives this activity; getMediavideo clears and refills it, and callVideo
     * indexes into it.
     */
    public static ArrayList<WriteMyVideo> videoList = new ArrayList<>();
    public AdapterMyvideo adapter;
    public static Cursor ecursor;
    public static boolean List_Ref = false;
    GridView gridvid;
    ImageView back;
    public static ImageLoader imgLoader;
    File f;
    //interstitialAd
    InterstitialAd interstitialAd;
    public AdView adView;

    int videoflag;
    LinearLayout videolay;
    PopupWindow pwindo;
    TextView tv_msg;
    File mFileTemp;
    public static final int RESULT_FROM_GALLERY = 98;
    public static final int RESULT_FROM_CAMERA = 99;


    //file name of temp photo
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while this screen is used; onStop and onDestroy clear the flag
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.mycreation);
       
        // Needs the layout already set, because the banner is added to the adView container found
        // in it.
        facebookBanner(); 
        back = findViewById(R.id.backbtn);
        videoflag = 0;
        tv_msg = findViewById(R.id.tv_msg);
        videolay = findViewById(R.id.llvid);
        // Runs after tv_msg and videolay are looked up, since getMediavideo toggles tv_msg when no
        // videos are found.
        getMediavideo();

        // The temp file goes to external storage when it is mounted, otherwise to internal app
        // storage; a failed create is only printed.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
            if (!this.mFileTemp.exists()) {
                try {
                    this.mFileTemp.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }


        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActivityCreation.this.onBackPressed();
            }
        });
    }



    /**
     * Rebuilds videoList from MediaStore and picks between the empty message and the grid.
     */
    private void getMediavideo() {
        // Cleared first so a reload does not append duplicates to the static list.
        videoList.clear();
        this.f = new File(Environment.getExternalStorageDirectory() + "/LoopVideo/Video");
        if (!this.f.exists()) {
            this.f.mkdirs();
        }
        // Sets up the shared imgLoader before the adapter is created.
        initImageLoader();

        List_Ref = false;
        this.gridvid = findViewById(R.id.gridViewvid);
        String[] projection = new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added"};
        // LIKE with % on both sides matches the folder name anywhere in the path; with name N, a
        // path ending in /N/Video/a.mp4 matches. Sorting by _id descending puts the most recently
        // added rows first.
        ecursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_data like ? ", new String[]{"%" + getResources().getString(R.string.app_folder_name) + "%"}, "_id DESC");
        ecursor.moveToFirst();
        // The loop body runs only when the query returned at least one row.
        if (ecursor.moveToFirst()) {
            do {
                // Builds the item's content URI by appending the row id, e.g. id 42 becomes
                // EXTERNAL_CONTENT_URI followed by /42.
                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getId(ecursor));
                String displayName = ecursor.getString(ecursor.getColumnIndexOrThrow("_display_name"));
                Log.e("", "==Selected Data==" + displayName);
                String fileSize = ecursor.getString(ecursor.getColumnIndexOrThrow("_size"));
                // Size in bytes is turned into megabytes with two decimals at most, e.g. 2500000 /
                // 1048576 = 2.384… which formats as 2.38.
                WriteMyVideo video = new WriteMyVideo(displayName, uri.toString(), getRealPathFromURI(this.getApplicationContext(), uri), ecursor.getString(ecursor.getColumnIndexOrThrow("duration")), new DecimalFormat("##.##").format(Float.parseFloat(fileSize) / 1048576.0f));
                Log.e("", "File Path" + getRealPathFromURI(this.getApplicationContext(), uri));
                File videoFile = new File(getRealPathFromURI(this.getApplicationContext(), uri));
                Log.e("", "File Exist Or not" + videoFile.exists());
                // Rows whose file is gone from disk are skipped, so the list can be shorter than
                // the cursor.
                if (videoFile.exists()) {
                    videoList.add(video);
                    Log.v("videoList", "" + videoList.size());
                }
            } while (ecursor.moveToNext());
        }
        // With no videos the message is shown, the grid hidden, and no adapter is set.
        if (videoList.size() == 0) {
            this.tv_msg.setVisibility(View.VISIBLE);
            this.gridvid.setVisibility(View.GONE);
            return;
        }
        this.tv_msg.setVisibility(View.GONE);
        this.gridvid.setVisibility(View.VISIBLE);
        adapter = new AdapterMyvideo(this, videoList);
        this.gridvid.setAdapter(adapter);
    }

    /**
     * Queries the single _data column for the given content URI and returns the first row's value;
     * the finally block closes the cursor even if the lookup throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Default display options cache images in memory and on disk and reset the view before each
     * load.
     */
    private void initImageLoader() {
        imgLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build()).build();
        imgLoader.init(config);
    }

    /**
     * Returns the row id as a decimal string, the form Uri.withAppendedPath needs.
     */
    private String getId(Cursor cursor) {
        return "" + cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }


    public void onActionModeFinished(ActionMode mode) {
        finish();
        this.pwindo.dismiss();
    }

    /**
     * Replaces the default back handling: super is not called, so this activity is not finished
     * here; it requests an interstitial and starts the main menu.
     */
    public void onBackPressed() {
        facebookInterstitial();
        Intent i = new Intent(this, ActivityMainMenu.class);
        // An existing main menu is brought forward with the activities above it cleared.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * pos must be a valid index into videoList; the path, the position as a string and
     * isfrommain=false go to the player screen.
     */
    public void callVideo(int pos) {
        Intent intent = new Intent(this, ActivityVideoView.class);
        intent.putExtra("videourl", videoList.get(pos).get_Original_Path());
        intent.putExtra("position", String.valueOf(pos));
        intent.putExtra("isfrommain", false);
        startActivity(intent);
    }



    /**
     * Creates a 50dp banner with the placement id from resources, adds it to the adView container
     * and starts loading it.
     */
    public void facebookBanner() {
        RelativeLayout adContainer=findViewById(R.id.adView);

        adView = new AdView(this,getString(R.string.NATIVE_PLACEMENT_Banner__ID), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);

        adView.loadAd();


        // The listener is attached after loadAd is called; its callbacks only log errors.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("Enter...Ads..", "Enter...Banner.Ads..onError." + ad);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });
    }

    /**
     * Each call creates a new InterstitialAd and stores it in the field, replacing the previous
     * one.
     */
    public void facebookInterstitial() {
        Log.d("Enter...Ads..", "Enter...Interstitial.Ads..");
        interstitialAd = new InterstitialAd(this,getString(R.string.NATIVE_PLACEMENT_intrestial__ID));
        interstitialAd.setAdListener(new InterstitialAdListener()  {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

                Log.e("Interstitial", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                Log.e("Interstitial", "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("Enter...Ads..", "Enter...Interstitial.Ads.adError.." + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("Interstitial", "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("Interstitial", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("Interstitial", "Interstitial ad impression logged!");
            }
        });

        // Loading is asynchronous; the ad is shown later from onAdLoaded, not here.
        interstitialAd.loadAd();

    }
}
