/*
 * Lets the user choose a segment of a video, then builds looping versions of it with a chain of
 * FFmpeg commands before opening the editing screen. The trimmer view reports the chosen range
 * through the listener callbacks; getPosition starts the chain with a silent, scaled trim of that
 * range. Each later command is started only from the success callback of the one before. The
 * shared counter process tracks the current step, and the path fields carry the intermediate files
 * from step to step. The FFmpeg binary and the silent audio asset are set up in onCreate, before
 * any command can run.
 */
package com.elnovex.loopingvideomaker.activity_list;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.elnovex.loopingvideomaker.MyApplication;
import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.utils.ConstantFlag;
import com.elnovex.loopingvideomaker.utils.PrefUtils;
import com.elnovex.loopingvideomaker.videotrim.interfaces.OnTrimVideoListener;
import com.elnovex.loopingvideomaker.videotrim.view.K4LVideoTrimmerNew;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.TimeUnit;

public class ActivityVideoTrimmer extends ActivityBase implements OnTrimVideoListener {

    private static final String TAG = "VideoTrimmerActivity";
    /**
     * The trimmer view of this screen.
     */
    public K4LVideoTrimmerNew mVideoTrimmer;
    /**
     * Range last reported by the trimmer view, divided by 1000 to get the seconds passed to
     * FFmpeg.
     */
    private float start, end;
    private FFmpeg ffmpeg;
    private File tempFolder;
    private String normalVideoPath, reverseVideoPath, forrevVideoPath, revforVideoPath;
    private String videoInputPath;
    private ProgressDialog progressDialog;
    /**
     * Step of the command chain: 0 means the trim is running, 1 the reverse, 2 and 3 the two
     * concatenations. It is read and advanced in onSuccess.
     */
    private int process = 0;
    private PrefUtils prefUtils;
    /**
     * Set first from the trimmer range in getPosition, then replaced in step 0 by the real
     * duration of the trimmed file.
     */
    private long durationInMs;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is put on the window before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.videotrimmer);
        prefUtils = new PrefUtils(this);

        if (getIntent().getExtras() != null) {

            // With no extras, videoInputPath stays null and Uri.parse below is handed null.
            videoInputPath = getIntent().getExtras().getString("VideoPath");
        }

        mVideoTrimmer = findViewById(R.id.videotrimmer);

        if (mVideoTrimmer != null) {

            mVideoTrimmer.setMaxDuration(10);
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setVideoURI(Uri.parse(videoInputPath), getApplicationContext());
            mVideoTrimmer.setVideoInformationVisibility(true);

        }

        // Temp folder that holds every intermediate file of the chain; it is created here if
        // absent.
        tempFolder = new File(MyApplication.getTempPath().getPath());
        if (!tempFolder.exists()) {

            tempFolder.mkdirs();

        }

        // Binary loading runs asynchronously, so it is started here, well before the user can
        // trigger a trim.
        loadFFMpegBinary();
        copyAsset();
        // Default editing settings are written again each time this screen is created, so values
        // from an earlier session are replaced.
        prefUtils.putInt("forwardspeed", 60);
        prefUtils.putInt("reversespeed", 60);

        prefUtils.putFloat("fspeed", 1.5f);
        prefUtils.putFloat("rspeed", 1.5f);

        prefUtils.putString("trimstartposition", "00:00:00");
        prefUtils.putInt("isradioselectedid", 3);
        prefUtils.putInt("operation", 1);
        prefUtils.putBoolean("istrimactive", false);
        prefUtils.putBoolean("isaudioselected", false);
        prefUtils.putString("selectedaudiopath", "");

    }

    private void passIntent() {

        startActivity(new Intent(this, ActivityVideoEditing.class));
        finish();

    }

    @Override
    public void onTrimStarted() {

        Log.e(TAG, "onTrimStarted: ");

        // The progress dialog made here is the one the FFmpeg callbacks later update and dismiss,
        // so it must exist before they run.
        showDialog();
    }

    @Override
    public void getResult(final Uri uri) {

        Log.e(TAG, "getResult: ");
        progressDialog.dismiss();

    }

    @Override
    public void getPosition(final float sTime, final float eTime, final boolean isPlaying) {

        Log.e(TAG, "getPosition: ");
        start = sTime;
        end = eTime;
        // The seconds are truncated before conversion. For example, start 1500 and end 7800 give
        // 7.8 - 1.5 = 6.3, cast to 6, so 6000 ms.
        durationInMs = TimeUnit.SECONDS.toMillis((long) ((end / 1000)
                - (start / 1000)));
        File direct = new File(ConstantFlag.APP_FOLDER);

        if (!direct.exists()) {
            direct.mkdirs();
        }
        // Any earlier output is removed first, so the trim always writes a fresh file at this
        // fixed path.
        normalVideoPath = tempFolder.getPath() + "/vid_normal.mp4";
        File oldNormal = new File(normalVideoPath);
        if (oldNormal.exists()) {
            oldNormal.delete();
        }

        // The silent track is the one copied by copyAsset in onCreate. It is passed as a second
        // input to the trim command.
        File muteAudioFile = new File(MyApplication.getTempPath(), "muteAudio1.m4a");
        Log.d("videoInputPath...", "videoInputPath");
        Log.d("Before execFFmpegBinary", "execFFmpegBinary");
        // -ss placed before -i seeks in the input. For example, start 2000 and end 8000 give "-ss
        // 2.0 -t 6.0". The volume filter silences the audio. scale=480:-2 sets the width to 480
        // and picks an even height that keeps the aspect ratio.
        execFFmpegBinary(new String[]{"-ss", "" + start / 1000, "-y", "-i", videoInputPath, "-i", muteAudioFile.getPath(), "-t", "" + (end - start) / 1000, "-strict",
                "experimental", "-af", "volume=" + "0.0", "-filter:v", "scale=480:-2", "-c:v", "libx264", "-preset", "ultrafast", normalVideoPath});
        deleteTemp();
    }

    @Override
    public void cancelAction() {

        Log.e(TAG, "cancelAction: ");
        // Cancelling acts like pressing back, with no trim run.
        ActivityVideoTrimmer.this.onBackPressed();

    }


    @Override
    public void skipAction() {

        // Skipping passes the untrimmed input path on to the editing screen as an extra.
        Intent intent = new Intent(ActivityVideoTrimmer.this, ActivityVideoEditing.class);
        intent.putExtra("VideoPath", videoInputPath);
        startActivity(intent);
        finish();

    }

    @Override
    public void onError(final String message) {
        Log.e(TAG, "onError: ");

    }


    private void showDialog() {

        progressDialog = new ProgressDialog(ActivityVideoTrimmer.this);
        progressDialog.setMessage(getResources().getString(R.string.pleasewait));
        // Not cancelable, so the user cannot dismiss it while the command chain is still running.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void loadFFMpegBinary() {
        try {
            // The FFmpeg instance is fetched once and reused for every later command.
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : null");
                ffmpeg = FFmpeg.getInstance(ActivityVideoTrimmer.this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(ActivityVideoTrimmer.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(ActivityVideoTrimmer.this, "Unsuport FFMPEG", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.d(TAG, "EXception not supported :" + e);
        }
    }

    private void execFFmpegBinary(final String[] command) {

        Log.d("execFFmpegBinary", "command");
        try {
            // execute returns at once; the results arrive through the handler below.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "onFailure: " + s);
                    Log.d("onFailure", "onFailure");

                    // A failure in any step stops the chain, because the next command is only
                    // started from onSuccess. The next trim starts again at step 0.
                    process = 0;
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String s) {
                    Log.d("onSuccess", "onSuccess");
                    Log.e(TAG, "onSuccess: " + s);
                    // Step 0 means the trim just finished. It backs up the result, reads its real
                    // duration and starts the reverse pass.
                    if (process == 0) {
                        process = 1;

                        /* INITIALIZE VIDEO PATHS FOR NEXT USE */
                        reverseVideoPath = tempFolder.getPath() + "/vid_reverse.mp4";
                        File oldReverse = new File(reverseVideoPath);
                        if (oldReverse.exists()) {
                            oldReverse.delete();
                        }

                        /* BACKUP NORMAL VIDEO FILE */
                        try {
                            copyFile(new File(normalVideoPath), new File(tempFolder.getPath() + "/temp_vid_normal.mp4"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /* GET VIDEO DURATION */
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(getApplicationContext(), Uri.fromFile(new File(normalVideoPath)));
                        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // The duration metadata is in milliseconds; a file without that key would
                        // make parseLong throw here.
                        durationInMs = Long.parseLong(durationStr);
                        try {
                            mmr.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        /* CREATE REVERSE VIDEO */
                        execFFmpegBinary(("-i " + normalVideoPath + " -vf reverse -c:v libx264 -preset ultrafast " + reverseVideoPath).split(" "));
                    } else if (process == 1) {
                        process = 2;

                        revforVideoPath = tempFolder.getPath() + "/vid_revfor.mp4";
                        File oldrevfor = new File(revforVideoPath);
                        if (oldrevfor.exists()) {
                            oldrevfor.delete();
                        }

                        try {
                            copyFile(new File(reverseVideoPath), new File(tempFolder.getPath() + "/temp_vid_reverse.mp4"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String listPath = generateList(new String[]{reverseVideoPath, normalVideoPath});

                        // The concat demuxer reads the list file; -safe 0 accepts absolute paths
                        // and -c copy joins the clips without re-encoding.
                        execFFmpegBinary(("-f concat -safe 0 -i " + listPath + " -c copy " + revforVideoPath).split(" "));

                    } else if (process == 2) {
                        process = 3;

                        forrevVideoPath = tempFolder.getPath() + "/vid_forrev.mp4";
                        File oldforrev = new File(forrevVideoPath);
                        if (oldforrev.exists()) {
                            oldforrev.delete();
                        }

                        try {
                            copyFile(new File(revforVideoPath), new File(tempFolder.getPath() + "/temp_vid_revfor.mp4"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String listPath = generateList(new String[]{normalVideoPath, reverseVideoPath});

                        execFFmpegBinary(("-f concat -safe 0 -i " + listPath + " -c copy " + forrevVideoPath).split(" "));

                    } else if (process == 3) {

                        /* BACKUP FORWARD-REVERSE VIDEO FILE */
                        try {
                            copyFile(new File(forrevVideoPath), new File(tempFolder.getPath() + "/temp_vid_forrev.mp4"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        progressDialog.dismiss();
                        startActivity(new Intent(ActivityVideoTrimmer.this, ActivityVideoEditing.class));
                        finish();

                    }
                }

                @Override
                public void onProgress(String s) {
                    // Only lines with "time=" report encoding progress; for those the dialog text
                    // is set again.
                    if (s.contains("time=")) {
                        Log.d("onProgress", "onProgress");
                        progressDialog.setMessage(getResources().getString(R.string.pleasewait));
                    }
                    Log.e(TAG, "onProgress: " + s);

                }

                @Override
                public void onStart() {
                    Log.d("onStart", "onStart");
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
     * Writes the given paths, in order, to a new temp list file for the FFmpeg concat demuxer. It
     * returns that file's absolute path, or "/" if creating or writing the file fails.
     */
    private static String generateList(String[] input) {
        Writer writer = null;
        File tempListFile;

        try {
            // Each call makes a new file with a unique name; this method never deletes these
            // files.
            tempListFile = File.createTempFile("ffmpeg-list", ".txt");
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempListFile)));

            try {
                for (String s : input) {
                    // One concat-demuxer entry per line.
                    writer.write("file '" + s + "'\n");
                    Log.d(TAG, "Writing to list file: file '" + s + "'");
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                return "/";
            } finally {
                // Now, clean up.
                try {
                    // The finally block closes the writer on both the success and the failure
                    // path, so the file is flushed before its path is returned.
                    writer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            Log.d(TAG, "Wrote list file to " + tempListFile.getAbsolutePath());
            return tempListFile.getAbsolutePath();

        } catch (IOException exception) {
            exception.printStackTrace();

        }

        return "/";
    }


    /**
     * Copies the bundled silent track into the temp folder once, skipping the copy if a file by
     * that name is already there.
     */
    public void copyAsset() {

        File file = new File(MyApplication.getTempPath(), "muteAudio1.m4a");
        if (!file.exists()) {

            AssetManager assetManager = getAssets();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("audio/muteAudio1.m4a");
                File outFile = new File(MyApplication.getTempPath(), "muteAudio1.m4a");

                out = new FileOutputStream(outFile);
                copyFile(in, out);
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: muteAudio1.m4a", e);
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing the input does not
                // stop the output from being closed. If opening the asset failed, out is still
                // null and is skipped.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    /**
     * Streams bytes from in to out until the end of input; the caller keeps ownership of both
     * streams and must close them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            // Only read bytes are written, because the last read before end of input can fill just
            // part of the 1024-byte buffer.
            out.write(buffer, 0, read);
        }
    }
}
