package com.dramerio.redrawkeyboard.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.latin.common.Constants;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Not a test: the keyboard's start. It does the host's part for the input method: creates
 * RedrawInputMethodService, binds it to a text field, shows its keyboard and taps the keys named.
 *   mvn -q test -Dtest=TypeOnKeyboard -Dsurefire.failIfNoSpecifiedTests=false -Dkeys=h,e,l,l,o,space [-Dkeyboard.out=DIR]
 * Key names: a character (h, H, 1, ?, ...), or space, enter, delete, shift, symbols (the ?123 / ABC
 * key), emoji, comma. Taps come 120 ms apart, so "shift,shift" is a double tap (caps lock).
 * Prints the field's text and writes DIR/keyboard.png (default DIR: target/keyboard-run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TypeOnKeyboard {
    private static final Duration PAUSE_BETWEEN_TAPS = Duration.ofMillis(120);

    @Test
    public void type() throws Exception {
        // The app with the text field that the user types into.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EditText field = new EditText(activity);
        activity.setContentView(field);
        final RedrawInputMethodService ime = showKeyboard(field);

        final String keys = System.getProperty("keys", "h,e,l,l,o,space");
        for (final String name : keys.split(",")) {
            tap(ime, name.trim());
        }

        final File dir = new File(System.getProperty("keyboard.out", "target/keyboard-run"));
        final File png = screenshot(ime.getWindow().getWindow().getDecorView(),
                new File(dir, "keyboard.png"));
        System.out.println("keys: " + keys);
        System.out.println("field: \"" + field.getText() + "\"");
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * The system's part: creates the input method, gives it its window, binds it and starts input
     * on the focused field, then shows the keyboard.
     */
    static RedrawInputMethodService showKeyboard(final EditText field) {
        field.requestFocus();
        final EditorInfo editorInfo = new EditorInfo();
        final InputConnection connection = field.onCreateInputConnection(editorInfo);
        editorInfo.packageName = field.getContext().getPackageName();

        final RedrawInputMethodService ime =
                Robolectric.buildService(RedrawInputMethodService.class).create().get();
        final InputMethod inputMethod = (InputMethod) ime.onCreateInputMethodInterface();
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        inputMethod.bindInput(new InputBinding(connection, null, 0, 0));
        inputMethod.startInput(connection, editorInfo);
        ime.showWindow(true);
        idle(PAUSE_BETWEEN_TAPS);
        agreeToConsentIfAsked(ime.getWindow().getWindow().getDecorView());
        return ime;
    }

    /**
     * The keyboard covers its keys with the consent overlay until the user agrees; a user agrees
     * once, on it or in the app.
     */
    private static void agreeToConsentIfAsked(final View window) {
        final View gdpr = window.findViewById(R.id.gdpr_root_view);
        if (gdpr != null && gdpr.isShown()) {
            window.findViewById(R.id.btn_agree_gdpr).performClick();
            idle(PAUSE_BETWEEN_TAPS);
            System.out.println("consent: agreed on the keyboard's overlay");
        }
    }

    /**
     * Touches the middle of the named key on the keyboard shown, through the keyboard's window.
     */
    static void tap(final RedrawInputMethodService ime, final String name) {
        final View window = ime.getWindow().getWindow().getDecorView();
        final RedrawKeyboardView keyboardView = ime.getKeyboardSwitcher().getMainKeyboardView();
        final Keyboard keyboard = keyboardView.getKeyboard();
        final Key key = findKey(keyboard, name);
        if (key == null) {
            throw new IllegalArgumentException("no key \"" + name + "\" on the keyboard shown");
        }
        final int[] windowXY = new int[2];
        final int[] keyboardXY = new int[2];
        window.getLocationInWindow(windowXY);
        keyboardView.getLocationInWindow(keyboardXY);
        final float x = keyboardXY[0] - windowXY[0] + keyboardView.getPaddingLeft()
                + key.getX() + key.getWidth() / 2f;
        final float y = keyboardXY[1] - windowXY[1] + keyboardView.getPaddingTop()
                + key.getY() + key.getHeight() / 2f;
        final long downTime = SystemClock.uptimeMillis();
        touch(window, downTime, MotionEvent.ACTION_DOWN, x, y);
        idle(Duration.ofMillis(40));
        touch(window, downTime, MotionEvent.ACTION_UP, x, y);
        idle(PAUSE_BETWEEN_TAPS);
    }

    private static Key findKey(final Keyboard keyboard, final String name) {
        final int code;
        switch (name) {
        case "space": code = Constants.CODE_SPACE; break;
        case "enter": code = Constants.CODE_ENTER; break;
        case "delete": code = Constants.CODE_DELETE; break;
        case "shift": code = Constants.CODE_SHIFT; break;
        case "symbols": code = Constants.CODE_SWITCH_ALPHA_SYMBOL; break;
        case "emoji": code = Constants.CODE_EMOJI; break;
        case "comma": code = ','; break;
        default: code = name.codePointAt(0); break;
        }
        Key key = keyboard.getKey(code);
        // A letter named in either case: the keys show the case of the keyboard's shift state.
        if (key == null && Character.isLetter(code)) {
            key = keyboard.getKey(Character.isUpperCase(code)
                    ? Character.toLowerCase(code) : Character.toUpperCase(code));
        }
        return key;
    }

    private static void touch(final View window, final long downTime, final int action,
            final float x, final float y) {
        final MotionEvent event =
                MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(final Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static File screenshot(final View view, final File png) throws Exception {
        final Bitmap bitmap =
                Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
