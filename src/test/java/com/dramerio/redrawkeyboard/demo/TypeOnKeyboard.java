/*
 * Drives the real input method service inside Robolectric, end to end. type() reads system
 * properties and prepares the device: server, account, languages, settings, themes, sticker packs
 * and overlay permission. It then puts an EditText in a focused activity, and showKeyboard plays
 * the system's part of binding the service to it. Each comma-separated step goes through step(),
 * which turns key names into touch events on the keyboard window's decor view, at points computed
 * from Key geometry. Time moves only when idle advances the paused main looper, except in wait=
 * and waitUntil, which also sleep so worker threads can post back. The output is printed, and a
 * PNG of the decor view is written at the end.
 */
package com.dramerio.redrawkeyboard.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.text.InputType;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.latin.common.Constants;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.components.LegacyComponent;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import com.dramerio.redrawkeyboard.app.customkeyboard.CustomActivity;
import com.dramerio.redrawkeyboard.app.details.DetailsActivity;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityStickers;
import com.dramerio.redrawkeyboard.app.details.DownloadFileAsyncStickers;
import com.dramerio.redrawkeyboard.app.details.DetailsActivityThemes;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;


/**
 * Not a test: the keyboard's start. It does the host's part for the input method: creates
 * RedrawInputMethodService, binds it to a text field, shows its keyboard and taps the keys named.
 *   mvn -q test -Dtest=TypeOnKeyboard -Dsurefire.failIfNoSpecifiedTests=false -Dkeys=h,e,l,l,o,space [-Dkeyboard.out=DIR]
 * Key names: a character (h, H, 1, ?, ...), or space, enter, delete, shift, symbols (the ?123 / ABC
 * key), emoji, comma. Taps come 120 ms apart, so "shift,shift" is a double tap (caps lock).
 * Other steps in -Dkeys: #ID taps the keyboard's view of that id name (#N: the visible view at
 * pager/list index N inside the last one tapped, e.g. #emoji_recycler:3), "wait=MS" lets background
 * work (network) finish, "pick=WORD" taps that word
 * in the strip, "hold=KEY[:DX:DY]" long-presses a key and slides by DX,DY px before letting go,
 * "reopen" closes the keyboard and shows it again.
 * -Dinput=email|text (the field's input type), -Dlanguages=en_US,de_DE (languages chosen in the
 * app), -Dpref.KEY=VALUE (a setting as the app's settings screen stores it: true/false, 3, 0.8),
 * -Dserver=off (no stand-in server). The device holds a Google account (-Daccount=NAME).
 * -Dthemes=101,custom: themes got in the app before (a free store theme's id, a creator theme);
 * -Dstickers=301: sticker packs got in the app before (a store pack's id, downloaded from its details screen);
 * -Doverlay=allowed: the app may draw over other apps (Android's setting), so the keyboard shows
 * its dialogs, whose views #ID taps too.
 * Prints the field's text (and the GIF search field's while shown) and the activities started,
 * and writes DIR/keyboard.png (default DIR:
 * target/keyboard-run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowCircularReveal.class)
public class TypeOnKeyboard {
    /**
     * Main-looper time advanced after every step. tap() also idles 40 ms between down and up and
     * this much after up, so one key step advances the clock by 40 + 120 + 120 ms in all.
     */
    private static final Duration PAUSE_BETWEEN_TAPS = Duration.ofMillis(120);

    /**
     * The order matters: device state comes first, because themes and stickers need the store
     * server and must exist before the service is created. Then come the field and keyboard, then
     * the steps, then the report.
     */
    @Test
    public void type() throws Exception {
        // The app with the text field that the user types into.
        if (!"off".equals(System.getProperty("server"))) {
            // Skipped only when the property is exactly "off"; any other value, or none, starts
            // the server before anything loads from the store.
            Host.server();
        }
        addGoogleAccount(System.getProperty("account", "user@gmail.com"));
        // An empty property splits into one empty string, which the isEmpty check skips. For
        // "de_DE" the language code is "de", the display name is German in English, and "de_DE" is
        // the locale.
        for (final String locale : System.getProperty("languages", "").split(",")) {
            if (!locale.isEmpty()) {
                RedrawPreferences.getInstance().addSelectedLanguage(new Language(
                        new Locale(locale.split("_")[0]).getDisplayLanguage(Locale.US), locale.split("_")[0],
                        locale, true, false));
            }
        }
        // Settings as the app's settings screen stores them: -Dpref.KEY=VALUE (true/false, 3, 0.8).
        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Only names with the "pref." prefix count, and substring(5) strips that prefix. So
        // "pref.sound=true" stores boolean "sound".
        for (final String name : System.getProperties().stringPropertyNames()) {
            final String value = System.getProperty(name);
            if (!name.startsWith("pref.")) {
                continue;
            } else if (value.equals("true") || value.equals("false")) {
                prefs.putBoolean(name.substring(5), Boolean.parseBoolean(value));
            } else if (!value.contains(".")) {
                prefs.putInt(name.substring(5), Integer.parseInt(value));
            } else {
                prefs.putFloat(name.substring(5), Float.parseFloat(value));
            }
        }
        // commit() finishes the write before any app code below runs.
        prefs.commit();
        getThemes(System.getProperty("themes", ""));
        getStickers(System.getProperty("stickers", ""));
        if ("allowed".equals(System.getProperty("overlay"))) {
            // From here on, Settings.canDrawOverlays reports true for the app.
            ShadowSettings.setCanDrawOverlays(true);
        }
        // The field's window has the focus, as on a device, so its view root takes the keys sent to it.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        final EditText field = new EditText(activity);
        // Only "email" changes the input type; any other value keeps EditText's default.
        if ("email".equals(System.getProperty("input"))) {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        activity.setContentView(field);
        final RedrawInputMethodService ime = showKeyboard(field);

        final String keys = System.getProperty("keys", "h,e,l,l,o,space");
        // Names are trimmed, so "h, e" works. An empty name from ",," falls through to tap, and
        // findKey's codePointAt(0) throws on it.
        for (final String name : keys.split(",")) {
            step(ime, name.trim());
        }

        final File dir = new File(System.getProperty("keyboard.out", "target/keyboard-run"));
        // Drawn after all steps, so the image shows the keyboard's final state.
        final File png = screenshot(ime.getWindow().getWindow().getDecorView(),
                new File(dir, "keyboard.png"));
        System.out.println("keys: " + keys);
        System.out.println("field: \"" + field.getText() + "\"");
        // isShown is false whenever the field or any ancestor is hidden, so the line prints only
        // while GIF search is actually on screen.
        final TextView gifSearch = ime.getKeyboardSwitcher().getSuggestionStripView().findViewById(R.id.gif_search_field);
        if (gifSearch.isShown()) {
            System.out.println("gif search: \"" + gifSearch.getText() + "\" cursor " + gifSearch.getSelectionStart());
        }
        // This is the duration the shadow vibrator last recorded.
        System.out.println("vibration: " + shadowOf((Vibrator) ime.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");
        System.out.println("language: " + LanguageManager.getInstance().getSelectedLanguage().getLocale());
        System.out.println("screenshot: " + png.getAbsolutePath());
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // ends at null.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started + (started.getExtras() != null ? " " + started.getExtras() : ""));
        }
    }

    /** A Google account on the device, which the app may see (GET_ACCOUNTS granted). */
    static void addGoogleAccount(final String name) {
        // The account type "com.google" makes AccountManager list it as a Google account, and
        // granting GET_ACCOUNTS lets the app read it.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * Themes got in the app before: a store theme's id is downloaded from its details screen (a
     * free one at a tap), "custom" is made in the theme creator's first (free) slot.
     */
    static void getThemes(final String themes) {
        // The keyboard is marked enabled and selected only when at least one theme is asked for.
        if (!themes.isEmpty()) {
            LaunchApp.markKeyboardEnabledAndSelected(RuntimeEnvironment.getApplication());
        }
        for (final String theme : themes.split(",")) {
            // "custom" pays for the creator's slot and waits until a theme is installed, then
            // presses done in the creator. Anything else that is not empty must parse as an int,
            // or it throws NumberFormatException.
            if (theme.equals("custom")) {
                CustomThemeSystem.getInstance().buySlotAndGetCurrentPrice();
                waitUntil(() -> !ThemeManager.getInstance().getInstalledThemes().isEmpty());
                Robolectric.buildActivity(CustomActivity.class).setup().get().findViewById(R.id.fab_done).performClick();
            } else if (theme.isEmpty()) {
                continue;
            } else {
                final int id = Integer.parseInt(theme);
                download(DetailsActivityThemes.class, id);
                // The download counts as finished only once it has become the current theme with
                // that id.
                waitUntil(() -> ThemeManager.getInstance().getCurrentThemeDescription() != null
                        && ThemeManager.getInstance().getCurrentThemeDescription().id == id);
            }
            System.out.println("theme got: " + ThemeManager.getInstance().getCurrentThemeDescription().name);
        }
    }

    /** Sticker packs got in the app before: each store pack's id is downloaded from its details screen. */
    static void getStickers(final String packs) {
        if (!packs.isEmpty()) {
            LaunchApp.markKeyboardEnabledAndSelected(RuntimeEnvironment.getApplication());
        }
        for (final String pack : packs.split(",")) {
            if (pack.isEmpty()) {
                continue;
            }
            final int id = Integer.parseInt(pack);
            download(DetailsActivityStickers.class, id);
            waitUntil(() -> StickerManager.getInstance().findStickerById(id) != null);
            // The download ends with another refresh of the shared list: the user waits until the
            // details screen has been told, so no refresh runs on when the keyboard opens.
            waitUntil(() -> DownloadFileAsyncStickers.sDownloadTasks.isEmpty()
                    && !StickerManager.getInstance().isInstalledStickersAsyncRunning());
            // step is called with a null service here. That works only for wait= names, because
            // every other branch dereferences ime.
            step(null, "wait=100");
            System.out.println("stickers got: " + StickerManager.getInstance().findStickerById(id).name);
        }
    }

    /** Lists the store's trending items, then taps download on the item's details screen, as a user does. */
    private static void download(final Class<? extends DetailsActivity> details, final int id) {
        // A one-element array, so the anonymous callback can set a flag that the lambda passed to
        // waitUntil can read.
        final boolean[] listed = new boolean[1];
        final OnlineStoreLoader.Callback callback = new OnlineStoreLoader.Callback() {
            @Override
            public void onCallback(java.util.List<StoreItemInfo> items) {
                listed[0] = true;
            }

            @Override
            public String getType() {
                return "trending";
            }
        };
        // Only the sticker details class loads sticker listings; every other DetailsActivity
        // subclass loads theme listings.
        if (details == DetailsActivityStickers.class) {
            OnlineStoreLoader.getInstance().getStickers(1, "trending", callback);
        } else {
            OnlineStoreLoader.getInstance().getThemes(1, "trending", callback);
        }
        // The details screen opens only after the first trending page has called back.
        waitUntil(() -> listed[0]);
        Robolectric.buildActivity(details, new Intent(RuntimeEnvironment.getApplication(), details)
                .putExtra(DetailsActivity.EXTRA_ITEM_ID, id)).setup().get().findViewById(R.id.button_download).performClick();
    }

    /**
     * Each round is step(null, "wait=50"): usually one 50 ms looper idle plus about 50 ms of real
     * sleep, then step's 120 ms idle. At most 200 rounds means about 10 s of real time and 34 s of
     * looper time. It returns silently if the condition never holds.
     */
    private static void waitUntil(final java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            step(null, "wait=50");
        }
    }

    /** One step of -Dkeys: a key tap, #ID, pick=WORD, hold=KEY[:DX:DY] or reopen. */
    public static void step(final RedrawInputMethodService ime, final String name) {
        // Prefixes are checked in this order. Any name that matches none of them is treated as a
        // key, so "wait" without "=" is looked up as the key 'w'.
        if (name.startsWith("#")) {
            tapView(ime, name.substring(1));
        } else if (name.startsWith("wait=")) {
            // Background work (network) posts its results to the main thread meanwhile.
            for (long end = System.currentTimeMillis() + Long.parseLong(name.substring(5)); System.currentTimeMillis() < end; ) {
                idle(Duration.ofMillis(50));
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        } else if (name.equals("reopen")) {
            // The user closes the keyboard and opens it again on the same field.
            ime.hideWindow();
            ime.showWindow(true);
        } else if (name.startsWith("pick=")) {
            pick(ime, name.substring("pick=".length()));
        } else if (name.startsWith("hold=")) {
            // "hold=a:0:-50" splits into ["a", "0", "-50"], so dx is 0 and dy is -50. Missing
            // parts default to 0.
            final String[] parts = name.substring("hold=".length()).split(":");
            hold(ime, parts[0], parts.length > 1 ? Float.parseFloat(parts[1]) : 0,
                    parts.length > 2 ? Float.parseFloat(parts[2]) : 0);
            // The system's part of a language picked in the popup: it switches to the keyboard's subtype.
            ((InputMethod) ime.onCreateInputMethodInterface()).changeInputMethodSubtype(
                    LegacyComponent.createSubtype(ime));
        } else {
            tap(ime, name);
        }
        // Runs after every kind of step, wait= included.
        idle(PAUSE_BETWEEN_TAPS);
    }

    /**
     * The container most recently resolved by tapView, not the item clicked inside it. Repeated
     * "#:N" steps therefore keep indexing the same container. It is static, so it lasts for the
     * whole JVM.
     */
    private static View sLastTapped;

    /** Clicks the shown view of that id name; ID:N clicks the N-th shown item inside it. */
    static void tapView(final RedrawInputMethodService ime, final String name) {
        final View window = ime.getWindow().getWindow().getDecorView();
        final String[] parts = name.split(":");
        final int id;
        try {
            id = parts[0].isEmpty() ? 0 : R.id.class.getField(parts[0]).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no id \"" + parts[0] + "\"");
        }
        View view = parts[0].isEmpty() ? sLastTapped : Host.shown(window, id);
        // The fallback searches only the latest dialog, and only while it is showing.
        if (view == null && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            // A dialog the keyboard shows over other apps (an overlay window).
            view = Host.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
        }
        if (view == null) {
            // Before failing, this prints the first view with that id, found shown or not, and
            // each ancestor's visibility, to show what hides it.
            for (View v = window.findViewById(id); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                System.out.println("  " + v + " visibility " + v.getVisibility());
            }
            throw new IllegalArgumentException("no shown view \"" + parts[0] + "\"");
        }
        // Set before item selection, so collectClickable skips the container itself.
        sLastTapped = view;
        if (parts.length > 1) {
            final java.util.List<View> items = new java.util.ArrayList<>();
            collectClickable(view, items);
            // The index counts shown clickable items in depth-first order. An index past the end
            // throws IndexOutOfBoundsException.
            view = items.get(Integer.parseInt(parts[1]));
        }
        System.out.println("tap: " + view + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        view.performClick();
    }


    /**
     * Collects the first shown, clickable view on each branch and does not descend into it, so
     * buttons nested inside an item are not counted separately. The container itself is excluded,
     * so a clickable container still yields its children.
     */
    private static void collectClickable(final View root, final java.util.List<View> into) {
        if (root.isClickable() && root.isShown() && root != sLastTapped) {
            into.add(root);
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectClickable(((ViewGroup) root).getChildAt(i), into);
            }
        }
    }

    /** Taps the word shown in the suggestion strip. */
    static void pick(final RedrawInputMethodService ime, final String word) {
        // Only direct TextView children of the strip are checked. The first exact text match is
        // clicked; with no match, this throws IllegalArgumentException.
        final ViewGroup strip = ime.getKeyboardSwitcher().getSuggestionStripView().findViewById(R.id.suggestions_strip);
        for (int i = 0; i < strip.getChildCount(); i++) {
            final View child = strip.getChildAt(i);
            if (child instanceof TextView && word.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no \"" + word + "\" in the strip");
    }

    /**
     * The system's part: creates the input method, gives it its window, binds it and starts input
     * on the focused field, then shows the keyboard.
     */
    public static RedrawInputMethodService showKeyboard(final EditText field) {
        // Focus comes first, then onCreateInputConnection fills editorInfo with the field's
        // settings before the service sees it.
        field.requestFocus();
        final EditorInfo editorInfo = new EditorInfo();
        final InputConnection connection = field.onCreateInputConnection(editorInfo);
        // Names the field's app, which here is the keyboard's own package.
        editorInfo.packageName = field.getContext().getPackageName();

        // The field stands for another app's: the keyboard's own app is not in the foreground.
        ((RedrawApplication) field.getContext().getApplicationContext()).isInForeground = false;
        final RedrawInputMethodService ime =
                Robolectric.buildService(RedrawInputMethodService.class).create().get();
        final InputMethod inputMethod = (InputMethod) ime.onCreateInputMethodInterface();
        // Gives the input method's window a fresh Binder token via reflection. This must happen
        // before showWindow adds the window.
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        // Binding comes before startInput, in the same order the system uses. The uid and pid are
        // 0 here.
        inputMethod.bindInput(new InputBinding(connection, null, 0, 0));
        inputMethod.startInput(connection, editorInfo);
        ime.showWindow(true);
        // Lets posted layout and show work run, so the consent overlay and keys are in place
        // before the first step.
        idle(PAUSE_BETWEEN_TAPS);
        agreeToConsentIfAsked(ime.getWindow().getWindow().getDecorView());
        return ime;
    }

    /**
     * The keyboard covers its keys with the consent overlay until the user agrees; a user agrees
     * once, on it or in the app.
     */
    private static void agreeToConsentIfAsked(final View window) {
        // Does nothing unless the overlay is shown, so runs that have already agreed go straight
        // to typing.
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
        // Down and up share one downTime, so the view sees a single 40 ms gesture at the key's
        // centre.
        final View window = ime.getWindow().getWindow().getDecorView();
        final float[] xy = keyPoint(ime, name);
        final long downTime = SystemClock.uptimeMillis();
        touch(window, downTime, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        idle(Duration.ofMillis(40));
        touch(window, downTime, MotionEvent.ACTION_UP, xy[0], xy[1]);
        idle(PAUSE_BETWEEN_TAPS);
    }

    /** Presses the key past the long-press time, slides by dx, dy in steps and lets go. */
    static void hold(final RedrawInputMethodService ime, final String name, final float dx, final float dy) {
        final View window = ime.getWindow().getWindow().getDecorView();
        final float[] xy = keyPoint(ime, name);
        final long downTime = SystemClock.uptimeMillis();
        touch(window, downTime, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // Holds past the long-press timeout by 200 ms of looper time. Then five moves cover the
        // slide in fifths: dy -50 gives -10, -20, -30, -40, -50, and up lands at the end point.
        idle(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        for (int i = 1; i <= 5; i++) {
            touch(window, downTime, MotionEvent.ACTION_MOVE, xy[0] + dx * i / 5, xy[1] + dy * i / 5);
            idle(Duration.ofMillis(20));
        }
        touch(window, downTime, MotionEvent.ACTION_UP, xy[0] + dx, xy[1] + dy);
        idle(PAUSE_BETWEEN_TAPS);
    }

    /**
     * Converts the key's position into decor-view coordinates. Key positions are relative to the
     * keyboard view's padded content, so the method adds the keyboard's offset from the decor,
     * then the padding, then half the key's size. For example, keyboard y 400, decor y 0,
     * paddingTop 4, key y 100, height 50: y = 400 + 4 + 100 + 25 = 529.
     */
    private static float[] keyPoint(final RedrawInputMethodService ime, final String name) {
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
        return new float[] {x, y};
    }

    /**
     * Named keys map to their codes; any other name uses only its first code point, so "hello"
     * means the 'h' key. It returns null if no key matches, and keyPoint then throws.
     */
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
        case "at": code = '@'; break;
        default: code = name.codePointAt(0); break;
        }
        Key key = keyboard.getKey(code);
        // A letter named in either case: the keys show the case of the keyboard's shift state.
        if (key == null && Character.isLetter(code)) {
            // The letter is retried in the other case, so "H" finds the key shown as 'h' and the
            // other way round.
            key = keyboard.getKey(Character.isUpperCase(code)
                    ? Character.toLowerCase(code) : Character.toUpperCase(code));
        }
        return key;
    }

    private static void touch(final View window, final long downTime, final int action,
            final float x, final float y) {
        // The event time is the current looper clock, so idle gaps between touch calls become real
        // gaps between events. Meta state is 0.
        final MotionEvent event =
                MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        // dispatchTouchEvent has returned by this point, so the event can go back to the pool.
        event.recycle();
    }

    private static void idle(final Duration duration) {
        // Runs everything due on the main looper within that span of its clock. No real time
        // passes, and worker threads are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static File screenshot(final View view, final File png) throws Exception {
        // Uses the view's laid-out size. A view of width or height 0 makes createBitmap throw
        // IllegalArgumentException.
        final Bitmap bitmap =
                Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
