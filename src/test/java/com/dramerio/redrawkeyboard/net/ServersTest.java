package com.dramerio.redrawkeyboard.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.favorites.FavoritesManager;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The app's own managers, with the settings pointed at the stand-in server, do their work on it. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    private static StandInServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StandInServer.start(new File("stubs/server"), 0).pointHere();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sServer.stop();
    }

    @Test
    public void languagesAreTheDictionariesTheServerHolds() throws Exception {
        LanguageManager.getInstance().loadLanguages(null);
        waitFor(() -> RedrawPreferences.getInstance().getListOfLanguages() != null);
        List<String> names = new ArrayList<>();
        for (Language language : RedrawPreferences.getInstance().getListOfLanguages()) {
            names.add(language.getName() + " " + language.getLocale() + " " + language.isDicAvailable());
        }
        assertTrue(names.toString(), names.contains("German de_DE true"));
        assertTrue(names.toString(), names.contains("English (QWERTY) en_US true"));
    }

    @Test
    public void aLikeAndItsRemovalReachTheServer() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        final List<StoreItemInfo> trending = new ArrayList<>();
        OnlineStoreLoader.getInstance().getThemes(0, "trending", new OnlineStoreLoader.Callback() {
            @Override
            public String getType() {
                return "trending";
            }

            @Override
            public void onCallback(List<StoreItemInfo> list) {
                trending.addAll(list);
            }
        });
        waitFor(() -> !trending.isEmpty());
        final StoreItemInfo theme = trending.get(0);

        theme.isLiked = true;
        FavoritesManager.getInstance().toggleItemLike(theme);
        waitFor(() -> sServer.likes(theme.id) == 1);
        assertTrue(FavoritesManager.getInstance().isItemLiked(theme.id));

        theme.isLiked = false;
        FavoritesManager.getInstance().toggleItemLike(theme);
        waitFor(() -> sServer.likes(theme.id) == 0);
        assertEquals(false, FavoritesManager.getInstance().isItemLiked(theme.id));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
