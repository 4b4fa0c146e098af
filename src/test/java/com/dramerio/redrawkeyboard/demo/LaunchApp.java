/*
 * Starts the app in Robolectric as a launcher would, replays clicks named in system properties,
 * and writes screenshots and the view tree of the screen reached. launch() seeds preferences,
 * permissions, memory figures and input-method settings, builds the start intent, then alternates
 * click() and follow(). follow() acts as the activity stack: it starts the app's own activities,
 * hands results back when one finishes, and answers pickers. Every step ends in settle(), which
 * advances the main looper, moves VideoViews through prepare, start and completion, and then runs
 * the JobIntentService work that HostJobScheduler captured. mCurrent, mStack and mControllers hold
 * the activity state these methods share.
 */
package com.dramerio.redrawkeyboard.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.VideoView;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.host.Host;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Not a test: starts the app like a launcher tap. Its name matches no surefire pattern, so plain `mvn test` skips it.
 *   mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false [options]
 * Options: -Dconsent=true (consent given on an earlier run), -Dkeyboard=enabled (the keyboard enabled and
 * selected, as Android's settings and picker would mark it), -Dactivity=MainActivity (start that activity
 * instead of the launcher's), -Dextra.NAME=VALUE (intent extras; true/false and integers are typed),
 * -Dclick=ID[,ID...] (views of the showing dialog or the screen, or drawer items, to click in order;
 * text:TEXT clicks the view showing that text, ID#N the N-th child of a list, back the Back key),
 * -Dpick=FILE (what a picture picker answers), -Dtutorial.done=true (the first-run tutorial finished earlier), -Dwait=MS (time for network and
 * background work, default 3000), -Dcoins=N (coins earned on earlier runs), -Dserver=off (no stand-in server), -Dapp.out=DIR, -Dmedia.ms=MS (how long
 * each video plays, default 12000: the battery boost video's length), -Dgrant=PERMISSION[,...] (runtime
 * permissions the user allowed, e.g. android.permission.READ_EXTERNAL_STORAGE).
 * Work that the app enqueues for its JobIntentServices runs as the system's job scheduler would run it.
 * Writes DIR/screen.png and DIR/view-tree.txt (default DIR: target/app-run) of the screen reached last, and
 * DIR/step-N.png after the N-th click.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LaunchApp.HostJobScheduler.class)
public class LaunchApp {
    /**
     * The application object; launch() casts it to RedrawApplication and to Application, so it
     * must be both.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /** Video views playing, with the time they started (0: prepared, not started). */
    private final Map<VideoView, Long> mVideos = new HashMap<>();
    /**
     * The activity whose window settle() scans for videos; start() and follow() set it before
     * calling settle(), which needs it non-null.
     */
    private Activity mCurrent;

    /**
     * All preferences, permissions and input-method settings are written before the first activity
     * is built, so they are in place when it is created.
     */
    @Test
    public void launch() throws Exception {
        // An unset property also starts Host.server(); only the exact value "off" skips it.
        if (!"off".equals(System.getProperty("server"))) {
            Host.server();
        }
        // Boolean.getBoolean is true only when the property is "true", ignoring case.
        if (Boolean.getBoolean("consent")) {
            RedrawPreferences.getInstance().setDataLibsInit(true);
            ((RedrawApplication) mContext).initLibs();
        }
        // With no grant property the split gives one empty string, which the isEmpty check skips.
        for (String permission : System.getProperty("grant", "").split(",")) {
            if (!permission.isEmpty()) shadowOf((android.app.Application) mContext).grantPermissions(permission);
        }
        if (Boolean.getBoolean("tutorial.done")) { // the first-run tutorial was finished on an earlier run
            RedrawPreferences.getInstance().setFirstRun(false);
        }
        if (System.getProperty("coins") != null) {
            // The property must be a decimal integer: Integer.getInteger returns null otherwise,
            // and unboxing that null throws.
            RedrawPreferences.getInstance().updateCurrentCoins(Integer.getInteger("coins"));
        }
        if ("enabled".equals(System.getProperty("keyboard"))) {
            markKeyboardEnabledAndSelected(mContext);
        }
        reportMemory(mContext);

        // -Dactivity picks a manifest class through activityClass; otherwise the package's
        // launcher intent is used, as a launcher tap would send it.
        Intent intent = System.getProperty("activity") != null
                ? new Intent().setClassName(mContext, activityClass(System.getProperty("activity")))
                : mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        // Each property named extra.X becomes extra X, e.g. -Dextra.count=5 becomes the int 5
        // under "count".
        for (Map.Entry<Object, Object> p : System.getProperties().entrySet()) {
            String key = p.getKey().toString();
            if (key.startsWith("extra.")) {
                putExtra(intent, key.substring("extra.".length()), p.getValue().toString());
            }
        }
        // follow() runs right after start() because the first activity may start another, or
        // finish, while being created.
        Activity activity = follow(start(intent));
        String clicks = System.getProperty("click", "");
        File dir = new File(System.getProperty("app.out", "target/app-run"));
        int step = 0;
        // An empty click property gives no steps; splitting "" would give one empty id instead.
        // step is incremented before use, so the first click writes step-1.png.
        for (String id : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            click(activity, id.trim());
            activity = follow(activity);
            Screens.screenshot(activity, new File(dir, "step-" + (++step) + ".png"));
        }

        File png = Screens.screenshot(activity, new File(dir, "screen.png"));
        String tree = Screens.viewTree(activity.getWindow().getDecorView());
        Files.write(new File(dir, "view-tree.txt").toPath(), tree.getBytes(StandardCharsets.UTF_8));
        // The latest dialog may already be dismissed; it is dumped only while still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + Screens.screenshot(dialog.getWindow(), new File(dir, "dialog.png")));
            System.out.print(Screens.viewTree(dialog.getWindow().getDecorView()));
        }
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("screen: " + activity.getClass().getName() + " (application " + mContext.getClass().getName() + ")");
        System.out.println("screenshot: " + png.getAbsolutePath());
        System.out.print(tree);
    }

    private Activity start(Intent intent) throws Exception {
        System.out.println("start " + intent);
        // The intent must name a component, and that class must be an Activity or asSubclass
        // throws.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume; the controller is kept in
        // mControllers so follow() can drive the later lifecycle steps.
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        mControllers.put(activity, controller);
        mCurrent = activity;
        if (!activity.isFinishing()) controller.windowFocusChanged(true); // the window on top has focus
        settle();
        return activity;
    }

    /**
     * Starts each activity of this app that the current one started, as Android would, and returns a
     * finished activity's result to the one below it. With -Dpick=FILE, a picker (ACTION_PICK) answers that file.
     */
    private Activity follow(Activity activity) throws Exception {
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each started intent is handled
        // once. The loop goes on while intents are pending or the current activity has finished
        // with one below it; pending intents are handled before any finished activity is unwound.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (activity.isFinishing() && !mStack.isEmpty())) {
            if (next == null) {
                // The finished activity is ended and its result handed to the activity it covered,
                // which is then restarted and resumed.
                Activity parent = mStack.pop();
                System.out.println("result " + shadowOf(activity).getResultCode() + " of " + activity.getClass().getSimpleName());
                mControllers.remove(activity).pause().stop().destroy(); // Android ends a finished activity
                // The finished activity's own start intent is passed as the request, which tells
                // the parent's shadow which request the result answers.
                shadowOf(parent).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                mControllers.get(parent).restart().resume(); // and brings the one below back
                if (!parent.isFinishing()) mControllers.get(parent).windowFocusChanged(true);
                activity = parent;
                mCurrent = parent;
                settle();
            } else if (next.getComponent() != null && mContext.getPackageName().equals(next.getComponent().getPackageName())) {
                mStack.push(activity);
                mControllers.get(activity).pause().windowFocusChanged(false).stop(); // covered by the one it starts
                activity = start(next);
            } else if (isPick(next) && System.getProperty("pick") != null) {
                System.out.println("picked " + System.getProperty("pick"));
                // The picker result is RESULT_OK with a file URI of the absolute path; with no
                // -Dpick the picker intent is only logged.
                shadowOf(activity).receiveResult(next, Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(new File(System.getProperty("pick")).getAbsoluteFile())));
                settle();
            } else {
                System.out.println("not followed (outside the app): " + next);
            }
        }
        return activity;
    }

    private static boolean isPick(Intent intent) {
        // A chooser is unwrapped to the intent in its EXTRA_INTENT, so a chooser around
        // GET_CONTENT counts as a pick too.
        Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        return inner != null && (Intent.ACTION_PICK.equals(inner.getAction()) || Intent.ACTION_GET_CONTENT.equals(inner.getAction()));
    }

    /**
     * Activities covered by the ones they started; the top is the one a finishing activity returns
     * to.
     */
    private final java.util.ArrayDeque<Activity> mStack = new java.util.ArrayDeque<>();
    /**
     * One controller per live activity; the entry is removed when follow() destroys a finished
     * activity.
     */
    private final Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> mControllers = new HashMap<>();

    /** Plays each video view as a media player would: prepared, started, completed after -Dmedia.ms. */
    private void playVideos(View v) {
        // Each VideoView moves through mVideos states: absent, then 0 with onPrepared called once
        // a path is set, then its start time once the shadow reports START, then Long.MIN_VALUE
        // with onCompletion called. Because MIN_VALUE is negative, no branch matches again, so
        // completion fires once. settle() calls this once per tick, so each move takes at least
        // one tick.
        if (v instanceof VideoView) {
            VideoView view = (VideoView) v;
            ShadowVideoView video = shadowOf(view);
            Long started = mVideos.get(view);
            if (started == null && video.getVideoPath() != null) {
                mVideos.put(view, 0L);
                // The listener receives null in place of a MediaPlayer.
                if (video.getOnPreparedListener() != null) video.getOnPreparedListener().onPrepared(null);
            } else if (started != null && started == 0 && video.getCurrentVideoState() == ShadowVideoView.START) {
                // Time is read from SystemClock, which settle() moves forward through idleFor.
                // E.g. a start at 5000 with the default media.ms of 12000 completes on the first
                // tick at 17000 or later.
                mVideos.put(view, SystemClock.uptimeMillis());
            } else if (started != null && started > 0 && SystemClock.uptimeMillis() - started >= Integer.getInteger("media.ms", 12000)) {
                mVideos.put(view, Long.MIN_VALUE);
                if (video.getOnCompletionListener() != null) video.getOnCompletionListener().onCompletion(null);
            }
        } else if (v instanceof android.view.ViewGroup) {
            // Views are walked depth first, so videos inside any container are found.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                playVideos(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Lets the main looper run while background work (network, loaders) finishes. */
    private void settle() throws InterruptedException {
        // The do-while runs at least once, even with -Dwait=0. Each pass advances the looper by 50
        // ms and sleeps 50 ms, so the default 3000 ms gives about 30 passes, fewer if the work in
        // a pass is slow.
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        do {
            playVideos(mCurrent.getWindow().getDecorView());
            // The main looper's clock moves with the real one, so posted delays come due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        // A final idle runs every task already due before jobs start.
        shadowOf(Looper.getMainLooper()).idle();
        // Jobs run after the looper has settled; jobs enqueued while one is running are picked up
        // by the same loop in runJobs.
        runJobs();
    }

    /** The host's job scheduler also keeps each job's work, for runJobs. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class HostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so they hold jobs from every enqueue call of the run; the two queues get one
         * entry each per call and stay in step.
         */
        static final java.util.ArrayDeque<JobWorkItem> sWork = new java.util.ArrayDeque<>();
        static final java.util.ArrayDeque<JobInfo> sJobs = new java.util.ArrayDeque<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            sJobs.add(job);
            sWork.add(work);
            // Delegating keeps the scheduler shadow's own record of the job as well.
            return super.enqueue(job, work);
        }
    }

    /** Runs the work enqueued for the app's JobIntentServices as the system would: onHandleWork off the main thread. */
    private void runJobs() throws InterruptedException {
        while (!HostJobScheduler.sJobs.isEmpty()) {
            // Both queues are polled together, so each job is paired with the work enqueued with
            // it.
            JobInfo job = HostJobScheduler.sJobs.poll();
            Intent work = HostJobScheduler.sWork.poll().getIntent();
            System.out.println("job " + job.getService().getClassName());
            try {
                // The service is only created, not started, and handed the work intent;
                // onHandleWork is then called reflectively on its own thread.
                ServiceController<? extends Service> service = Robolectric.buildService(
                        Class.forName(job.getService().getClassName()).asSubclass(Service.class), work).create();
                Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service.get(), "onHandleWork",
                        ReflectionHelpers.ClassParameter.from(Intent.class, work)));
                worker.start();
                // The main looper keeps advancing in 50 ms steps while the worker runs, so tasks
                // the worker posts to the main thread still run and it isn't left waiting on them.
                while (worker.isAlive()) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                    worker.join(50);
                }
                service.destroy();
                shadowOf(Looper.getMainLooper()).idle();
            } catch (ClassNotFoundException e) {
                System.out.println("job not run: " + e);
            }
        }
    }

    private void click(Activity activity, String idName) throws InterruptedException {
        // Lookup order: back, then text:, then an id, optionally with #N; a showing dialog is
        // searched before the activity.
        View decor = activity.getWindow().getDecorView(); // a frame is drawn first: pagers scroll to their page while drawing
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (idName.equals("back")) { // the Back key
            System.out.println("click back");
            activity.onBackPressed();
            settle();
            return;
        }
        if (idName.startsWith("text:")) {
            View view = Host.findText(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView(), idName.substring(5));
            System.out.println("click " + idName);
            if (!Host.click(view)) {
                throw new AssertionError("nothing to click with " + idName);
            }
            settle();
            return;
        }
        // For "items#2", child is 2 and the id name is "items"; the index is zero-based, as
        // getChildAt takes it.
        int child = idName.contains("#") ? Integer.parseInt(idName.substring(idName.indexOf('#') + 1)) : -1;
        idName = child < 0 ? idName : idName.substring(0, idName.indexOf('#')); // ID#N: the N-th child of a list
        // An unknown name gives id 0, which matches no view, so the drawer is tried and then an
        // AssertionError is thrown.
        int id = mContext.getResources().getIdentifier(idName, "id", mContext.getPackageName());
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        view = view != null ? view : Host.shown(activity.getWindow().getDecorView(), id);
        view = view != null ? view : activity.findViewById(id);
        if (view != null && child >= 0) {
            // The found view must be a ViewGroup or the cast throws; an index past its children
            // gives null, so the drawer is tried next.
            view = ((android.view.ViewGroup) view).getChildAt(child);
        }
        System.out.println("click " + idName);
        if (view != null) {
            view.performClick();
        } else {
            NavigationView drawer = (NavigationView) Host.find(activity.getWindow().getDecorView(), v -> v instanceof NavigationView);
            // Drawer items are menu entries rather than views, so they are clicked through the
            // menu by the same id.
            if (drawer == null || !drawer.getMenu().performIdentifierAction(id, 0)) {
                throw new AssertionError("nothing to click with id " + idName);
            }
        }
        settle();
    }

    /** Where a user stands after consent and setup: for tests that start at the home screen. */
    public static void pastSetup(Context context) {
        // Sets the same state -Dconsent=true and -Dkeyboard=enabled set in launch().
        RedrawPreferences.getInstance().setDataLibsInit(true);
        ((RedrawApplication) context).initLibs();
        markKeyboardEnabledAndSelected(context);
    }

    /** What the input-method settings (enable) and the picker (select) store for this app's keyboard. */
    public static void markKeyboardEnabledAndSelected(Context context) {
        // The service name comes from the manifest's InputMethod service in this package; when
        // none is declared, the RedrawInputMethodService class name is used.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent("android.view.InputMethod").setPackage(context.getPackageName()), PackageManager.GET_META_DATA);
        String service = services.isEmpty() ? "com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService"
                : services.get(0).serviceInfo.name;
        InputMethodInfo ime = new InputMethodInfo(context.getPackageName(), service, "Redraw Keyboard", null);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both shadow lists and both secure settings hold the same id, so the keyboard shows as
        // installed, enabled and the default.
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(ime));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, ime.getId());
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
    }

    private static void reportMemory(Context context) throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // /proc/meminfo lists values in kB, so they are scaled to bytes, e.g. "MemTotal: 16384 kB"
        // becomes 16777216. A missing line leaves its field 0; without the file the read throws
        // and launch() stops.
        for (String line : Files.readAllLines(new File("/proc/meminfo").toPath())) {
            String[] f = line.split("\\s+");
            if (f[0].equals("MemTotal:")) info.totalMem = Long.parseLong(f[1]) * 1024;
            if (f[0].equals("MemAvailable:")) info.availMem = Long.parseLong(f[1]) * 1024;
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** A manifest activity by full or simple class name. */
    private String activityClass(String name) throws Exception {
        ActivityInfo[] activities = mContext.getPackageManager()
                .getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // Matching "." + name lets "MainActivity" find "com.x.MainActivity" but not
            // "com.x.OtherMainActivity"; the first match in manifest order wins.
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return info.name;
            }
        }
        throw new AssertionError("no activity " + name + " in the manifest");
    }

    private static void putExtra(Intent intent, String name, String value) {
        // equals is case-sensitive, so "TRUE" stays a String.
        if (value.equals("true") || value.equals("false")) {
            intent.putExtra(name, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d{1,9}")) {
            intent.putExtra(name, Integer.parseInt(value));
        } else {
            intent.putExtra(name, value);
        }
    }
}
