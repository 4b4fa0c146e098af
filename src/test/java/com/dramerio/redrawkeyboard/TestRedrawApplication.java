/*
 * Resets process-wide state before the real application starts. It scans the app's compiled
 * classes and nulls their self-typed static fields, clears the keyboard Settings instance and the
 * input method service listeners, installs a connected Wi-Fi network and sets ANDROID_ID. It then
 * calls RetrofitOnAndroid.select, creates the manifest's providers and only then calls
 * super.onCreate. Any reflection or setup failure becomes an AssertionError, so the test fails at
 * startup rather than later.
 */
package com.dramerio.redrawkeyboard;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.net.Network;
import android.net.NetworkInfo;
import com.dramerio.redrawkeyboard.host.RetrofitOnAndroid;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: Robolectric creates a new Application for every test in one JVM, while the app's
 * singletons may be initialised once per process. Clears the static instance of every app class that
 * has a static initialize(), the keyboard's settings and listeners, names the host's network and creates the manifest's content providers as a
 * device would, then starts the real RedrawApplication.
 */
public class TestRedrawApplication extends RedrawApplication {
    @Override
    public void onCreate() {
        try {
            // Finds the folder that holds RedrawApplication.class on the test classpath; three
            // levels up from com/dramerio/redrawkeyboard is the classpath root, which clear needs
            // to turn file paths into class names.
            File dir = new File(getClass().getClassLoader()
                    .getResource("com/dramerio/redrawkeyboard/RedrawApplication.class").toURI()).getParentFile();
            clear(dir.getParentFile().getParentFile().getParentFile(), dir);
            ReflectionHelpers.setStaticField(com.android.inputmethod.latin.settings.Settings.class, "sInstance", null);
            // The keyboards of earlier tests: a device has one.
            for (java.util.Iterator<?> stale = ReflectionHelpers.<Iterable<?>>getStaticField(
                    com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService.class, "sListeners").iterator(); stale.hasNext(); stale.remove()) {
                // Each element is taken here and removed by the loop's update step, so the loop
                // empties sListeners; the Iterable's iterator must support remove.
                stale.next();
            }
        } catch (URISyntaxException | ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        connectWifi();
        // Set before super.onCreate, so startup code that reads ANDROID_ID finds a fixed value.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // every device has one
        try {
            RetrofitOnAndroid.select();
            installProviders();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    /** The host's network, named as a device names it (Robolectric's default network has no type name). */
    private void connectWifi() {
        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        // Connected Wi-Fi info, attached below to every network the manager reports and made the
        // active network info.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        for (Network network : cm.getAllNetworks()) {
            Shadows.shadowOf(cm).addNetwork(network, wifi);
        }
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** The manifest's content providers, which Android creates before the app and Robolectric leaves out. */
    private void installProviders() throws Exception {
        ProviderInfo[] providers = getPackageManager()
                .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // A package without providers yields null, which is treated as an empty array; a name that
        // is not a ContentProvider subclass makes asSubclass throw.
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    private static boolean hasInitialize(Class<?> c) {
        // Only methods declared on the class itself count, with any parameter list; inherited ones
        // are not seen.
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals("initialize") && Modifier.isStatic(m.getModifiers())) return true;
        }
        return false;
    }

    private static void clear(File root, File dir) throws ReflectiveOperationException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                clear(root, f);
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                String path = root.toURI().relativize(f.toURI()).getPath();
                // Example: com/dramerio/redrawkeyboard/a/B.class loses its six-character .class
                // suffix and becomes com.dramerio.redrawkeyboard.a.B; initialize is false, so
                // loading it runs no static initializer.
                Class<?> c = Class.forName(path.substring(0, path.length() - 6).replace('/', '.'), false,
                        TestRedrawApplication.class.getClassLoader());
                if (!hasInitialize(c)) continue;
                for (Field field : c.getDeclaredFields()) {
                    // Only static, non-final fields whose declared type is exactly this class are
                    // nulled, such as a singleton's own instance field; fields of other types keep
                    // their values.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == c) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
