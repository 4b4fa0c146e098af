/*
 * Runs the CPU cooler flow on top of the inherited boost screen. A worker thread reads the
 * temperature, posts a display update and the app kill to the main thread, waits, reads again, and
 * posts the result. showResult then either reports that no reading was possible or animates the
 * counter from the first reading to the second. After the count it moves to the end screen.
 */
package com.dramerio.redrawkeyboard.boost;

import android.view.View;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.utils.BoostUtils;
import com.dramerio.redrawkeyboard.utils.CpuTemperatureHelper;

import java.text.DecimalFormat;

/**
 * Drives the CPU cooler screen. The CPU temperature is read, background apps are closed, and
 * after a pause the temperature is read again; the counter runs from the first reading to the
 * second, then the result shows with an ad, or the local promo when no ad has loaded.
 */
public class CpuCoolActivity extends RamBoostActivity {

    /**
     * Milliseconds between the two readings.
     */
    private static final int DELAY_SECOND_READING = 3000;

    /**
     * Written on the worker thread before each post, and read only in the posted runnables. The
     * handler post orders the write before those reads.
     */
    private Temperature temperatureBefore;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cpu_cool;
    }

    @Override
    protected void boost() {
        // The quoted suffix is printed as-is after the rounded number, so 45.3 shows as "45°C".
        counterTextView.setDecimalFormat(new DecimalFormat("0'\u00b0C'"));

        // The temperature is read through a child process, so it is read off the UI thread.
        new Thread() {
            @Override
            public void run() {
                temperatureBefore = CpuTemperatureHelper.getCPUTemperature();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Non-positive readings count as unavailable, so the counter text is left
                        // unchanged.
                        if (temperatureBefore.getCelsius() > 0) {
                            counterTextView.setText(String.valueOf(temperatureBefore.getCelsius()) + "\u00b0C");
                        }
                        // Apps are killed on the main thread after the first reading, so the
                        // second reading follows the kill.
                        BoostUtils.killBackgroundApps(CpuCoolActivity.this, null);
                    }
                });
                try {
                    Thread.sleep(DELAY_SECOND_READING);
                } catch (InterruptedException e) {
                    // An interrupted wait ends the thread without posting any result.
                    return;
                }
                final Temperature temperatureAfter = CpuTemperatureHelper.getCPUTemperature();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(temperatureAfter);
                    }
                });
            }
        }.start();
    }

    private void showResult(Temperature temperatureAfter) {
        // The activity may have finished during the wait; a closing screen gets no update.
        if (isFinishing()) {
            return;
        }
        // If either reading failed, the unavailable message and the end screen are shown without
        // counting.
        if (temperatureBefore.getCelsius() <= 0 || temperatureAfter.getCelsius() <= 0) {
            resultTextView.setText(R.string.cpu_cool_unavailable);
            showEnd();
            return;
        }
        // The count runs from the first reading down to the second.
        counterTextView.startCount(DURATION_COUNTER,
                new float[]{temperatureBefore.getCelsius(), temperatureAfter.getCelsius()});
        resultTextView.setText(getString(R.string.cpu_cool_result, temperatureAfter.getCelsius()));
        // The end screen waits exactly as long as the counter runs, so it appears just as the
        // count finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showEnd();
            }
        }, DURATION_COUNTER);
    }
}
