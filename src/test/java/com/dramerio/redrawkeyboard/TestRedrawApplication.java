package com.dramerio.redrawkeyboard;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import com.squareup.picasso.PicassoProvider;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: Robolectric creates a new Application for every test in one JVM, while the app's
 * singletons may be initialised once per process. Clears the static instance of every app class that
 * has a static initialize(), names the host's networks, creates the library's content provider that a
 * device creates before the app, then starts the real RedrawApplication.
 */
public class TestRedrawApplication extends RedrawApplication {
    @Override
    public void onCreate() {
        try {
            File dir = new File(getClass().getClassLoader()
                    .getResource("com/dramerio/redrawkeyboard/RedrawApplication.class").toURI()).getParentFile();
            clear(dir.getParentFile().getParentFile().getParentFile(), dir);
        } catch (URISyntaxException | ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        nameNetworks();
        Robolectric.setupContentProvider(PicassoProvider.class);
        super.onCreate();
    }

    /** Robolectric's default networks have no type name, which a device's always have. */
    private void nameNetworks() {
        ConnectivityManager manager = getSystemService(ConnectivityManager.class);
        for (Network network : manager.getAllNetworks()) {
            NetworkInfo old = manager.getNetworkInfo(network);
            NetworkInfo named = ShadowNetworkInfo.newInstance(old.getDetailedState(), old.getType(),
                    old.getSubtype(), old.isAvailable(), old.getState());
            ReflectionHelpers.setField(named, "mTypeName",
                    old.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            Shadows.shadowOf(manager).addNetwork(network, named);
        }
    }

    private static boolean hasInitialize(Class<?> c) {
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
                Class<?> c = Class.forName(path.substring(0, path.length() - 6).replace('/', '.'), false,
                        TestRedrawApplication.class.getClassLoader());
                if (!hasInitialize(c)) continue;
                for (Field field : c.getDeclaredFields()) {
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
