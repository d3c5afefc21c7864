/*
 * Plays a finished video in a loop, lets the user save a copy and share it to other apps, and
 * shows banner, interstitial and rewarded ads around that. onCreate builds the ads, binds the
 * views, reads the video path from the "finalvideo" extra and hands it to playVideo. playVideo
 * sizes the VideoView and starts a 100 ms Runnable that keeps the time label and seek bar in step
 * with the player. Taps arrive in onClick: each share button calls one share method, and a save
 * tap either goes straight to saveFile or waits in pendingSave behind a rewarded ad until
 * onRewardedVideoAdClosed. saveFile guards with oneTimeSave and runs SaveVideoFile off the main
 * thread, and a failed copy resets that flag.
 */
package com.elnovex.loopingvideomaker.activity_list;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.snackbar.Snackbar;
import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.utils.ConstantFlag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the click listener for every button bound in findViews and the rewarded-ad listener
 * for mAd, so both kinds of event come back to this activity.
 */
public class ActivityShareVideo extends ActivityBase implements View.OnClickListener, RewardedVideoAdListener {

    private static final String TAG = "ShareVideoActivity";
    private ImageView btnBaack, btnSave;
    private LinearLayout rootView, linearLayout;
    private TextView txtTitle, txtTotalTime, txtCurrentTime;
    private ImageView imgFacebook, imgInstagram, imgWhatsApp, imgYoutube, imgMessanger, imgTwitter, imgHike, imgMoreVideo,saveed;
    private VideoView videoview;
    /**
     * Path of the video to show, save and share. It is set only from the "finalvideo" extra, so it
     * stays null when the activity starts without extras or without that key.
     */
    private String videoInputPath;
    /**
     * Replaced by each saveFile call; onPostExecute dismisses whichever dialog this holds when the
     * copy ends.
     */
    private ProgressDialog mProgressDialog;
    private File outputFolder;
    private SeekBar seekbar;
    /**
     * Created together with the activity on the main thread, so updateVideoTime runs on that
     * thread and may update views.
     */
    private Handler mHandler = new Handler();
    private RelativeLayout layoutSurfaceView;
    public AdView adView;
    private boolean running;
    InterstitialAd interstitialAd;
    /**
     * 0 until a save starts and 1 afterwards; SaveVideoFile puts it back to 0 when the copy fails.
     */
    private int oneTimeSave = 0;
    /**
     * Rewarded ad from the Mobile Ads SDK. It is created in onCreate after the views exist, and it
     * is shown either by onRewardedVideoAdLoaded or by a save tap.
     */
    RewardedVideoAd mAd;
    /**
     * The save button tapped while a rewarded ad was shown; the save runs when the ad closes.
     */
    private View pendingSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams
                .FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharevideo);

        // The ad containers are filled before findViews runs; facebookBanner looks up its own
        // container, so it does not depend on the fields set there.
        facebookBanner();
        facebookInterstitial();
        findViews();

        if (getIntent().getExtras() != null) {
            // Read once here; every later share and save method uses this same field.
            videoInputPath = getIntent().getExtras().getString("finalvideo");
        }
        playVideo();

        // The listener is attached before loadAd, so the load callback, which shows the ad,
        // reaches this activity.
        mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.setRewardedVideoAdListener(this);
        loadRewardedVideo();
    }

    /**
     * Wires up the video view, its completion loop and the seek bar. Playback and polling start
     * only once the player reports that it is prepared.
     */
    private void playVideo() {

        videoview.setVideoPath(videoInputPath);
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // The seek bar works in milliseconds: its max is the duration, and updateVideoTime
                // sets the progress to the current position.
                seekbar.setMax(mp.getDuration());
                // The label shows whole minutes mod 60 and seconds mod 60. Example: 125000 ms gives
                // toMinutes 2 and toSeconds 125 % 60 = 5, shown as "02:05". Hours are never shown.
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(mp.getDuration()) % 60;
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(mp.getDuration()) % 60;
                txtTotalTime.setText(String.format("%02d:%02d", minutes, seconds));

                // Fits the video inside layoutSurfaceView without cropping. Example: a 1920x1080
                // video has proportion 1.78. In a 1080x1500 container (0.72) the video is the
                // wider one, so it gets width 1080 and height 1080/1.78 = 607. A video that is
                // taller than the container instead takes the full height and a width of
                // proportion times height.
                float videoProportion = (float) mp.getVideoWidth() / mp.getVideoHeight();
                // getWidth and getHeight return zero if the container has not been laid out yet.
                int screenWidth = layoutSurfaceView.getWidth();
                int screenHeight = layoutSurfaceView.getHeight();
                float screenProportion = (float) screenWidth / screenHeight;
                ViewGroup.LayoutParams lp = videoview.getLayoutParams();

                if (videoProportion > screenProportion) {
                    try {
                        lp.width = screenWidth;
                        lp.height = (int) (screenWidth / videoProportion);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        lp.width = (int) (videoProportion * screenHeight);
                        lp.height = screenHeight;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                videoview.setLayoutParams(lp);
                mp.start();
                // Starts the 100 ms position poll. updateVideoTime reschedules itself, so a single
                // post keeps it running.
                mHandler.postDelayed(updateVideoTime, 100);
            }
        });

        // On completion the player is started again, which restarts it from the beginning, so the
        // video loops. The position poll is posted again as well.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
                mHandler.postDelayed(updateVideoTime, 100);
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking happens only when the user lets go of the thumb, so positions passed while
            // dragging are not sent to the player. The progress value is already in milliseconds,
            // so it goes to seekTo unchanged.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setProgress(seekBar.getProgress());
                videoview.seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * Polls the player every 100 ms. It formats the position as mm:ss, the same way the total time
     * is shown, and moves the seek bar thumb to the position in milliseconds.
     */
    Runnable updateVideoTime = new Runnable() {

        public void run() {
            // The position is read fresh on each tick, so a seek from the bar shows up in the
            // label on the next poll.
            int currentPosition = videoview.getCurrentPosition();

            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(currentPosition) % 60;
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(currentPosition) % 60;

            txtCurrentTime.setText(String.format("%02d:%02d", minutes, seconds));
            seekbar.setProgress(currentPosition);
            // Reposting itself keeps the poll alive until onDestroy removes it from mHandler.
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Binds the layout's views, passes the content root to setMyFontNormal, shows the save button
     * and routes every button to onClick. It must run after setContentView, because all the
     * lookups depend on the inflated layout.
     */
    private void findViews() {

        rootView = findViewById(0);
        btnBaack = findViewById(R.id.btnBaack);
        txtTitle = findViewById(R.id.txtTitle);
        btnSave = findViewById(R.id.btnSave);
        saveed = findViewById(R.id.saveed);
        layoutSurfaceView = findViewById(R.id.layout_surface_view);
        videoview = findViewById(R.id.videoview);

        linearLayout = findViewById(R.id.linearLayout);
        imgFacebook = findViewById(R.id.imgFacebook);
        imgInstagram = findViewById(R.id.imgInstagram);
        imgWhatsApp = findViewById(R.id.imgWhatsApp);
        imgYoutube = findViewById(R.id.imgYoutube);
        imgMessanger = findViewById(R.id.imgMessanger);
        imgTwitter = findViewById(R.id.imgTwitter);
        imgHike = findViewById(R.id.imgHike);
        imgMoreVideo = findViewById(R.id.imgMoreVideo);

        seekbar = findViewById(R.id.seekbar);
        txtTotalTime = findViewById(R.id.txtTotalTime);
        txtCurrentTime = findViewById(R.id.txtCurrentTime);

        setMyFontNormal(findViewById(android.R.id.content));

        txtTitle.setText(R.string.sharevideo);
        btnSave.setVisibility(View.VISIBLE);
        txtTitle.setTypeface(setBoldFont());

        btnBaack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        imgFacebook.setOnClickListener(this);
        imgInstagram.setOnClickListener(this);
        imgWhatsApp.setOnClickListener(this);
        imgYoutube.setOnClickListener(this);
        imgMessanger.setOnClickListener(this);
        imgTwitter.setOnClickListener(this);
        imgHike.setOnClickListener(this);
        imgMoreVideo.setOnClickListener(this);
        saveed.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Every branch except the back button first calls showRateDialog and
     * then performs its action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBaack:
                onBackPressed();
                break;
            case R.id.btnSave:
                showRateDialog();
                // When a rewarded ad is loaded, the tap shows the ad and the save runs once the ad
                // closes. The saveed branch below does the same.
                if (mAd.isLoaded()) {
                    // The tapped view is kept so that the snackbar of the later save attaches to
                    // it.
                    pendingSave = v;
                    mAd.show();
                } else {
                    // With no loaded ad, the copy starts at once.
                    saveFile(videoInputPath, v);
                }
                break;

            case R.id.imgFacebook:
                showRateDialog();
                shareFacebook();
                break;
            case R.id.imgInstagram:
                showRateDialog();
                shareInstagram();
                break;
            case R.id.imgWhatsApp:
                showRateDialog();
                shareWhatsApp();
                break;
            case R.id.imgYoutube:
                showRateDialog();
                shareYoutube();
                break;
            case R.id.imgMessanger:
                showRateDialog();
                sharefbMessanger();
                break;
            case R.id.imgTwitter:
                showRateDialog();
                shareTwitter();
                break;
            case R.id.imgHike:
                showRateDialog();
                shareHike();
                break;
            case R.id.imgMoreVideo:
                showRateDialog();
                shareVideo();
                break;
            case R.id.saveed:
                showRateDialog();
                if (mAd.isLoaded()) {
                    pendingSave = v;
                    mAd.show();
                } else {
                    saveFile(videoInputPath, v);
                }
                break;
        }
    }

    /**
     * Sends the video to one fixed package with ACTION_SEND when that package has a launch intent,
     * and otherwise opens its store page. A missing handler for either intent is only logged.
     */
    private void shareHike() {
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            // A null launch intent is how the code decides that the package is not installed.
            Intent appStartIntent = pm.getLaunchIntentForPackage("com.bsb.hike");
            if (null != appStartIntent) {
                // The raw file path is parsed into the Uri that goes in EXTRA_STREAM, without a
                // media scan.
                Uri videoUri = Uri.parse(videoInputPath);
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                intent.setPackage("com.bsb.hike");
                startActivity(intent);
            } else {
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToMarket.setData(Uri.parse("market://details?id=com.bsb.hike"));
                startActivity(goToMarket);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "shareHike: " + e);
        }
    }

    /**
     * Shows a non-cancelable spinner, then copies the video once per activity instance, or again
     * after a failed copy.
     */
    private void saveFile(String videoInputPath, View v) {

        // The user cannot dismiss the dialog. It is closed either in the else branch below or by
        // SaveVideoFile.onPostExecute.
        mProgressDialog = new ProgressDialog(ActivityShareVideo.this);
        mProgressDialog.setMessage(getResources().getString(R.string.savevideo));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        // A fresh ProgressBar supplies the spinner drawable. mutate keeps the accent colour filter
        // from changing the drawable shared with other progress bars.
        Drawable icon = new ProgressBar(ActivityShareVideo.this).getIndeterminateDrawable()
                .mutate();
        icon.setColorFilter(ContextCompat.getColor(ActivityShareVideo.this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        mProgressDialog.setIndeterminateDrawable(icon);
        mProgressDialog.show();

        // Only the last level of the path is created here; SaveVideoFile calls mkdirs for the full
        // path before it writes.
        outputFolder = new File(ConstantFlag.APP_FOLDER);
        if(!outputFolder.exists()) {
            outputFolder.mkdir();
        }
        // oneTimeSave is set before the copy starts, so a second tap while copying reports
        // "File Already Saved". A failed copy clears it again.
        if (oneTimeSave == 0) {
            oneTimeSave = 1;
            saveVideoFile(videoInputPath, v);
        } else {
            // When the copy is refused, the spinner shown above is closed at once.
            mProgressDialog.dismiss();
            Snackbar.make(v, "File Already Saved", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the copy on AsyncTask's background executor. The empty string argument is not read by
     * doInBackground.
     */
    private void saveVideoFile(String videoInputPath, View v) {

        new SaveVideoFile(videoInputPath, v).execute("");
    }

    /**
     * Copies the video into the app folder off the main thread and reports the result on the main
     * thread. The source path and the view used for the snackbar are fixed when the task is
     * constructed.
     */
    private class SaveVideoFile extends AsyncTask<String, Void, Boolean> {

        String videoPath;
        String savedPath;
        View v;

        public SaveVideoFile(String videoPath, View v) {
            this.videoPath = videoPath;
            this.v = v;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Both streams are opened with try-with-resources, so they are closed on success and
            // also when any step throws.
            try (FileInputStream input = new FileInputStream(videoPath)) {
                // The name uses milliseconds since the epoch, so two saves get different files
                // unless they start in the same millisecond.
                String timeStamp = String.valueOf((new Date()).getTime());
                File appFolder = new File(ConstantFlag.APP_FOLDER);

                if (!appFolder.exists())
                    appFolder.mkdirs();
                // Provide the save file title
                savedPath = appFolder + "/Vid_" + timeStamp + ".mp4";

                try (FileOutputStream output = new FileOutputStream(savedPath)) {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at the end of the file, which stops the loop. Each pass
                    // writes only the len bytes actually read, so a short last chunk is not
                    // padded.
                    while ((len = input.read(buf)) > 0) {
                        output.write(buf, 0, len);
                    }
                }

                // Register the saved copy with the media store
                ContentValues content = new ContentValues(4);
                // DATA holds the absolute path of the copy, which ties the media store row to the
                // file just written.
                content.put(MediaStore.Video.VideoColumns.DATE_TAKEN,
                        System.currentTimeMillis());
                content.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                content.put(MediaStore.Video.Media.DATA, savedPath);
                ActivityShareVideo.this.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the main thread after doInBackground, so the dialog and the snackbar can be
            // touched here.
            mProgressDialog.dismiss();
            super.onPostExecute(aBoolean);
            // On failure the flag is reset, so the next save tap starts a new copy. On success it
            // stays 1, and later taps only get the already-saved message.
            if (!aBoolean) {
                // A failed copy may be tried again.
                oneTimeSave = 0;
                Snackbar.make(v, "File Not Saved", Snackbar.LENGTH_LONG).show();
                return;
            }
            Snackbar.make(v, "File Saved", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * When the target package is installed, the file is first scanned into the media store. The
     * share intent is then sent from the scan callback with the content Uri it returns; otherwise
     * the store page opens.
     */
    public void shareYoutube() {
        final PackageManager pm = getPackageManager();
        final Intent appStartIntent = pm.getLaunchIntentForPackage("com.google.android.youtube");
        if (null != appStartIntent) {
            try {
                // scanFile returns before the callback runs, so exceptions from the callback's
                // startActivity do not reach this catch.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoInputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            public void onScanCompleted(String path, Uri uri) {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.setPackage("com.google.android.youtube");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                // The chooser lists only activities of the package set on the
                                // intent.
                                startActivity(Intent.createChooser(shareIntent, "Test"));
                            }
                        });
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "You don't seem to have Google+ installed on this device", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goToMarket.setData(Uri.parse("market://details?id=com.google.android.youtube"));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as shareYoutube: scan the file, then send ACTION_SEND to the fixed package through
     * a chooser. When the package has no launch intent, the store page opens instead.
     */
    public void sharefbMessanger() {
        final PackageManager pm = getPackageManager();
        final Intent appStartIntent = pm.getLaunchIntentForPackage("com.facebook.orca");
        if (null != appStartIntent) {
            try {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoInputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.setPackage("com.facebook.orca");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                startActivity(Intent.createChooser(shareIntent, "Test"));
                            }
                        });
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goToMarket.setData(Uri.parse("market://details?id=com.facebook.orca"));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Looks up every activity that accepts the share intent and launches only the one whose class
     * name matches the composer. If none matches, nothing starts and no message is shown.
     */
    public void shareTwitter() {
        final PackageManager pm = getPackageManager();
        final Intent appStartIntent = pm.getLaunchIntentForPackage("com.twitter.android");
        if (null != appStartIntent) {
            try {
                File file = new File(videoInputPath);
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                // Unlike the scan-based share methods, this one passes a file Uri built from the
                // path.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                List<ResolveInfo> matches = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo info : matches) {
                    if ("com.twitter.android.composer.ComposerActivity".equals(info.activityInfo.name)) {
                        ActivityInfo activity = info.activityInfo;
                        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // setFlags replaces any flags already on the intent. NEW_TASK is required
                        // because the launch goes through the application context rather than the
                        // activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.setComponent(name);
                        getApplicationContext().startActivity(intent);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goToMarket.setData(Uri.parse("market://details?id=com.twitter.android"));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException b) {
                b.printStackTrace();
            }
        }
    }

    /**
     * Works like shareHike: it sends the parsed path directly to the fixed package without a media
     * scan, or opens the store page.
     */
    public void shareInstagram() {
        final PackageManager pm = getPackageManager();
        final Intent appStartIntent = pm.getLaunchIntentForPackage("com.instagram.android");
        if (null != appStartIntent) {
            try {
                Uri videoUri = Uri.parse(videoInputPath);

                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                intent.setPackage("com.instagram.android");
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goToMarket.setData(Uri.parse("market://details?id=com.instagram.android"));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException b) {
                b.printStackTrace();
            }
        }
    }

    /**
     * Scans the file and sends the content Uri straight to the fixed package without a chooser.
     * When the package is missing, it falls back to the store page.
     */
    public void shareFacebook() {
        final PackageManager pm = getPackageManager();
        final Intent appStartIntent = pm.getLaunchIntentForPackage("com.facebook.katana");
        if (null != appStartIntent) {
            try {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoInputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.setPackage("com.facebook.katana");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                startActivity(shareIntent);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goToMarket.setData(Uri.parse("market://details?id=com.facebook.katana"));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException a) {
                a.printStackTrace();
            }
        }
    }

    /**
     * Checks two packages in order. The first is used whenever it has a launch intent, and the
     * second only when the first is missing. When neither is installed, the store page that opens
     * is the one for the first package.
     */
    public void shareWhatsApp() {
        final PackageManager pm = getPackageManager();
        final Intent appStartIntent = pm.getLaunchIntentForPackage("com.whatsapp");
        // The second lookup uses the application context's package manager. Both lookups run
        // before either branch is chosen.
        PackageManager pm1 = getApplicationContext().getPackageManager();
        final Intent appStartIntent1 = pm1.getLaunchIntentForPackage("com.whatsapp.w4b");
        if (null != appStartIntent) {
            try {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoInputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                                whatsappIntent.setType("video/*");
                                whatsappIntent.setPackage("com.whatsapp");
                                whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                startActivity(whatsappIntent);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (null != appStartIntent1) {
            try {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoInputPath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                                whatsappIntent.setType("video/*");
                                whatsappIntent.setPackage("com.whatsapp.w4b");
                                whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                startActivity(whatsappIntent);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                try {
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goToMarket.setData(Uri.parse("market://details?id=com.whatsapp"));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException b) {
                b.printStackTrace();
            }
        }
    }

    /**
     * Scans the file and offers a system chooser over every app that accepts a video share. There
     * is no package restriction and no store fallback.
     */
    public void shareVideo() {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoInputPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        // The Uri received here is the media store content Uri for the scanned
                        // path.
                        public void onScanCompleted(String path, Uri uri) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("video/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            startActivity(Intent.createChooser(shareIntent, "Share Video"));
                        }
                    });
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * super.onBackPressed finishes this activity; the main menu is then started as a new screen
     * instead of being returned to.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), ActivityMainMenu.class);
        startActivity(intent);
    }

    /**
     * Removing updateVideoTime stops the self-reposting poll, which would otherwise keep running
     * and touching views after the activity is gone. The ad objects are released before the base
     * class tears down.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(updateVideoTime);
        // adView and interstitialAd are both created in onCreate, so both exist whenever the
        // activity is destroyed after a normal start.
        adView.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Adds a 50-dp-high banner to the adView container and loads it; load errors are only logged.
     */
    public void facebookBanner() {
        RelativeLayout adContainer = findViewById(R.id.adView);
        // Instantiate an AdView object.
        adView = new AdView(this, getString(R.string.NATIVE_PLACEMENT_Banner__ID),
                AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("Enter...Ads..", "Enter...Banner.Ads..onError." + ad);
                // ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // ad impression logged
            }
        });
    }

    /**
     * Creates the interstitial ad; its onAdLoaded shows it right away, so it appears as soon as
     * loading finishes after onCreate.
     */
    public void facebookInterstitial() {
        Log.d("Enter...Ads..", "Enter...Interstitial.Ads..");
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, getString(R.string.NATIVE_PLACEMENT_intrestial__ID));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.d("Enter...Ads..", "Enter...Interstitial.Ads.adError.." + adError.getErrorMessage());
            }

            // The interstitial is shown from its own load callback; nothing else in this class
            // calls show on it.
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Requests a rewarded ad with the unit id from resources and a default request.
     */
    private void loadRewardedVideo() {
        mAd.loadAd(getString(R.string.admob_Rewarded),
                new AdRequest.Builder()
                        .build());
    }

    /**
     * Shows the rewarded ad as soon as it loads, without a tap. pendingSave is null at that point,
     * so closing this ad does not start a save.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i(TAG, "Rewarded: onRewardedVideoAdLoaded");
        try {
            // isLoaded is checked again before show, and any NullPointerException is printed and
            // ignored.
            if (mAd.isLoaded()) {

                mAd.show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i(TAG, "Rewarded: onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i(TAG, "Rewarded: onRewardedVideoStarted");
    }

    /**
     * Runs the save that onClick deferred, once. Clearing pendingSave afterwards keeps a later
     * close from saving again.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        Log.i(TAG, "Rewarded: onRewardedVideoAdClosed");
        if (pendingSave != null) {
            saveFile(videoInputPath, pendingSave);
            pendingSave = null;
        }
    }

    /**
     * Only logs the reward; the save itself is tied to the close event, not to the reward.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i(TAG, "Rewarded:  onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i(TAG, "Rewarded: onRewardedVideoAdLeftApplication ");
    }

    /**
     * A failed load leaves isLoaded false, so save taps fall through to saving immediately.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.i(TAG, "Rewarded: onRewardedVideoAdFailedToLoad: " + errorCode);
    }

    /**
     * Completion of the rewarded video is ignored; only the close event matters in this class.
     */
    @Override
    public void onRewardedVideoCompleted() {

    }
}
