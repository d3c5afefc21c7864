/*
 * Builds its children in code: a VideoView taking the leftover height, an info line, a 48dp range
 * bar and a row of two equal buttons. The range bar works in milliseconds, and setVideoURI reads
 * the video's length to set the bar's scale. setMaxDuration must be called before setVideoURI for
 * the limit to apply to the initial slice. Each thumb change seeks the video and refreshes the
 * info text. Save pauses playback, then calls onTrimStarted followed by getPosition.
 */
package com.elnovex.loopingvideomaker.videotrim.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnovex.loopingvideomaker.R;
import com.elnovex.loopingvideomaker.activity_list.ActivityVideoEditing;
import com.elnovex.loopingvideomaker.utils.VideoSliceSeekBar;
import com.elnovex.loopingvideomaker.videotrim.interfaces.OnTrimVideoListener;

/**
 * Shows a video (a tap plays or pauses it) over a range bar that chooses the part to keep, at
 * most setMaxDuration seconds long, with Cancel and Save. Save reports the range in milliseconds
 * to the OnTrimVideoListener.
 */
public class K4LVideoTrimmerNew extends LinearLayout {

    private final VideoView videoView;
    private final TextView txtInfo;
    private final VideoSliceSeekBar rangeBar;
    private OnTrimVideoListener listener;
    /**
     * 0 until setVideoURI reads the length, and also when the length cannot be read.
     */
    private int durationMs;

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        // Height 0 with weight 1 gives the video whatever height the other rows leave.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        txtInfo = new TextView(context);
        txtInfo.setTextColor(Color.WHITE);
        txtInfo.setGravity(Gravity.CENTER);
        addView(txtInfo, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rangeBar = new VideoSliceSeekBar(context, null);
        addView(rangeBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
        LinearLayout buttons = new LinearLayout(context);
        Button btnCancel = addButton(buttons, R.string.cancel);
        Button btnSave = addButton(buttons, R.string.save);
        addView(buttons, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        rangeBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                // Seeks to the left thumb even when the right one moved, so the preview always
                // shows the start of the slice.
                videoView.seekTo(leftThumb);
                showRange();
            }
        });
        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Acts only on the lift, so one tap toggles once; returning true consumes every
                // touch, so the VideoView's own touch handling does not run.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                }
                return true;
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.cancelAction();
                }
            }
        });
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before pausing, because pause makes isPlaying false.
                boolean playing = videoView.isPlaying();
                videoView.pause();
                if (listener != null) {
                    listener.onTrimStarted();
                    // The bar's integer milliseconds are widened to float for the listener.
                    listener.getPosition(rangeBar.getLeftProgress(), rangeBar.getRightProgress(), playing);
                }
            }
        });
    }

    private static Button addButton(LinearLayout row, int text) {
        Button button = new Button(row.getContext());
        button.setText(text);
        // Width 0 with weight 1 gives each button an equal share of the row.
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void setMaxDuration(int seconds) {
        // Seconds to the bar's milliseconds: 15 becomes 15000.
        rangeBar.setMaxRange(seconds * 1000);
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the video and sets the range bar to its length, read from the file.
     */
    public void setVideoURI(Uri uri, Context context) {
        videoView.setVideoURI(uri);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // A missing duration makes extractMetadata return null and parseInt throw
            // NumberFormatException; that exception and a failing setDataSource are both
            // RuntimeExceptions caught below.
            durationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            durationMs = 0;
            if (listener != null) {
                // Reaches the listener only if it was set before this call.
                listener.onError("Cannot read the video: " + uri);
            }
        } finally {
            try {
                // Wrapped so that a failure while releasing cannot replace the result or the error
                // already handled.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // With a duration of 0 both thumbs sit at 0 and the bar's scale is empty.
        rangeBar.setMaxValue(durationMs);
        showRange();
    }

    public void setVideoInformationVisibility(boolean visible) {
        txtInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    private void showRange() {
        int left = rangeBar.getLeftProgress();
        int right = rangeBar.getRightProgress();
        // Shows start and end, then span and total: left 2000, right 17000 and duration 60000 give
        // the formatted times of 2000 and 17000, then of 15000 and 60000.
        txtInfo.setText(ActivityVideoEditing.getTimeForTrackFormat(left, true) + " - "
                + ActivityVideoEditing.getTimeForTrackFormat(right, true) + "  ("
                + ActivityVideoEditing.getTimeForTrackFormat(right - left, true) + " / "
                + ActivityVideoEditing.getTimeForTrackFormat(durationMs, true) + ")");
    }
}
