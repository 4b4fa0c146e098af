/*
 * Shared host helpers for the sandbox: the StandInServer, main-looper pumping and view lookup.
 * server() starts the server once per JVM and re-points the JVM's settings on every call. idle and
 * waitFor alternate short looper idles with real sleeps, so worker threads can post results that
 * the looper then runs. find, findText and shown search view trees depth first, click climbs to a
 * clickable ancestor, and holder lays a RecyclerView out so its holders exist.
 */
package com.dramerio.redrawkeyboard.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import server.StandInServer;

/**
 * The tests' and starts' host helpers: the stand-in server, the main looper run while the app's
 * worker threads work, and views found on screen.
 */
public final class Host {
    /**
     * The only state here. It lasts for the JVM, so every later call reuses the same server.
     */
    private static StandInServer sServer;

    private Host() {
    }

    /** The stand-in server, started once, with the JVM's settings pointing at it. */
    public static StandInServer server() throws Exception {
        if (sServer == null) {
            sServer = StandInServer.start(new File("stubs/server"), 0);
        }
        // Runs on every call, not only the first.
        return sServer.pointHere();
    }

    /** Lets the main looper's clock and the app's worker threads run for ms. */
    public static void idle(long ms) throws InterruptedException {
        // Rounds up to 100 ms steps: ms 250 gives three rounds, 300 ms of looper time and 60 ms of
        // real sleep. ms 0 or less does nothing.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, its clock with the real one, while background work goes on, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s of real time. The condition is checked after each 50 ms looper
        // idle, and any exception it throws propagates.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /** The first view at or below v, depth first, that the test takes; null if none. */
    public static View find(View v, Predicate<View> test) {
        // Pre-order search: v itself is tested before its children, and the first match wins.
        if (test.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view showing that text. */
    public static View findText(View v, String text) {
        // contentEquals compares characters, so styled text matches a plain string.
        return find(v, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** The view of this id that shows on screen (a pager's pages hold the same ids), else one shown off screen. */
    public static View shown(View v, int id) {
        // A pager's off-screen pages can pass isShown while getGlobalVisibleRect returns false, so
        // the first search prefers the copy actually on screen.
        View onScreen = find(v, view -> view.getId() == id && view.isShown() && view.getGlobalVisibleRect(new Rect()));
        return onScreen != null ? onScreen : find(v, view -> view.getId() == id && view.isShown());
    }

    /** Clicks the view, or the first clickable one it lies in; false if none takes the click. */
    public static boolean click(View view) {
        // Climbs through parents until one is clickable. It returns false when the root is reached
        // without finding one.
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performClick();
    }

    /** The view holder at the position, the list laid out at the screen's size first. */
    @SuppressWarnings("unchecked")
    public static <T extends RecyclerView.ViewHolder> T holder(RecyclerView list, int position) {
        // 720 by 1280 px is 360 by 640 dp at xhdpi's factor of 2. An exact measure and layout make
        // the list bind holders for the positions that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return (T) list.findViewHolderForAdapterPosition(position);
    }
}
