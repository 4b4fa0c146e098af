package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.internal.KeyboardBuilder;
import com.android.inputmethod.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainKeyboardViewTouchTest {
    @Test
    public void tapOnAKeySendsItsCodeToTheListener() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final MainKeyboardView view = new MainKeyboardView(context, null, 0);
        view.layout(0, 0, 1000, 400);
        final KeyboardId id = new KeyboardId(KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED, null,
                1000, 400, true, false);
        view.setKeyboard(new KeyboardBuilder(context.getResources(), id, Locale.US)
                .build(R.xml.kbd_qwerty));
        final List<Integer> codes = new ArrayList<>();
        view.setKeyboardActionListener(new KeyboardActionListener.Adapter() {
            @Override
            public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
                codes.add(primaryCode);
            }
        });

        // Second key of the top row, shifted: 'W'. Then the space bar in the bottom row.
        tap(view, 150, 50);
        tap(view, 500, 350);

        assertEquals(2, codes.size());
        assertEquals('W', (int) codes.get(0));
        assertEquals(' ', (int) codes.get(1));
    }

    private static void tap(final MainKeyboardView view, final float x, final float y) {
        final long time = SystemClock.uptimeMillis();
        final MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        final MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(down);
        view.onTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
