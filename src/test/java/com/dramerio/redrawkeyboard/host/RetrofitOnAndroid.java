/*
 * Class.forName with initialize set to true runs retrofit2.Platform's static setup while
 * java.vm.name reads "Dalvik", then restores the real name. It has an effect only if Platform is
 * not yet initialized in this class loader.
 */
package com.dramerio.redrawkeyboard.host;

/**
 * Host glue: Retrofit picks its platform once, by the VM's name; on Android ("Dalvik") it delivers
 * callbacks on the main thread, on a desktop VM on OkHttp's threads. Call before the first Retrofit
 * use in the sandbox, so the app's callbacks (e.g. LanguageManager's) run where Android runs them.
 */
public final class RetrofitOnAndroid {
    private RetrofitOnAndroid() {
    }

    public static void select() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, RetrofitOnAndroid.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
