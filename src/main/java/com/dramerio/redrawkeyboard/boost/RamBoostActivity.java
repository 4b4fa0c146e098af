package com.dramerio.redrawkeyboard.boost;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.utils.BoostUtils;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.DeviceUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Drives the RAM boost screen. The share of used memory is read, background apps are closed, and
 * the used share counts down to the value read afterwards; then the freed memory is shown with an
 * ad, or the local promo when no ad has loaded. The CPU cooler runs on the same screen with its own
 * readings.
 */
public class RamBoostActivity extends BaseBoostActivity {

    protected static final int DURATION_COUNTER = 2000;

    protected final Handler handler = new Handler();

    protected CounterTextView counterTextView;
    protected TextView resultTextView;
    private ViewGroup mAdNative;
    private View mLocalAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        counterTextView = findViewById(R.id.counter);
        resultTextView = findViewById(R.id.completed);
        mAdNative = findViewById(R.id.ad_native);
        mLocalAdView = findViewById(R.id.local_ad);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLocalAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextUtils.openPromotedApp(RamBoostActivity.this);
            }
        });
        loadAds(mAdNative);
        boost();
    }

    protected int getLayoutId() {
        return R.layout.activity_ram_boost;
    }

    protected void boost() {
        final ActivityManager.MemoryInfo before = DeviceUtils.getRAM(this);
        BoostUtils.killBackgroundApps(this, new BoostUtils.OnBackgroundAppsKilledListener() {
            @Override
            public void onBackgroundAppsKilled(List<String> packageNames) {
                showResult(before, DeviceUtils.getRAM(RamBoostActivity.this));
            }
        });
    }

    private void showResult(ActivityManager.MemoryInfo before, ActivityManager.MemoryInfo after) {
        if (before == null || after == null || before.totalMem <= 0) {
            resultTextView.setText(R.string.ram_boost_unavailable);
            showEnd();
            return;
        }
        final long freed = Math.max(0, after.availMem - before.availMem);
        float usedBefore = 100f * (before.totalMem - before.availMem) / before.totalMem;
        float usedAfter = 100f * (after.totalMem - after.availMem) / after.totalMem;

        counterTextView.setDecimalFormat(new DecimalFormat("0'%'"));
        counterTextView.startCount(DURATION_COUNTER, new float[]{usedBefore, usedAfter});
        resultTextView.setText(getString(R.string.ram_boost_result,
                DeviceUtils.formatMemoryValue(freed).toText(" "),
                DeviceUtils.formatMemoryValue(after.availMem).toText(" ")));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showEnd();
            }
        }, DURATION_COUNTER);
    }

    protected void showEnd() {
        resultTextView.setVisibility(View.VISIBLE);
        if (isAdNativeLoaded()) {
            mAdNative.setVisibility(View.VISIBLE);
        } else {
            mLocalAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
