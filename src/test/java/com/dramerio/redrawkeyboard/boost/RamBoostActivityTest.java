package com.dramerio.redrawkeyboard.boost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RamBoostActivityTest {

    /**
     * The keyboard's boost button opens this screen: the used share of memory is counted and the
     * memory left free is shown, with the local promo when no ad has loaded.
     */
    @Test
    public void showsUsedShareAndFreeMemory() {
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 1L << 30;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);

        RamBoostActivity activity = Robolectric.buildActivity(RamBoostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("75%", ((TextView) activity.findViewById(R.id.counter)).getText().toString());
        TextView result = activity.findViewById(R.id.completed);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("0 B freed\n1 GB available", result.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.local_ad).getVisibility());
    }
}
