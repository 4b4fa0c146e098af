/*
 * Runs each boost screen on a fixed 360 by 640 dp screen and moves time forward with Host.idle.
 * The battery screen's video is driven by calling the shadow's prepared and completion listeners
 * by hand. The RAM screen reads a memory state set on the ActivityManager shadow, and the CPU
 * screen is polled until its result shows.
 */
package com.dramerio.redrawkeyboard.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.airbnb.lottie.LottieAnimationView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

/** Each boost screen runs its animation and ends with its result and the promo (no ad loads here). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BoostScreensTest {

    @Test
    public void batteryBoostPlaysTheBundledAnimationThenShowsClosedApps() throws Exception {
        Activity activity = Robolectric.buildActivity(BatteryBoostActivity.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        // After a second the video path is set; the shadow video never prepares by itself, so its
        // listeners are called directly below.
        Host.idle(1000);
        assertTrue(video.getVideoPath().endsWith("/battery_animation.mp4"));
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(((LottieAnimationView) activity.findViewById(R.id.animation_view)).isAnimating());
        assertEquals(View.GONE, activity.findViewById(R.id.post_boost_layout).getVisibility());

        // Completion is also triggered by hand; 2.5 seconds later the result layout, the promo and
        // the success animation are up.
        video.getOnCompletionListener().onCompletion(null);
        Host.idle(2500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.post_boost_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.local_ad).getVisibility());
        LottieAnimationView success = activity.findViewById(R.id.success);
        assertTrue(success.isShown());
        assertTrue(success.getProgress() > 0f);
        // The counter is parsed as an integer, so any non-numeric text fails the test here.
        int closed = Integer.parseInt(((TextView) activity.findViewById(R.id.counter)).getText().toString());
        assertTrue(closed >= 3 && closed <= 15);
    }

    @Test
    public void ramBoostShowsTheFreedMemory() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        // 4L << 30 is 4 GB in total and 3L << 29 is 1.5 GB available, hence 1.5 GB available in
        // the text. Used memory is 2.5 of 4 GB, or 62.5 percent, which shows as 62%.
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Activity activity = Robolectric.buildActivity(RamBoostActivity.class).setup().get();
        Host.idle(3000);
        TextView result = activity.findViewById(R.id.completed);
        assertEquals(View.VISIBLE, result.getVisibility());
        // The shadow's memory does not change during the run, so the freed amount reads 0 B.
        assertEquals("0 B freed\n1.5 GB available", result.getText().toString());
        assertEquals("62%", ((TextView) activity.findViewById(R.id.counter)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.local_ad).getVisibility());
    }

    @Test
    public void cpuCoolerShowsItsResultAfterTheSecondReading() throws Exception {
        Activity activity = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
        TextView result = activity.findViewById(R.id.completed);
        // The result appears only after a second reading, so it is polled rather than awaited for
        // a fixed time.
        Host.waitFor(() -> result.getVisibility() == View.VISIBLE);
        assertTrue(result.getText().length() > 0);
    }
}
