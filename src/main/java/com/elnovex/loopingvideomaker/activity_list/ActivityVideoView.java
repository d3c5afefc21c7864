/*
 * Plays one video file whose path comes in the intent. It shows a seek bar, elapsed and total time
 * labels, a thumbnail while stopped, and share and delete actions. onCreate wires the views and
 * player listeners. The play click toggles isPlay and starts or cancels seekrunnable, which polls
 * the player every 200 ms. The completion listener and onResume reset everything to the start.
 * Deleting removes the file and its MediaStore row, then runnable returns to the creation list or
 * the main menu according to isFromMain, the same choice onBackPressed makes. Banner and
 * interstitial ads are created in onCreate and destroyed in onDestroy.
 */
package com.elnovex.loopingvideomaker.activity_list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elnovex.loopingvideomaker.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class ActivityVideoView extends Activity implements SeekBar.OnSeekBarChangeListener {
    public AdView adView;
    ImageView back;
    String backpress;
    ImageView btnDeleteVideo;
    ImageView btnPlayVideo;
    RelativeLayout flVideoView;
    InterstitialAd interstitialAd;
    ImageView ivScreen;
    /**
     * True between a play click that starts playback and the next click, completion or onResume.
     * The play listener flips it after every click, so its value decides whether the next click
     * pauses or starts.
     */
    boolean isPlay = false;
    private String TAG = "InterstitialActivity";

    ProgressDialog pd = null;
    int pos = 0;
    SeekBar seekVideo;
    private ImageView share;

    TextView tvStartVideo;

    TextView tvEndVideo;
    VideoView videoview;
    String videoPath = "";
    /**
     * Total length in milliseconds, filled in when the player is prepared and 0 before that. The
     * seek bar's max is set to it, so bar progress, player positions and this value all share one
     * unit.
     */
    int duration = 0;
    /**
     * The no-argument constructor binds to the looper of the thread building the activity, the
     * main thread, so seekrunnable and runnable run where they may touch views.
     */
    Handler handler = new Handler();
    boolean isFromMain = false;

    private Button more;
    private String outputformat;

    /**
     * Minutes are whole minutes, and seconds are the total seconds minus those minutes. For
     * example, 125,300 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05". Minutes do
     * not wrap at 60, so 3,900,000 ms shows "65:00". Nothing in the body throws ParseException,
     * but callers must still catch it because it is declared.
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Pauses playback and sends the user to the main menu when isFromMain is set, or otherwise to
     * ActivityCreation.
     */
    public void onBackPressed() {
        if (this.videoview != null && this.videoview.isPlaying()) {
            this.videoview.pause();
        }
        // onCreate keeps the screen on. The flag is cleared here so the screen can sleep again
        // after leaving.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.isFromMain) {
            Intent intent = new Intent(this, ActivityMainMenu.class);
            // CLEAR_TOP reuses any existing copy of the target screen. super.onBackPressed is
            // never called, so this activity is not finished here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        Intent intent2 = new Intent(this, ActivityCreation.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);
    }

    /**
     * Asks the media scanner, by broadcast, to index a single file so gallery apps see it.
     */
    private void refreshGallery(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    /**
     * adView and interstitialAd are used without null checks. Both are created in onCreate before
     * the missing-path exit, so they exist even when onCreate finishes early.
     */
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.pd != null) {
            this.pd.dismiss();
        }
        this.adView.destroy();
        this.interstitialAd.destroy();
        super.onDestroy();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only moves playback when the user drags. Progress set by seekrunnable arrives with
        // fromUser false and does not seek again.
        if (fromUser) {
            // Progress is in milliseconds, because onPrepared set the bar's max to the duration.
            // It can be passed straight to seekTo and formatTimeUnit.
            this.videoview.seekTo(progress);
            try {
                this.tvStartVideo.setText(formatTimeUnit(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    /**
     * The ads are set up before the intent is read. When "videourl" is missing, the screen
     * redirects to the main menu and finishes before any view lookup, so every view field stays
     * null in that case.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.lay_videoview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        facebookInterstitial();
        facebookBanner();
        Intent intent = getIntent();
        this.videoPath = intent.getStringExtra("videourl");
        this.backpress = intent.getStringExtra("isfrommain");
        if (this.videoPath == null) {
            Intent intent2 = new Intent(this, ActivityMainMenu.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent2);
            finish();
            return;
        }
        this.pos = intent.getIntExtra("position", 0);
        // "isfrommain" is read as a boolean defaulting to false. false selects ActivityCreation as
        // the target for back and delete navigation.
        this.isFromMain = intent.getBooleanExtra("isfrommain", false);
        this.videoPath.charAt(this.videoPath.length() - 5);
        this.share = findViewById(R.id.btnShareVideo);
        this.videoview = findViewById(R.id.vvScreen);
        this.seekVideo = findViewById(R.id.sbVideo);
        this.seekVideo.setOnSeekBarChangeListener(this);
        this.tvStartVideo = findViewById(R.id.tvStartVideo);
        this.tvEndVideo = findViewById(R.id.tvEndVideo);
        this.back = findViewById(R.id.back);
        this.back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                onBackPressed();
            }
        });
        // Everything after the last dot is the extension whose MIME type is passed to scanFile. A
        // path with no dot yields the whole path.
        this.outputformat = this.videoPath.substring(this.videoPath.lastIndexOf(".") + 1);
        MediaScannerConnection.scanFile(this, new String[]{new File(this.videoPath).getAbsolutePath()}, new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.outputformat)}, null);
        // Preparation happens asynchronously. The total length and the end label are only known
        // once onPrepared runs.
        this.videoview.setVideoPath(this.videoPath);
        this.videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Returning true marks the error as handled. Per MediaPlayer's contract, this keeps
            // the completion listener from being called for the failure.
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(ActivityVideoView.this, "can't play addtextonvideos", Toast.LENGTH_LONG).show();
                return true;
            }
        });
        this.videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                // For example, a 95,000 ms video gets a seek bar max of 95000 and an end label of
                // "01:35".
                ActivityVideoView.this.duration = ActivityVideoView.this.videoview.getDuration();
                ActivityVideoView.this.seekVideo.setMax(ActivityVideoView.this.duration);
                ActivityVideoView.this.tvStartVideo.setText("00:00");
                try {
                    ActivityVideoView.this.tvEndVideo.setText(ActivityVideoView.formatTimeUnit(ActivityVideoView.this.duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        this.videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Puts the screen back into its stopped state: thumbnail and play button shown,
                // position and bar at zero, and polling cancelled. isPlay is cleared so the next
                // tap starts playback again.
                ActivityVideoView.this.videoview.setVisibility(View.GONE);
                ActivityVideoView.this.ivScreen.setVisibility(View.VISIBLE);
                ActivityVideoView.this.btnPlayVideo.setVisibility(View.VISIBLE);
                ActivityVideoView.this.videoview.seekTo(0);
                ActivityVideoView.this.seekVideo.setProgress(0);
                ActivityVideoView.this.tvStartVideo.setText("00:00");
                ActivityVideoView.this.handler.removeCallbacks(ActivityVideoView.this.seekrunnable);
                ActivityVideoView.this.isPlay = false;
            }
        });
        this.ivScreen = findViewById(R.id.ivScreen);
        // MINI_KIND produces a small thumbnail. The result is null if the file cannot be decoded.
        this.ivScreen.setImageBitmap(ThumbnailUtils.createVideoThumbnail(this.videoPath, MediaStore.Video.Thumbnails.MINI_KIND));
        this.btnPlayVideo = findViewById(R.id.btnPlayVideo);
        this.btnDeleteVideo = findViewById(R.id.btnDeleteVideo);
        this.flVideoView = findViewById(R.id.flVideoView);
        try {
            try {
                new SimpleDateFormat("dd_MM_yyyy").parse("");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            new SimpleDateFormat("dd MMMM yyyy");
        } catch (Exception unused) {
        }
        // The play button and the whole video frame share one toggle listener, so tapping either
        // one pauses or resumes.
        this.btnPlayVideo.setOnClickListener(this.onclickplayvideo);
        this.flVideoView.setOnClickListener(this.onclickplayvideo);
        this.btnDeleteVideo.setOnClickListener(this.onclickdeletevideo);
        this.share.setOnClickListener(this.onclicksharevideo);
    }

    /**
     * Runs after onCreate and on every return to this screen. It always shows the thumbnail and
     * play button at position 0 with isPlay false, so the next tap starts from the beginning.
     */
    protected void onResume() {
        super.onResume();
        this.isPlay = false;
        this.btnPlayVideo.setVisibility(View.VISIBLE);
        this.btnPlayVideo.bringToFront();
        this.videoview.seekTo(0);
        this.seekVideo.setProgress(0);
        this.tvStartVideo.setText("00:00");
        this.ivScreen.setVisibility(View.VISIBLE);
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Deletes the MediaStore rows whose _data column equals the path exactly. Binding the path as
     * a selection argument means it needs no quoting. If no row matches, nothing is removed.
     */
    public void deleteVideoFromMediaStore(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
    }

    /**
     * It cancels its own pending posts before navigating. When it was queued twice, the first run
     * therefore drops the later copy.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            ActivityVideoView.this.handler.removeCallbacks(ActivityVideoView.this.runnable);
            if (!ActivityVideoView.this.isFromMain) {
                Intent intent = new Intent(ActivityVideoView.this, ActivityCreation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityVideoView.this.startActivity(intent);
                return;
            }
            Intent intent2 = new Intent(ActivityVideoView.this, ActivityMainMenu.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityVideoView.this.startActivity(intent2);
        }
    };
    /**
     * Playback is paused and polling stopped first, so the video does not keep running behind the
     * confirmation dialog.
     */
    View.OnClickListener onclickdeletevideo = new View.OnClickListener() {
        public void onClick(View view) {
            if (ActivityVideoView.this.videoview != null && ActivityVideoView.this.videoview.isPlaying()) {
                ActivityVideoView.this.videoview.pause();
                ActivityVideoView.this.handler.removeCallbacks(ActivityVideoView.this.seekrunnable);
                ActivityVideoView.this.isPlay = false;
                ActivityVideoView.this.btnPlayVideo.setVisibility(View.VISIBLE);
                ActivityVideoView.this.btnPlayVideo.setBackgroundResource(R.drawable.play);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ActivityVideoView.this, R.style.AppDialogTheme));
            builder.setMessage("Are you sure to delete this addtextonvideos?");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // If the file no longer exists, no deletion is attempted. The progress dialog
                    // and the delayed navigation below still happen.
                    File file = new File(ActivityVideoView.this.videoPath);
                    if (file.exists()) {
                        try {
                            if (!file.delete()) {
                                Toast.makeText(ActivityVideoView.this, "Video not deleted", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            MediaScannerConnection.scanFile(ActivityVideoView.this, new String[]{ActivityVideoView.this.videoPath}, null, null);
                            // This schedules runnable. The same runnable is posted again below, so
                            // after a successful delete it runs twice. A failed delete stays on this
                            // screen; the exception catch swallows any failure from the MediaStore call.
                            ActivityVideoView.this.handler.postDelayed(ActivityVideoView.this.runnable, 2000);
                            ActivityVideoView.this.deleteVideoFromMediaStore(ActivityVideoView.this.getApplicationContext(), ActivityVideoView.this.videoPath);
                        } catch (Exception unused) {
                        }
                    }
                    // The progress dialog cannot be cancelled. It stays up until the navigation in
                    // runnable takes the user away, and onDestroy dismisses it.
                    ActivityVideoView.this.pd = new ProgressDialog(ActivityVideoView.this, R.style.AppDialogTheme);
                    ActivityVideoView.this.pd.setMessage("Deleting Video...");
                    ActivityVideoView.this.pd.setCancelable(false);
                    ActivityVideoView.this.pd.show();
                    dialogInterface.dismiss();
                    ActivityVideoView.this.handler.postDelayed(ActivityVideoView.this.runnable, 2000);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    };
    /**
     * The pause branch keeps the VideoView visible but shows the thumbnail and play button again.
     * The play branch first seeks to the bar's progress, so playback resumes where the bar stands.
     * That is 0 after completion or onResume, or wherever the user dragged it.
     */
    View.OnClickListener onclickplayvideo = new View.OnClickListener() {
        public void onClick(View view) {
            if (ActivityVideoView.this.isPlay) {
                ActivityVideoView.this.videoview.pause();
                ActivityVideoView.this.handler.removeCallbacks(ActivityVideoView.this.seekrunnable);
                ActivityVideoView.this.ivScreen.setVisibility(View.VISIBLE);
                ActivityVideoView.this.btnPlayVideo.setVisibility(View.VISIBLE);
            } else {
                ActivityVideoView.this.videoview.seekTo(ActivityVideoView.this.seekVideo.getProgress());
                ActivityVideoView.this.videoview.start();
                // The first poll comes 200 ms after start. seekrunnable then reschedules itself at
                // the same interval while playing.
                ActivityVideoView.this.handler.postDelayed(ActivityVideoView.this.seekrunnable, 200);
                ActivityVideoView.this.videoview.setVisibility(View.VISIBLE);
                ActivityVideoView.this.ivScreen.setVisibility(View.GONE);
                ActivityVideoView.this.btnPlayVideo.setVisibility(View.GONE);
            }
            ActivityVideoView.this.isPlay = !ActivityVideoView.this.isPlay;
        }
    };
    View.OnClickListener onclicksharevideo = new View.OnClickListener() {
        public void onClick(View view) {
            if (ActivityVideoView.this.videoview != null && ActivityVideoView.this.videoview.isPlaying()) {
                ActivityVideoView.this.videoview.pause();
                ActivityVideoView.this.handler.removeCallbacks(ActivityVideoView.this.seekrunnable);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Video Maker");
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(ActivityVideoView.this.videoPath)));
            intent.putExtra(Intent.EXTRA_TEXT, "addtextonvideos");
            ActivityVideoView.this.startActivity(Intent.createChooser(intent, "Where to Share?"));
        }
    };
    /**
     * While the player is playing, each run copies the current position to the bar and the elapsed
     * label and posts itself again 200 ms later. If it runs when nothing is playing, the bar and
     * label jump to the full duration and polling stops. For a 95,000 ms video, the label shows
     * "01:35".
     */
    Runnable seekrunnable = new Runnable() {
        public void run() {
            if (ActivityVideoView.this.videoview.isPlaying()) {
                int currentPosition = ActivityVideoView.this.videoview.getCurrentPosition();
                ActivityVideoView.this.seekVideo.setProgress(currentPosition);
                try {
                    ActivityVideoView.this.tvStartVideo.setText(ActivityVideoView.formatTimeUnit(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The stop check needs the position to equal the duration exactly. Then the bar
                // and label reset to zero and no further poll is posted.
                if (currentPosition == ActivityVideoView.this.duration) {
                    ActivityVideoView.this.seekVideo.setProgress(0);
                    ActivityVideoView.this.tvStartVideo.setText("00:00");
                    ActivityVideoView.this.handler.removeCallbacks(ActivityVideoView.this.seekrunnable);
                    return;
                }
                ActivityVideoView.this.handler.postDelayed(ActivityVideoView.this.seekrunnable, 200);
                return;
            }
            ActivityVideoView.this.seekVideo.setProgress(ActivityVideoView.this.duration);
            try {
                ActivityVideoView.this.tvStartVideo.setText(ActivityVideoView.formatTimeUnit(ActivityVideoView.this.duration));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ActivityVideoView.this.handler.removeCallbacks(ActivityVideoView.this.seekrunnable);
        }
    };

    /**
     * Creates a 50-dp-high banner, adds it to the adView container and starts loading it. The
     * listener only logs errors. Clicks, loads and impressions are ignored.
     */
    public void facebookBanner() {
        RelativeLayout adContainer = findViewById(R.id.adView);
        this.adView = new AdView(this, getString(R.string.NATIVE_PLACEMENT_Banner__ID), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(this.adView);
        this.adView.loadAd();
        this.adView.setAdListener(new AdListener() {
            public void onAdClicked(Ad ad) {
            }

            public void onAdLoaded(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
                Log.d("Enter...Ads..", "Enter...Banner.Ads..onError." + ad);
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * The listener shows the interstitial as soon as it finishes loading, so it appears over this
     * screen shortly after it opens. Load errors are only logged, and the video screen is
     * unaffected.
     */
    public void facebookInterstitial() {
        Log.d("Enter...Ads..", "Enter...Interstitial.Ads..");
        this.interstitialAd = new InterstitialAd(this, getString(R.string.NATIVE_PLACEMENT_intrestial__ID));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            public void onAdClicked(Ad ad) {
                Log.d(ActivityVideoView.this.TAG, "Interstitial ad clicked!");
            }

            public void onLoggingImpression(Ad ad) {
                Log.d(ActivityVideoView.this.TAG, "Interstitial ad impression logged!");
            }

            public void onAdLoaded(Ad ad) {
                Log.d(ActivityVideoView.this.TAG, "Interstitial ad is loaded and ready to be displayed!");
                ActivityVideoView.this.interstitialAd.show();
            }

            public void onError(Ad ad, AdError adError) {
                Log.d("Enter...Ads..", "Enter...Interstitial.Ads.adError.." + adError.getErrorMessage());
            }

            public void onInterstitialDismissed(Ad ad) {
                Log.e(ActivityVideoView.this.TAG, "Interstitial ad dismissed.");
            }

            public void onInterstitialDisplayed(Ad ad) {
                Log.e(ActivityVideoView.this.TAG, "Interstitial ad displayed.");
            }
        });
        this.interstitialAd.loadAd();
    }
}
