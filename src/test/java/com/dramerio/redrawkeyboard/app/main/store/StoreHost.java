package com.dramerio.redrawkeyboard.app.main.store;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** Test helper for the store jobs: the app as LaunchApp starts it (consent given, Wi-Fi, stand-in server). */
public final class StoreHost {
    private static StandInServer sServer;

    private StoreHost() {}

    /** Consent given, Wi-Fi connected, Picasso's provider created, the given coins earned. */
    public static Context start(int coins) throws Exception {
        if (sServer == null) {
            sServer = StandInServer.start(new File("stubs/server"), 0);
        }
        sServer.pointHere();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        RedrawPreferences.getInstance().setDataLibsInit(true);
        ((RedrawApplication) app).initLibs();
        RedrawPreferences.getInstance().updateCurrentCoins(coins);
        return app;
    }

    /** The catalogue item at index of the named personalize/themes/stickers chip, as the store's grids get it. */
    public static StoreItemInfo item(String kind, String chip, int index) throws Exception {
        final StoreItemInfo[] found = new StoreItemInfo[1];
        OnlineStoreLoader.Callback callback = new OnlineStoreLoader.Callback() {
            @Override
            public String getType() {
                return chip;
            }

            @Override
            public void onCallback(List<StoreItemInfo> list) {
                found[0] = list.get(index);
            }
        };
        if (kind.equals("themes")) {
            OnlineStoreLoader.getInstance().getThemes(0, chip, callback);
        } else if (kind.equals("stickers")) {
            OnlineStoreLoader.getInstance().getStickers(0, chip, callback);
        } else {
            OnlineStoreLoader.getInstance().getPersonalize(0, chip, callback);
        }
        waitFor(() -> found[0] != null);
        return found[0];
    }

    /** Runs the main looper while background work (downloads, loaders) goes on, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }
}
