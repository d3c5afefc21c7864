/*
 * Robolectric tests of VideoSliceSeekBar's thumb rules, driven by drags on a bar built in the
 * application context. With a maximum range of 10000 over a maximum value of 30000, the slice
 * starts at 0-10000. Moving the right thumb to the end pulls the left one to 20000, which keeps
 * the range at 10000. The left thumb then stops at the right one. The listener gets one report per
 * drag. A blocked slice ignores touches.
 */
package com.elnovex.loopingvideomaker.utils;

import static org.junit.Assert.assertEquals;

import com.elnovex.loopingvideomaker.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoSliceSeekBarTest {

    @Test
    public void theSliceNeverGrowsPastTheMaximumRangeNorEndsBeforeItStarts() {
        VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        final List<String> reported = new ArrayList<>();
        bar.setSeekBarChangeListener((left, right) -> reported.add(left + "-" + right));
        bar.setMaxRange(10000);
        bar.setMaxValue(30000);
        assertEquals(0, bar.getLeftProgress());
        assertEquals(10000, bar.getRightProgress());
        // The drags take the bar as 1000 px with a 10 dp inset: the right thumb starts 1/3 along
        // the span between thumb and end, since 10000 of 30000 is 1/3.
        float thumb = 10 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        float end = 1000 - thumb;

        // the right thumb to the end pulls the left one along
        TestHost.drag(bar, thumb + (end - thumb) / 3, end);
        assertEquals(20000, bar.getLeftProgress());
        assertEquals(30000, bar.getRightProgress());

        // the left thumb stops at the right one
        TestHost.drag(bar, thumb + (end - thumb) * 2 / 3, end + 50);
        assertEquals(30000, bar.getLeftProgress());
        assertEquals(30000, bar.getRightProgress());
        assertEquals("[20000-30000, 30000-30000]", reported.toString());
    }

    @Test
    public void aBlockedSliceIgnoresTouches() {
        VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.setMaxValue(30000);
        bar.setSliceBlocked(true);
        // Blocked, the same drag leaves the left thumb at 0.
        TestHost.drag(bar, 10, 500);
        assertEquals(0, bar.getLeftProgress());
    }
}
