/*
 * Shared setup for store tests. start brings the app to a usable state (server, one connected
 * Wi-Fi network, Picasso's provider, libraries initialised) and sets the coins. item asks
 * OnlineStoreLoader for the first page of a chip and blocks until its callback delivers the
 * requested entry. details builds a details activity from that entry with the bundle keys
 * DetailsActivity reads. Call start before item, since the loader needs the server and the
 * network.
 */
package com.dramerio.redrawkeyboard.app.main.store;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.details.DetailsActivity;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.host.Host;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Test helper for the store jobs: the app as LaunchApp starts it (consent given, Wi-Fi, stand-in server). */
public final class StoreHost {
    /**
     * Not instantiable: every member is static.
     */
    private StoreHost() {}

    /** Consent given, Wi-Fi connected, Picasso's provider created, the given coins earned. */
    public static Context start(int coins) throws Exception {
        Host.server();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo with subtype 0, reported as available.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name directly, so getTypeName on this instance returns WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Clears the networks the shadow starts with, so this Wi-Fi network is the only one listed
        // and the active one.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The consent flag is set first, then initLibs is called on the application to start the
        // libraries now.
        RedrawPreferences.getInstance().setDataLibsInit(true);
        ((RedrawApplication) app).initLibs();
        RedrawPreferences.getInstance().updateCurrentCoins(coins);
        return app;
    }

    /** The catalogue item at index of the named personalize/themes/stickers chip, as the store's grids get it. */
    public static StoreItemInfo item(String kind, String chip, int index) throws Exception {
        // A one-element array lets the anonymous callback store the result that the enclosing
        // method returns, which a local variable could not.
        final StoreItemInfo[] found = new StoreItemInfo[1];
        OnlineStoreLoader.Callback callback = new OnlineStoreLoader.Callback() {
            @Override
            public String getType() {
                return chip;
            }

            @Override
            public void onCallback(List<StoreItemInfo> list) {
                // An index past the page's size throws inside the callback, found[0] stays null,
                // and the wait below does not return this entry.
                found[0] = list.get(index);
            }
        };
        // Any kind other than themes or stickers, personalize included, goes to getPersonalize.
        if (kind.equals("themes")) {
            // Only page 0 is requested, so index must fall within the first page.
            OnlineStoreLoader.getInstance().getThemes(0, chip, callback);
        } else if (kind.equals("stickers")) {
            OnlineStoreLoader.getInstance().getStickers(0, chip, callback);
        } else {
            OnlineStoreLoader.getInstance().getPersonalize(0, chip, callback);
        }
        // Blocks until the callback has stored its entry.
        Host.waitFor(() -> found[0] != null);
        return found[0];
    }

    /** The details screen of a catalogue item, as the store's grids open it. */
    public static <T extends DetailsActivity> T details(Class<T> screen, StoreItemInfo item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(DetailsActivity.EXTRA_ITEM, item);
        // setup() takes the screen through create, start and resume, so its views are ready to
        // use.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(DetailsActivity.EXTRA_ITEM_BUNDLE, bundle)).setup().get();
    }
}
