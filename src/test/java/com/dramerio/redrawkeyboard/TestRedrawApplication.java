package com.dramerio.redrawkeyboard;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;

/**
 * Test helper: Robolectric creates a new Application for every test in one JVM, while the app's
 * singletons may be initialised once per process. Clears the static instance of every app class that
 * has a static initialize(), then starts the real RedrawApplication.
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
        super.onCreate();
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
