package com.elnovex.loopingvideomaker.activity_list;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.elnovex.loopingvideomaker.MyApplication;
import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.adapter_list.AdapterMusic;
import com.elnovex.loopingvideomaker.fragment_list.FragmentAudio;
import com.elnovex.loopingvideomaker.fragment_list.FragmentSettings;
import com.elnovex.loopingvideomaker.fragment_list.FragmentVideoLooping;
import com.elnovex.loopingvideomaker.fragment_list.FragmentVideoSpeed;
import com.elnovex.loopingvideomaker.model.ModelMusicInfo;
import com.elnovex.loopingvideomaker.utils.ConstantFlag;
import com.elnovex.loopingvideomaker.utils.PrefUtils;
import com.elnovex.loopingvideomaker.utils.Utils;
import com.elnovex.loopingvideomaker.utils.VideoControl;
import com.elnovex.loopingvideomaker.utils.VideoSliceSeekBar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.protyposis.android.mediaplayer.Cue;
import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.VideoView;

public class ActivityVideoEditing extends ActivityBase implements View.OnClickListener {

    private static final String TAG = "VideoEditingActivity";
    private LinearLayout rootView;
    private ImageView btnBaack;
    private TextView txtTitle;
    private ImageView btnSave, imgVideoReverseEffect, imgVideoSpeefEffect, imgVideoFilterEffect, imgVideoLoopingEffect;
    private LinearLayout linearLayout3;
    private SeekBar seekbar;
    private TextView txtTotalTime;
    private TextView txtCurrentTime;
    /**
     * Preview length as "HH:MM:SS", set in onPrepared and passed to -t when no trim is active; it
     * stays null until the preview has prepared once.
     */
    private String totalDuration;
    /**
     * Folder that holds every intermediate and final file of the save chain; stages find each
     * other's output here by fixed names.
     */
    private File tempFolder;
    /**
     * Clip shown in the preview, one of four prepared files picked by the "operation" preference;
     * both onCreate and the receiver reassign it.
     */
    private String videoInputPath;
    /**
     * Output of stage 0, which is the input of the reverse stage and of the forward speed stage.
     */
    private String trimResult;
    private VideoView mVideoView;
    private ProgressBar mProgress;
    private Uri mVideoUri;
    /**
     * Cached after the first asynchronous load, so later initPlayer calls skip loading and go
     * straight to setVideoPath.
     */
    private MediaSource mMediaSource;
    /**
     * Only ever set to 0, so every load and every completion restarts the preview from the
     * beginning.
     */
    private int mVideoPosition;
    /**
     * Starts at 1.5 and is later replaced by the "fspeed" preference, which defaults to 0.0 when
     * unset.
     */
    private float mVideoPlaybackSpeed;
    private FragmentSettings fragmentSettings;
    private FragmentVideoSpeed fragmentVideoSpeed;
    private FragmentAudio fragmentAudio;
    private FragmentVideoLooping fragmentVideoLooping;
    /**
     * Which tab is highlighted by setIcon: 0 to 3 match the four tab buttons; 4 leaves every icon
     * in its pressed variant.
     */
    private int isSelectedTab = 0;
    /**
     * Filled once by loadFFMpegBinary; every stage of the save chain runs through this instance.
     */
    private FFmpeg ffmpeg;
    /**
     * Replaced by each showDialog call; dismissed on a failed run, at the end of the chain, before
     * the audio dialog, and in onResume.
     */
    private ProgressDialog progressDialog;
    /**
     * Stage of the save chain, from 0 to 7. It is read and advanced in execFFmpegBinary's
     * onSuccess, reset by its onFailure and set to 6 by the audio dialog.
     */
    private int process = 0;
    /**
     * Command for stages 2 and 3, rebuilt by setForwardSpeed or setReverseSpeed just before it
     * runs; if the stored speed matches no band, the previous array is kept.
     */
    private String[] complexCommand = {"null"};
    /**
     * Right thumb of the audio slider as "HH:MM:SS", written by the slider listener.
     */
    private String endingTime = "00:00:00";
    /**
     * Preview length in milliseconds; onProgress divides each run's time by it to get a
     * percentage.
     */
    private long durationInMs;
    /**
     * isEffectSelected holds the "operation" id 1 to 4, the two speeds hold slider values read
     * from preferences, and mStartPos and mEndPos hold the slider thumbs in whole seconds.
     */
    private int isEffectSelected, forwardSpeed, reverseSpeed, mStartPos, mEndPos;
    private PrefUtils prefUtils;
    /**
     * Songs found on the device, listed by songDialog.
     */
    private ArrayList<ModelMusicInfo> allAudio;
    private TextView txtDialogSongTitle, textViewLeft, centerPoint, textViewRight;
    private Button btnCancelDialog, btnOkDialog;

    /**
     * Plays the chosen song inside the audio dialog; released before a new one is created and in
     * onDestroy.
     */
    private MediaPlayer player = null;
    /**
     * Range slider in the audio dialog, in milliseconds; StateObserver reads its thumbs to bound
     * playback.
     */
    private VideoSliceSeekBar seekbars = null;
    private StateObserver videoStateObserver = new StateObserver();
    /**
     * Left thumb as "HH:MM:SS", used as the -ss start of the audio trim.
     */
    private String startingTime = "00:00:00";
    /**
     * Last left thumb position in ms; the listener compares against it to see whether the start
     * moved, and StateObserver seeks back to it.
     */
    int startPos;
    /**
     * Stays 0 until any thumb moves; while it is 0, StateObserver keeps polling without checking
     * the right thumb.
     */
    private int oneTimeFlag;
    public AdView adView;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen flags are set before super.onCreate and setContentView, so the first layout
        // is drawn without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoediting);
        prefUtils = new PrefUtils(this);
        findViews();

        // Starts loading an interstitial; its listener shows it as soon as it loads.
        facebookInterstitial();

        // Created if absent, because every FFmpeg stage writes its output into this folder.
        tempFolder = new File(MyApplication.getTempPath().getPath());
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        // The same id-to-file mapping is repeated in onClick and the receiver; an id outside 1 to
        // 4 leaves videoInputPath unset.
        isEffectSelected = prefUtils.getInt("operation", 0);
        if (isEffectSelected == 1) {
            videoInputPath = tempFolder.getPath() + "/vid_normal.mp4";
        } else if (isEffectSelected == 2) {
            videoInputPath = tempFolder.getPath() + "/vid_reverse.mp4";
        } else if (isEffectSelected == 3) {
            videoInputPath = tempFolder.getPath() + "/vid_revfor.mp4";
        } else if (isEffectSelected == 4) {
            videoInputPath = tempFolder.getPath() + "/vid_forrev.mp4";
        }
        // The spinner stays visible until onPrepared or onError hides it.
        mProgress.setVisibility(View.VISIBLE);
        mVideoUri = Uri.parse(videoInputPath);
        mVideoPosition = 0;
        mVideoPlaybackSpeed = 1.5f;

        // Player listeners are attached and the first load starts before any fragment exists.
        initPlayer();

        // Each fragment is created once and reused on every tab switch, so its state survives
        // switching tabs.
        fragmentSettings = new FragmentSettings();
        fragmentVideoSpeed = new FragmentVideoSpeed();
        fragmentAudio = new FragmentAudio();
        fragmentVideoLooping = new FragmentVideoLooping();
        // isSelectedTab is still 0 here, so setIcon highlights the first tab.
        setFragment(fragmentSettings);

        imgVideoReverseEffect.setImageDrawable(getResources().getDrawable(R.drawable.videos));
        // The binary loads asynchronously; only a failure is reported to the user.
        loadFFMpegBinary();
    }

    /**
     * Binds the header, tab icons and player views, applies fonts, wires this activity as the
     * click listener for five buttons, and adds the banner.
     */
    private void findViews() {
        rootView = findViewById(0);
        btnBaack = findViewById(R.id.btnBaack);
        txtTitle = findViewById(R.id.txtTitle);
        btnSave = findViewById(R.id.btnSave);
        linearLayout3 = findViewById(R.id.linearLayout3);
        imgVideoReverseEffect = findViewById(R.id.imgVideoReverseEffect);
        imgVideoSpeefEffect = findViewById(R.id.imgVideoSpeefEffect);
        imgVideoFilterEffect = findViewById(R.id.imgVideoFilterEffect);
        imgVideoLoopingEffect = findViewById(R.id.imgVideoLoopingEffect);
        seekbar = findViewById(R.id.seekbar);
        txtTotalTime = findViewById(R.id.txtTotalTime);
        txtCurrentTime = findViewById(R.id.txtCurrentTime);
        mVideoView = findViewById(R.id.vv);
        mProgress = findViewById(R.id.progress);

        // Applies the normal font across the whole content tree; the title then gets the bold
        // font.
        setMyFontNormal(findViewById(android.R.id.content));

        txtTitle.setText(R.string.videoeffect);
        txtTitle.setTypeface(setBoldFont());
        btnBaack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSave.setVisibility(View.VISIBLE);
        imgVideoReverseEffect.setOnClickListener(this);
        imgVideoSpeefEffect.setOnClickListener(this);
        imgVideoFilterEffect.setOnClickListener(this);
        imgVideoLoopingEffect.setOnClickListener(this);

        facebookBanner();
    }

    /**
     * This is called again when the effect changes. While a
     * MediaSource is cached, the load step is skipped, but setVideoPath still reads
     * videoInputPath, so a changed path still takes effect.
     */
    private void initPlayer() {
        // Once prepared, the spinner is hidden, the length is recorded in two forms, and playback
        // starts at the chosen speed.
        mVideoView.setOnPreparedListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(net.protyposis.android.mediaplayer.MediaPlayer player) {
                mProgress.setVisibility(View.GONE);

                // Example: 3725000 ms gives toHours 1, toMinutes 62 % 60 = 2 and toSeconds 3725 %
                // 60 = 5, so "01:02:05"; hours wrap at 24.
                int hours = (int) TimeUnit.MILLISECONDS.toHours(player.getDuration()) % 24;
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(player.getDuration()) % 60;
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(player.getDuration()) % 60;

                totalDuration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                // Kept separately in ms so onProgress does not have to parse totalDuration.
                durationInMs = player.getDuration();
                Log.e(TAG, "onPrepared: " + totalDuration);

                // Speed is set before start so the first frames already play at the chosen rate.
                mVideoView.setPlaybackSpeed(mVideoPlaybackSpeed);
                mVideoView.start();

                /*
                 * Cue points
                 * A cue point calls the onCue() method of OnCueListener when the
                 * video playback reaches (displays the frame of) a specific time
                 * with millisecond accuracy. This can be used for example to
                 * display captions or trigger other events during playback.
                 */
                player.addCue(1000, "test cue @ 1000");
                player.addCue(2000, "test cue @ 2000");
                player.addCue(3000, "test cue @ 3000");
                player.addCue(10000, "test cue @ 10000");
                // The cues only log the position at which each one fires.
                player.setOnCueListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnCueListener() {
                    @Override
                    public void onCue(net.protyposis.android.mediaplayer.MediaPlayer mp, Cue cue) {
                        Log.d(TAG, "onCue: " + cue.toString() + " (" + mp.getCurrentPosition() + ")");
                    }
                });

            }
        });

        // Shows a toast and hides the spinner; returning true marks the error as handled.
        mVideoView.setOnErrorListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(net.protyposis.android.mediaplayer.MediaPlayer mp, int what, int extra) {
                Toast.makeText(ActivityVideoEditing.this, "Cannot play the video, see logcat for the detailed exception", Toast.LENGTH_LONG).show();
                mProgress.setVisibility(View.GONE);
                return true;
            }
        });

        // Only logs the buffering and rendering events; returning false leaves them unhandled.
        mVideoView.setOnInfoListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(net.protyposis.android.mediaplayer.MediaPlayer mp, int what, int extra) {
                String infoString;
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        // video pauses internally its playback and waits for the buffer being sufficiently filled
                        infoString = "MEDIA_INFO_BUFFERING_START";
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        // video starts its playback again after the buffer could be filled
                        infoString = "MEDIA_INFO_BUFFERING_END";
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        infoString = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        infoString = "MEDIA_INFO_VIDEO_RENDERING_START";
                        break;
                    default:
                        infoString = "";
                }

                Log.d(TAG, "onInfo " + infoString);

                return false;
            }
        });

        // The spinner covers the time a seek takes and is hidden again in onSeekComplete.
        mVideoView.setOnSeekListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnSeekListener() {
            @Override
            public void onSeek(net.protyposis.android.mediaplayer.MediaPlayer mp) {
                Log.d(TAG, "onSeek");
                mProgress.setVisibility(View.VISIBLE);
            }
        });

        mVideoView.setOnSeekCompleteListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(net.protyposis.android.mediaplayer.MediaPlayer mp) {
                Log.d(TAG, "onSeekComplete");
                mProgress.setVisibility(View.GONE);
            }
        });

        mVideoView.setOnBufferingUpdateListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(net.protyposis.android.mediaplayer.MediaPlayer mp, int percent) {
                Log.d(TAG, "onBufferingUpdate " + percent + "%");
            }
        });

        // Runs once the media source is ready, or at once with the cached source; it sets the
        // path, seeks to mVideoPosition, applies the speed and starts playback.
        Utils.MediaSourceAsyncCallbackHandler mediaSourceAsyncCallbackHandler = new Utils.MediaSourceAsyncCallbackHandler() {
            @Override
            public void onMediaSourceLoaded(final MediaSource mediaSource) {
                mMediaSource = mediaSource;
                mVideoView.setVideoPath(videoInputPath);
                mVideoView.seekTo(mVideoPosition);
                mVideoView.setPlaybackSpeed(mVideoPlaybackSpeed);
                mVideoView.start();
                // On completion the same path is set again and restarted from mVideoPosition,
                // which makes the preview loop endlessly.
                mVideoView.setOnCompletionListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(net.protyposis.android.mediaplayer.MediaPlayer mp) {
                        mVideoView.setVideoPath(videoInputPath);
                        mVideoView.seekTo(mVideoPosition);
                        mVideoView.setPlaybackSpeed(mVideoPlaybackSpeed);
                        mVideoView.start();
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                // A failed load is only logged.
                Log.e(TAG, "error loading video", e);
            }
        };

        // Only the first call loads the file asynchronously; later calls reuse mMediaSource.
        if (mMediaSource == null) {
            Utils.uriToMediaSourceAsync(this, mVideoUri, mediaSourceAsyncCallbackHandler);
        } else {
            /* used the cached media source */
            mediaSourceAsyncCallbackHandler.onMediaSourceLoaded(mMediaSource);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBaack:
                onBackPressed();
                break;
            // Save starts stage 0 of the chain, the trim; later stages are launched from onSuccess
            // in execFFmpegBinary.
            case R.id.btnSave:
                // The dialog is shown first so onProgress has something to update while the trim
                // runs.
                showDialog();
                // Any earlier trim output is deleted so the later stages never read a stale file.
                trimResult = tempFolder.getPath() + "/trim_result.mp4";
                File oldTrimResult = new File(trimResult);
                if (oldTrimResult.exists()) {
                    oldTrimResult.delete();
                }
                // Trim bounds are time strings stored in preferences; the start is used as -ss in
                // both cases.
                String parsedVideoStartTime = prefUtils.getString("trimstartposition");
                String parsedVideoEndTime = prefUtils.getString("trimendposition");
                String finalEndTime;
                boolean videoTrimmed = prefUtils.getBoolean("istrimactive", false);
                // Untrimmed, the whole preview length goes to -t, for example "00:00:12". Trimmed,
                // parsed values of 7000 and 2000 give (7000 - 2000) / 1000.0 = "5.0".
                if (!videoTrimmed) {
                    finalEndTime = totalDuration;
                } else {
                    // -t takes a length, so the end position is made relative to the start.
                    finalEndTime = String.valueOf((VideoControl.progressDurationInMs(parsedVideoEndTime)
                            - VideoControl.progressDurationInMs(parsedVideoStartTime)) / 1000.0);
                }
                // The effect id is read again from preferences, so the file that is trimmed
                // matches the current effect.
                int selectedEffectId = prefUtils.getInt("operation", 0);

                String filePath = "";
                if (selectedEffectId == 1) {
                    filePath = tempFolder.getPath() + "/vid_normal.mp4";
                } else if (selectedEffectId == 2) {
                    filePath = tempFolder.getPath() + "/vid_reverse.mp4";
                } else if (selectedEffectId == 3) {
                    filePath = tempFolder.getPath() + "/vid_revfor.mp4";
                } else if (selectedEffectId == 4) {
                    filePath = tempFolder.getPath() + "/vid_forrev.mp4";
                }

                // The m4a from the temp path is passed as a second input.
                File tempFile = new File(MyApplication.getTempPath(), "muteAudio1.m4a");
                String muteAudioName = tempFile.getPath();
                // -ss before -i seeks the input, "volume=0.0" silences the audio, and
                // "scale=480:-2" makes the width 480 with an even height that keeps the aspect
                // ratio, re-encoded with libx264 at the ultrafast preset.
                String[] command = {"-ss", parsedVideoStartTime, "-y", "-i", filePath, "-i", muteAudioName, "-t", finalEndTime, "-strict",
                        "experimental", "-af", "volume=0.0", "-filter:v", "scale=480:-2", "-c:v", "libx264",
                        "-preset", "ultrafast", trimResult};
                Log.e(TAG, "process 0: ");

                // process is still 0 here, so this run's success starts the reverse stage.
                execFFmpegBinary(command);
                break;
            // Each tab sets isSelectedTab before setFragment, because setFragment calls setIcon,
            // which reads it.
            case R.id.imgVideoReverseEffect:
                isSelectedTab = 0;
                setFragment(fragmentSettings);
                break;
            case R.id.imgVideoSpeefEffect:
                isSelectedTab = 1;
                setFragment(fragmentVideoSpeed);
                break;
            case R.id.imgVideoFilterEffect:
                isSelectedTab = 2;
                setFragment(fragmentAudio);
                break;
            case R.id.imgVideoLoopingEffect:
                isSelectedTab = 3;
                setFragment(fragmentVideoLooping);
                break;
        }
    }

    /**
     * Each call builds a new non-cancelable dialog, so the user cannot dismiss it while a stage
     * runs.
     */
    private void showDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pleasewait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Icons are refreshed before the transaction replaces whatever fragment is in main_container.
     */
    protected void setFragment(Fragment fragment) {
        setIcon();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The selected tab shows its plain drawable and the other three their "_presss" variants; tab
     * 4 gives all four the pressed look, and any other value changes nothing.
     */
    public void setIcon() {
        if (isSelectedTab == 0) {
            try {
                imgVideoReverseEffect.setImageDrawable(getResources().getDrawable(R.drawable.videos));
                imgVideoSpeefEffect.setImageDrawable(getResources().getDrawable(R.drawable.speed_presss));
                imgVideoFilterEffect.setImageDrawable(getResources().getDrawable(R.drawable.music_presss));
                imgVideoLoopingEffect.setImageDrawable(getResources().getDrawable(R.drawable.loop_presss));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else if (isSelectedTab == 1) {
            try {
                imgVideoReverseEffect.setImageDrawable(getResources().getDrawable(R.drawable.videos_presss));
                imgVideoSpeefEffect.setImageDrawable(getResources().getDrawable(R.drawable.speed));
                imgVideoFilterEffect.setImageDrawable(getResources().getDrawable(R.drawable.music_presss));
                imgVideoLoopingEffect.setImageDrawable(getResources().getDrawable(R.drawable.loop_presss));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else if (isSelectedTab == 2) {
            try {
                imgVideoReverseEffect.setImageDrawable(getResources().getDrawable(R.drawable.videos_presss));
                imgVideoSpeefEffect.setImageDrawable(getResources().getDrawable(R.drawable.speed_presss));
                imgVideoFilterEffect.setImageDrawable(getResources().getDrawable(R.drawable.music));
                imgVideoLoopingEffect.setImageDrawable(getResources().getDrawable(R.drawable.loop_presss));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else if (isSelectedTab == 3) {
            try {
                imgVideoReverseEffect.setImageDrawable(getResources().getDrawable(R.drawable.videos_presss));
                imgVideoSpeefEffect.setImageDrawable(getResources().getDrawable(R.drawable.speed_presss));
                imgVideoFilterEffect.setImageDrawable(getResources().getDrawable(R.drawable.music_presss));
                imgVideoLoopingEffect.setImageDrawable(getResources().getDrawable(R.drawable.loop));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else if (isSelectedTab == 4) {
            try {
                imgVideoReverseEffect.setImageDrawable(getResources().getDrawable(R.drawable.videos_presss));
                imgVideoSpeefEffect.setImageDrawable(getResources().getDrawable(R.drawable.speed_presss));
                imgVideoFilterEffect.setImageDrawable(getResources().getDrawable(R.drawable.music_presss));
                imgVideoLoopingEffect.setImageDrawable(getResources().getDrawable(R.drawable.loop_presss));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The instance is fetched only when missing; loading the binary runs asynchronously and
     * reports through the handler.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : null");
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(ActivityVideoEditing.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d(TAG, "EXception not supported :" + e);
        }
    }

    /**
     * Runs one command. On success the process value chooses the next stage: 0 reverse, 1 forward
     * speed, 2 reverse speed, 3 join, 4 loop, 5 finish or ask for audio, 6 merge audio, 7 share.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "onFailure: " + s);
                    // The chain stops here, so the next save starts again at the trim stage.
                    process = 0;
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "onSuccess: " + s);

                    // Stage 0 finished: the trimmed clip is reversed into reverse_result.mp4.
                    if (process == 0) {
                        process = 1;
                        String reverseResult = tempFolder.getPath() + "/reverse_result.mp4";
                        File oldResult = new File(reverseResult);
                        if (oldResult.exists()) {
                            oldResult.delete();
                        }
                        // The preview is paused before each encode, so playback and FFmpeg do not
                        // run together.
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                        // The command is split on spaces, so the temp folder path must contain no
                        // spaces or it breaks into separate arguments.
                        String revCommand = "-i " + tempFolder.getPath() + "/trim_result.mp4" + " " +
                                "-vf reverse -c:v libx264 -preset ultrafast " + reverseResult;
                        String[] command = revCommand.split(" ");
                        Log.e(TAG, "process 1: ");
                        execFFmpegBinary(command);

                    } else if (process == 1) {
                        process = 2;
                        String forwardSpeedResult = tempFolder.getPath() + "/forward_speed_result.mp4";
                        File oldResult = new File(forwardSpeedResult);
                        if (oldResult.exists()) {
                            oldResult.delete();
                        }
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                        // complexCommand is rebuilt from the "forwardspeed" preference just before
                        // it runs.
                        setForwardSpeed();
                        Log.e(TAG, "process 2: ");
                        execFFmpegBinary(complexCommand);
                    } else if (process == 2) {
                        process = 3;
                        isEffectSelected = prefUtils.getInt("operation", 0);
                        // Effects 1 and 2 set process to 4, so the next success skips the join
                        // stage and goes straight to looping.
                        if (isEffectSelected == 1) {      //normal selected
                            process = 4;
                            //normal and reverse skip the concat step
                        } else if (isEffectSelected == 2) {    //reverse selected
                            process = 4;
                        }
                        String reverseSpeedResult = tempFolder.getPath() + "/reverse_speed_result.mp4";
                        File oldResult = new File(reverseSpeedResult);
                        if (oldResult.exists()) {
                            oldResult.delete();
                        }
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                        setReverseSpeed();
                        Log.e(TAG, "process 3: ");
                        execFFmpegBinary(complexCommand);
                    } else if (process == 3) {
                        isEffectSelected = prefUtils.getInt("operation", 0);
                        if (isEffectSelected == 3) {      //reverse forward selected
                            process = 4;
                            String reverseForwardResult = tempFolder.getPath() + "/reverse_forward_speed_result.mp4";
                            File oldResult = new File(reverseForwardResult);
                            if (oldResult.exists()) {
                                oldResult.delete();
                            }
                            String forwardSpeedResult = tempFolder.getPath() + "/forward_speed_result.mp4";
                            String reverseSpeedResult = tempFolder.getPath() + "/reverse_speed_result.mp4";
                            // The list order is the playback order: reversed part first for effect
                            // 3.
                            String concatCommand = "-f concat -safe 0 -i "
                                    + generateList(new String[]{reverseSpeedResult, forwardSpeedResult}) +
                                    " -c copy " + reverseForwardResult;
                            if (mVideoView.isPlaying()) {
                                mVideoView.pause();
                            }
                            String[] command = concatCommand.split(" ");
                            Log.e(TAG, "process 4: ");
                            execFFmpegBinary(command);
                        } else if (isEffectSelected == 4) {    //forward reverse selected
                            process = 4;
                            String forwardReverseResult = tempFolder.getPath() + "/forward_reverse_speed_result.mp4";
                            File oldResult = new File(forwardReverseResult);
                            if (oldResult.exists()) {
                                oldResult.delete();
                            }
                            String forwardSpeedResult = tempFolder.getPath() + "/forward_speed_result.mp4";
                            String reverseSpeedResult = tempFolder.getPath() + "/reverse_speed_result.mp4";
                            // Effect 4 reverses the order: forward part first, then reversed.
                            String concatCommand = "-f concat -safe 0 -i "
                                    + generateList(new String[]{forwardSpeedResult, reverseSpeedResult}) +
                                    " -c copy " + forwardReverseResult;
                            if (mVideoView.isPlaying()) {
                                mVideoView.pause();
                            }
                            String[] command = concatCommand.split(" ");
                            Log.e(TAG, "process 5: ");
                            execFFmpegBinary(command);
                        }
                    } else if (process == 4) {   //this is where we make the looping
                        process = 5;
                        String loopingResult = tempFolder.getPath() + "/looping.mp4";

                        String path = "", loopingPath = null;
                        isEffectSelected = prefUtils.getInt("operation", 0);
                        if (isEffectSelected == 1) {
                            path = tempFolder.getPath() + "/forward_speed_result.mp4";
                        } else if (isEffectSelected == 2) {
                            path = tempFolder.getPath() + "/reverse_speed_result.mp4";
                        } else if (isEffectSelected == 3) {
                            path = tempFolder.getPath() + "/reverse_forward_speed_result.mp4";
                        } else if (isEffectSelected == 4) {
                            path = tempFolder.getPath() + "/forward_reverse_speed_result.mp4";
                        }

                        // The loop count comes from the looping fragment's preference; the list
                        // holds one entry per repetition.
                        int radioSelectedId = prefUtils.getInt("isradioselectedid", 0);
                        if (radioSelectedId == 1) {
                            loopingPath = generateList(new String[]{path});
                        } else if (radioSelectedId == 2) {
                            loopingPath = generateList(new String[]{path, path});
                        } else if (radioSelectedId == 3) {
                            loopingPath = generateList(new String[]{path, path, path});
                        } else if (radioSelectedId == 4) {
                            loopingPath = generateList(new String[]{path, path, path, path});
                        }
                        File oldResult = new File(loopingResult);
                        if (oldResult.exists()) {
                            oldResult.delete();
                        }
                        // Stream copy keeps this stage fast, since the joined parts are the same
                        // file.
                        String concatCommand = "-f concat -safe 0 -i "
                                + loopingPath +
                                " -c copy " + loopingResult;
                        String[] command = concatCommand.split(" ");
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                        Log.e(TAG, "process 6: ");
                        execFFmpegBinary(command);
                    } else if (process == 5) {
                        process = 0;
                        Log.e(TAG, "process 7: ");
                        if (mVideoView.isPlaying()) {
                            mVideoView.pause();
                        }
                        progressDialog.dismiss();
                        boolean audioSelected = prefUtils.getBoolean("isaudioselected", false);
                        if (!audioSelected) {
                            // The trim flag is cleared so the next editing session starts
                            // untrimmed.
                            prefUtils.putBoolean("istrimactive", false);
                            Intent intent = new Intent(ActivityVideoEditing.this, ActivityShareVideo.class);
                            intent.putExtra("finalvideo", tempFolder.getPath() + "/looping.mp4");
                            startActivity(intent);
                        } else {
                            // The dialog only opens when the chosen song was copied to audio.mp3
                            // in the app folder.
                            File audioFile = new File(ConstantFlag.APP_FOLDER + "/audio.mp3");
                            if (audioFile.exists()) {
                                showAddAudioDialog();
                            }
                        }
                    } else if (process == 6) {
                        process = 7;
                        File outputFile = new File(tempFolder.getPath() + "/audiovideo.mp4");
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }
                        File tempOutputFile = new File(tempFolder + "/trimaudio.mp3");
                        if (tempOutputFile.exists()) {
                            // "-map 0:v:0 -map 1:a:0" takes the video from the first input and the
                            // audio from the second; "-shortest" ends the output with the shorter
                            // of the two.
                            String audiomergeCmd = "-i " + tempFolder.getPath() + "/looping.mp4" + " -i "
                                    + tempOutputFile.getPath() + " -strict experimental " +
                                    "-vcodec mpeg4 -b 2097152 -c copy -map 0:v:0 -map 1:a:0 -shortest " + outputFile.getPath();
                            String[] command = audiomergeCmd.split(" ");
                            Log.e(TAG, "process 8: ");
                            process = 7;
                            execFFmpegBinary(command);
                        }
                    } else if (process == 7) {
                        process = 0;
                        progressDialog.dismiss();
                        prefUtils.putBoolean("istrimactive", false);
                        Intent intent = new Intent(ActivityVideoEditing.this, ActivityShareVideo.class);
                        intent.putExtra("finalvideo", tempFolder.getPath() + "/audiovideo.mp4");
                        startActivity(intent);
                    }
                }

                @Override
                public void onProgress(String s) {
                    if (s.contains("time=")) {
                        double progressDurationInMs = VideoControl.progressDurationInMs(
                                s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16));
                        int progressInPercent = (int) (progressDurationInMs / durationInMs * 100);
                        // Slowed or looped outputs can run longer than the preview, so at 100
                        // percent or more only the plain wait text is shown.
                        if (progressInPercent >= 100) {
                            progressDialog.setMessage(getResources().getString(R.string.pleasewait));
                        } else {
                            progressDialog.setMessage(getResources().getString(R.string.pleasewait) + (int)
                                    ((double) VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5,
                                            s.lastIndexOf("time=") + 16)) / durationInMs * 100) + "%             ");
                        }
                    }
                    Log.e(TAG, "onProgress: " + s);
                }

                @Override
                public void onStart() {
                    Log.e(TAG, "onStart: ");

                }

                @Override
                public void onFinish() {
                    Log.e(TAG, "onFinish: ");

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, "execFFmpegBinary: ");
        }
    }

    /**
     * Writes a concat demuxer list, one "file '<path>'" line per path, to a new temp file and
     * returns its absolute path. Two paths give two lines. A path containing a single quote would
     * break the quoting, and on an IOException the method returns "/".
     */
    private static String generateList(String[] paths) {
        File tempTextFile;
        BufferedWriter out = null;
        try {
            // createTempFile adds a unique part to the name, so repeated calls never overwrite
            // each other's lists.
            tempTextFile = File.createTempFile("ffmpeg-list", ".txt");
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempTextFile)));
            for (String path : paths) {
                out.write("file '" + path + "'\n");
                Log.d(TAG, "Writing to list file: file '" + path + "'");
            }
            // The writer is closed before returning, so the list is flushed to disk before FFmpeg
            // reads it.
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "Wrote list file to " + tempTextFile.getAbsolutePath());
            return tempTextFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return "/";
    }

    /**
     * Maps the 1 to 100 slider value in bands of 11 to a speed change of the trimmed clip. 1 to 22
     * gives six times slower, 23 to 33 four, 34 to 44 two, 45 to 55 unchanged, 56 to 66 twice as
     * fast, and 67 to 100 four times. For example, 60 turns a 10 s clip into 5 s.
     */
    public void setForwardSpeed() {
        forwardSpeed = prefUtils.getInt("forwardspeed", 0);
        if ((forwardSpeed >= 1) && (forwardSpeed <= 11)) {
            // "setpts=6.0*PTS" makes every frame last six times as long, so a 10 s clip becomes 60
            // s. The three atempo stages multiply to a tempo of 1/6, so the audio keeps pace.
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=6.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.6666667[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};
        } else if ((forwardSpeed >= 12) && (forwardSpeed <= 22)) {
            // Same filter as the first band, so 1 to 22 all give six times slower.
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=6.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.6666667[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};
        } else if ((forwardSpeed >= 23) && (forwardSpeed <= 33)) {
            // setpts=4.0 stretches a 10 s clip to 40 s, and two atempo=0.5 stages multiply to 0.25
            // so the audio matches.
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};
        } else if ((forwardSpeed >= 34) && (forwardSpeed <= 44)) {
            // Half speed: timestamps doubled and one atempo=0.5, so 10 s becomes 20 s.
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};
        } else if ((forwardSpeed >= 45) && (forwardSpeed <= 55)) {
            // No filter here, so the clip keeps its speed and is only re-encoded with the shared
            // output settings.
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict",
                    "experimental", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};
        } else if ((forwardSpeed >= 56) && (forwardSpeed <= 66)) {
            // "setpts=0.5" halves each timestamp, so 10 s becomes 5 s, and atempo=2.0 speeds the
            // audio by the same factor.
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};
        } else if ((forwardSpeed >= 67) && (forwardSpeed <= 77)) {
            // Quarter timestamps with two atempo=2.0 stages, since each atempo stage is kept
            // within 0.5 to 2.0; 10 s becomes 2.5 s.
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};
        } else if ((forwardSpeed >= 78) && (forwardSpeed <= 88)) {
            // The last three bands share one filter; a value of 88 matches the earlier test first,
            // with the same result.
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};
        } else if ((forwardSpeed >= 88) && (forwardSpeed <= 100)) {
            // "-vcodec mpeg4" is followed by "-c:v libx264" for the same stream, and FFmpeg uses
            // the last codec option given, so the video is encoded with libx264.
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/trim_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/forward_speed_result.mp4"};
        }
    }

    /**
     * Same band table as setForwardSpeed, but it reads "reversespeed", takes reverse_result.mp4 as
     * input and writes reverse_speed_result.mp4.
     */
    public void setReverseSpeed() {
        reverseSpeed = prefUtils.getInt("reversespeed", 0);
        // Example: 30 falls in 23 to 33 and gives setpts=4.0, so a 10 s reversed clip becomes 40
        // s.
        if ((reverseSpeed >= 1) && (reverseSpeed <= 11)) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=6.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.6666667[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};
        } else if ((reverseSpeed >= 12) && (reverseSpeed <= 22)) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=6.0*PTS[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.6666667[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};
        } else if ((reverseSpeed >= 23) && (reverseSpeed <= 33)) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=4.0*PTS[v];[0:a]atempo=0.5,atempo=0.5[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};
        } else if ((reverseSpeed >= 34) && (reverseSpeed <= 44)) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};
        } else if ((reverseSpeed >= 45) && (reverseSpeed <= 55)) {
            // The middle band re-encodes the reversed clip at 25 fps and 5000k without changing
            // its speed.
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict",
                    "experimental", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};
        } else if ((reverseSpeed >= 56) && (reverseSpeed <= 66)) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};
        } else if ((reverseSpeed >= 67) && (reverseSpeed <= 77)) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};
        } else if ((reverseSpeed >= 78) && (reverseSpeed <= 88)) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};
        } else if ((reverseSpeed >= 88) && (reverseSpeed <= 100)) {
            complexCommand = new String[]{"-y", "-i", tempFolder.getPath() + "/reverse_result.mp4", "-strict",
                    "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]",
                    "-map", "[v]", "-map", "[a]", "-r", "25", "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                    "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset",
                    "superfast", tempFolder.getPath() + "/reverse_speed_result.mp4"};
        }
    }

    /**
     * Opens a full-screen translucent dialog listing the device's songs; the adapter receives the
     * dialog along with the list.
     */
    public void songDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.song_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The list is rebuilt each time the dialog opens.
        allAudio = getAudioFiles(getApplicationContext());

        ImageView imageViewBackBtn = dialog.findViewById(R.id.btnBaack);
        TextView textViewHeading = dialog.findViewById(R.id.txtTitle);
        ImageView imageViewSubmitBtn = dialog.findViewById(R.id.btnSave);
        ListView listView = dialog.findViewById(R.id.audioListView);
        AdapterMusic adapterMusic = new AdapterMusic(this, allAudio, dialog);
        listView.setAdapter(adapterMusic);
        textViewHeading.setText(R.string.mymusic);
        textViewHeading.setTypeface(setBoldFont());
        // Back only closes the dialog; picking a song is left to the adapter.
        imageViewBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Plays the chosen song on a loop with a range slider to choose where the audio starts. OK
     * trims audio.mp3 from that point and resumes the save chain at stage 6; Cancel shares the
     * looped clip without audio.
     */
    public void showAddAudioDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so leaving requires OK or Cancel, and both continue the save flow.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.play_song_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Name and path of the chosen song come from preferences, not from the dialog.
        String songName = prefUtils.getString("selectedaudioname");
        String songPath = prefUtils.getString("selectedaudiopath");
        txtDialogSongTitle = dialog.findViewById(R.id.txtSongTitle);
        btnCancelDialog = dialog.findViewById(R.id.btnCancelDialog);
        btnOkDialog = dialog.findViewById(R.id.btnOkDialog);
        textViewLeft = dialog.findViewById(R.id.left_pointer);
        centerPoint = dialog.findViewById(R.id.center_pointer);
        textViewRight = dialog.findViewById(R.id.right_pointer);

        setMyFontNormal(dialog.findViewById(R.id.rootLayout));

        txtDialogSongTitle.setText(songName);
        txtDialogSongTitle.setSelected(false);
        txtDialogSongTitle.setTypeface(setNormalFont());

        seekbars = dialog.findViewById(R.id.seek_bar);

        // The player of an earlier dialog is no longer needed.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        // prepare runs synchronously, so the duration is known right after it returns.
        try {
            player.setDataSource(songPath);
            player.prepare();
            player.setLooping(true);
            player.start();
            // Playback jumps to the left thumb and the 50 ms polling loop starts, which keeps the
            // slider's playing marker moving.
            if (player.isPlaying()) {
                player.pause();
                player.seekTo(seekbars.getLeftProgress());
                seekbars.videoPlayingProgress(seekbars.getLeftProgress());
                player.start();
                videoStateObserver.startVideoProgressObserving();
            }

            // The int cast applies before the division; 185000 ms gives 185 s, shown as "03:05".
            long lengthInMilli = player.getDuration();
            int totalSeconds = (int) lengthInMilli / 1000;
            int minutes = (totalSeconds % 3600) / 60;
            int seconds = totalSeconds % 60;
            textViewRight.setText(String.format("%02d:%02d", minutes, seconds));

            // The slider works in ms, matching player positions, so thumb values can be passed to
            // seekTo directly.
            seekbars.setMaxValue(player.getDuration());
            seekbars.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                @Override
                public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                    textViewLeft.setText(getTimeForTrackFormat(leftThumb, true));
                    textViewRight.setText(getTimeForTrackFormat(rightThumb, true));
                    oneTimeFlag = 1;
                    mStartPos = leftThumb / 1000;
                    mEndPos = rightThumb / 1000;
                    int hours = (int) TimeUnit.MILLISECONDS.toHours(leftThumb) % 24;
                    int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(leftThumb) % 60;
                    int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(leftThumb) % 60;
                    startingTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    Log.e(TAG, "SeekBarValueChanged startingTime: " + startingTime);
                    int h = (int) TimeUnit.MILLISECONDS.toHours(rightThumb) % 24;
                    int m = (int) TimeUnit.MILLISECONDS.toMinutes(rightThumb) % 60;
                    int s = (int) TimeUnit.MILLISECONDS.toSeconds(rightThumb) % 60;
                    endingTime = String.format("%02d:%02d:%02d", h, m, s);
                    Log.e(TAG, "SeekBarValueChanged endingTime: " + endingTime);
                    // Playback restarts only when the left thumb really moved while playing;
                    // reaching the right thumb is handled by StateObserver.
                    if (startPos == leftThumb) {
                        startPos = leftThumb;
                    } else if (startPos != leftThumb && player.isPlaying()) {
                        // left thumb moved: restart playback from the new start
                        player.pause();
                        player.seekTo(seekbars.getLeftProgress());
                        startPos = leftThumb;
                        seekbars.videoPlayingProgress(seekbars.getLeftProgress());
                        player.start();
                        videoStateObserver.startVideoProgressObserving();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Cannot play the song", Toast.LENGTH_SHORT).show();
            return;
        }

        btnOkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.isPlaying()) {
                    player.pause();
                }
                File audioFile = new File(ConstantFlag.APP_FOLDER + "/audio.mp3");
                File tempOutputFile = new File(tempFolder + "/trimaudio.mp3");
                if (tempOutputFile.exists()) {
                    tempOutputFile.delete();
                }
                if (audioFile.exists()) {
                    // With -ss after the input it applies to the output, so the copy starts at
                    // startingTime and runs to the song's end.
                    String audioTrimCmd = "-i " + audioFile.getAbsolutePath() + " -strict experimental -acodec copy -ss " + startingTime + " " + tempOutputFile.getPath();
                    String[] command = audioTrimCmd.split(" ");
                    Log.e(TAG, "process 8: ");
                    // Setting process to 6 makes this trim's success start the merge stage.
                    process = 6;
                    showDialog();
                    dialog.dismiss();
                    execFFmpegBinary(command);
                }
            }
        });

        btnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.isPlaying()) {
                    player.pause();
                }
                dialog.dismiss();
                Intent intent = new Intent(ActivityVideoEditing.this, ActivityShareVideo.class);
                intent.putExtra("finalvideo", tempFolder.getPath() + "/looping.mp4");
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Formats ms as minutes:seconds without wrapping minutes at 60: 65000 gives "01:05" with
     * padding, and 3725000 gives "62:05".
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean addZeroHours) {
        int totalSeconds = timeInMills / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        String result = (addZeroHours && minutes < 10 ? "0" : "") + minutes
                + ":"
                + (seconds < 10 ? "0" + seconds : "" + seconds);
        return result;
    }

    @Override
    protected void onResume() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        registerReceiver(broadcastReceiver, new IntentFilter(getPackageName() + ".USER_ACTION"));
        super.onResume();
    }

    /**
     * Reacts to the fragments' broadcast: the "tabinsideoperation" extra and the "key" preference
     * together pick the action.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int tabNo = intent.getIntExtra("tabinsideoperation", 0);
                // With tab 1 every branch only logs.
                if (tabNo == 1) {
                    Log.e(TAG, "onReceive: tabInSideOperation 1");
                    String fragNameAferClicked = prefUtils.getString("key");

                    if (fragNameAferClicked.equals("Settings")) {
                        Log.e(TAG, "onReceive: settings");
                    } else if (fragNameAferClicked.equals("speed")) {
                        boolean done = prefUtils.getBoolean("ischangespeed", false);
                        if (done) {
                            Log.e(TAG, "isChangeSpeed: " + done);
                        } else {
                            Log.e(TAG, "isChangeSpeed: " + done);
                        }
                    } else if (fragNameAferClicked.equals("audio")) {
                        Log.e(TAG, "onReceive: audio");
                    } else if (fragNameAferClicked.equals("loop")) {
                        Log.e(TAG, "onReceive: loop");
                    } else if (fragNameAferClicked.equals("trim")) {
                        Log.e(TAG, "onReceive: trim");
                    }
                } else if (tabNo == 0) {
                    Log.e(TAG, "onReceive: tabInSideOperation 0");
                    String fragNameAferClicked = prefUtils.getString("key");
                    Log.e(TAG, "tabInSideOperation: 0");
                    if (fragNameAferClicked.equals("Settings")) {
                        Log.e(TAG, "onReceive: settings");
                        // Effect and speed are read together, and the preview reloads with the new
                        // file through initPlayer, which reuses the cached source.
                        isEffectSelected = prefUtils.getInt("operation", 0);
                        mVideoPlaybackSpeed = prefUtils.getFloat("fspeed", 0.0f);
                        if (isEffectSelected == 1) {

                            videoInputPath = tempFolder.getPath() + "/vid_normal.mp4";
                            initPlayer();
                        } else if (isEffectSelected == 2) {
                            videoInputPath = tempFolder.getPath() + "/vid_reverse.mp4";
                            initPlayer();
                        } else if (isEffectSelected == 3) {
                            videoInputPath = tempFolder.getPath() + "/vid_revfor.mp4";
                            initPlayer();
                        } else if (isEffectSelected == 4) {
                            videoInputPath = tempFolder.getPath() + "/vid_forrev.mp4";
                            initPlayer();
                        }
                    } else if (fragNameAferClicked.equals("speed")) {
                        Log.e(TAG, "onReceive speed: " + mVideoPlaybackSpeed);
                        // Speed changes apply to the running preview without reloading it.
                        mVideoPlaybackSpeed = prefUtils.getFloat("fspeed", 0.0f);
                        mVideoView.setPlaybackSpeed(mVideoPlaybackSpeed);
                    } else if (fragNameAferClicked.equals("audio")) {
                        Log.e(TAG, "onReceive: audio");
                        // The song list opens only when the broadcast carries is_add_audio set to
                        // true.
                        boolean is_added = intent.getBooleanExtra("is_add_audio", false);
                        if (is_added) {
                            Log.e(TAG, "audio add: ");
                            songDialog();
                        } else {
                            Log.e(TAG, "audio not add: ");
                        }
                    } else if (fragNameAferClicked.equals("loop")) {
                        Log.e(TAG, "onReceive: loop");
                    } else if (fragNameAferClicked.equals("trim")) {
                        Log.e(TAG, "onReceive: trim");
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        deleteTemp();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) drops every pending message and runnable, so the
        // polling loop cannot touch the player after it is released below.
        unregisterReceiver(broadcastReceiver);
        videoStateObserver.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private class StateObserver extends Handler {
        private boolean alreadyStarted = false;

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                // Updates the middle label to the current position as mm:ss before asking for the
                // next poll.
                int totalSeconds = player.getCurrentPosition() / 1000;
                int minutes = (totalSeconds % 3600) / 60;
                int seconds = totalSeconds % 60;
                centerPoint.setText(String.format("%02d:%02d", minutes, seconds));
                startVideoProgressObserving();
            }
        };

        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so the next startVideoProgressObserving call can send a new message.
            alreadyStarted = false;
            seekbars.videoPlayingProgress(player.getCurrentPosition());
            // Until a thumb has moved, polling continues with no end check while the song plays.
            if (oneTimeFlag == 0 && player.isPlaying()) {
                postDelayed(observerWork, 50);
            } else if (player.isPlaying() && player.getCurrentPosition() < seekbars.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                if (player.isPlaying()) {
                    player.pause();
                    player.seekTo(startPos);
                    seekbars.videoPlayingProgress(seekbars.getLeftProgress());
                    player.start();
                    videoStateObserver.startVideoProgressObserving();
                }
                // When nothing is playing, the slider is unblocked, the playing marker is removed,
                // and no further poll is scheduled.
                seekbars.setSliceBlocked(false);
                seekbars.removeVideoStatusThumb();
            }
        }
    }

    /**
     * Creates and loads an interstitial ad; onAdLoaded shows it at once, and the other callbacks
     * only log.
     */
    public void facebookInterstitial() {
        Log.d("Enter...Ads..", "Enter...Interstitial.Ads..");
        interstitialAd = new InterstitialAd(this, getString(R.string.NATIVE_PLACEMENT_intrestial__ID));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("Enter...Ads..", "Enter...Interstitial.Ads.adError.." + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        interstitialAd.loadAd();
    }

    public void facebookBanner() {
        // Find the Ad Container
        RelativeLayout adContainer = findViewById(R.id.adView);
        // Add the ad view to your activity layout
        adView = new AdView(this, getString(R.string.NATIVE_PLACEMENT_Banner__ID), AdSize.BANNER_HEIGHT_50);
        // The layout's adView container must be a RelativeLayout, or the lookup above fails.
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();
        // The listener is attached after loadAd and only logs errors.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.d("Enter...Ads..", "Enter...Banner.Ads..onError." + ad);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }
}
