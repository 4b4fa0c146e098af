package com.dramerio.redrawkeyboard.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandInServer;

/** The app's own REST client, with the settings pointed at the stand-in server, reaches its endpoints. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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
    public void languagesListNamesTheDictionariesHeld() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<LanguageGoogleResponse> languages =
                NetService.getRestApi(NetService.ApiType.DIRECT, context).getGoogleLanguages().execute().body();
        assertEquals(3, languages.size());
        LanguageGoogleResponse german = languages.get(0);
        assertEquals("de_DE", german.locale);
        assertEquals("German", german.description);
        assertTrue(german.url.endsWith("/dictionaries/de_DE.dict"));
    }

    @Test
    public void likeAndRemovalReachTheServer() throws Exception {
        Api api = NetService.getRestApi(NetService.ApiType.API, RuntimeEnvironment.getApplication());
        assertTrue(api.likeTheme(103, "device-1").execute().isSuccessful());
        assertEquals(1, sServer.likes(103));
        assertTrue(api.unlikeTheme(103, "device-1").execute().isSuccessful());
        assertEquals(0, sServer.likes(103));
    }
}
