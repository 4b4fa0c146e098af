/*
 * Builds one Retrofit Api client per ApiType, each pointing at its own base URL, and reuses it
 * after first use. All clients share one OkHttp disk cache of 5 MiB under the app's cache
 * directory and use the same timeouts. Each client offers a plain-string converter before Jackson.
 * Jackson skips JSON fields that the response classes do not declare.
 */
package com.dramerio.redrawkeyboard.net;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class NetService {
    private static final String DIRECT_URL = "http://api.vendor.example";
    private static final String HARVESTER_URL = "http://harvester.vendor.example";
    private static final String API_URL = "http://cms.appsite.example";
    private static final String TRANSLATE_URL = "https://www.googleapis.com";
    private static final String TEST_LANGUAGES_URL = "https://api.myjson.com";
    private static final String CDN_URL = "http://themecdn.vendor.example";

    private static final String RETROFIT_CACHE_DIR = "retrofit-cache";
    private static final int RETROFIT_CACHE_SIZE = 5 * 1024 * 1024;
    /**
     * One instance serves every client, so they all share one directory and one size limit.
     */
    private static Cache sharedCache;
    private static ApiCachePair direct;
    private static ApiCachePair api;
    private static ApiCachePair translate;
    private static ApiCachePair harvester;
    private static ApiCachePair cdn;

    /**
     * Both the connect and read timeouts are 30 seconds for every client.
     */
    private static final int CONNECT_TIMEOUT_SECONDS = 30;
    private static final int READ_TIMEOUT_SECONDS = 30;

    public enum ApiType {
        DIRECT, TRANSLATE, API, HARVESTER
    }

    /**
     * Each case builds its client on first request and returns the same one afterwards. DIRECT
     * maps to the cdn client built on CDN_URL.
     */
    public static Api getRestApi(ApiType apiType, Context context) {
        switch (apiType) {
            case DIRECT:
                if (cdn == null) {
                    cdn = createApiCachePair(CDN_URL, context);
                }
                return cdn.api;
            case API:
                if (api == null) {
                    api = createApiCachePair(API_URL, context);
                }
                return api.api;
            case TRANSLATE:
                if (translate == null) {
                    translate = createApiCachePair(TRANSLATE_URL, context);
                }
                return translate.api;
            case HARVESTER:
                if (harvester == null) {
                    harvester = createApiCachePair(HARVESTER_URL, context);
                }
                return harvester.api;
        }
        throw new IllegalArgumentException();
    }

    private static ApiCachePair createApiCachePair(String url, Context context) {
        ApiCachePair pair = new ApiCachePair();
        pair.cache = createCache(context);
        pair.api = createApi(url, pair.cache);
        return pair;
    }

    /**
     * synchronized so that concurrent first calls still produce one shared Cache. Later calls
     * return that Cache and ignore the context.
     */
    private static synchronized Cache createCache(Context context) {
        if (sharedCache != null) return sharedCache;
        File httpCacheDirectory = new File(context.getCacheDir(), RETROFIT_CACHE_DIR);
        if (!httpCacheDirectory.exists()) httpCacheDirectory.mkdirs();
        // RETROFIT_CACHE_SIZE is 5 * 1024 * 1024 = 5,242,880 bytes.
        sharedCache = new Cache(httpCacheDirectory, RETROFIT_CACHE_SIZE);
        return sharedCache;
    }

    private static Api createApi(String endpoint, Cache cache) {
        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .cache(cache);

        ObjectMapper mapper = new ObjectMapper();
        // Unknown JSON properties are skipped instead of failing deserialization.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // Retrofit asks converter factories in the order they were added. ToStringConverterFactory
        // is therefore consulted before Jackson for every type, and Jackson handles the types it
        // does not take.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(new ToStringConverterFactory())
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .client(okClientBuilder.build())
                .build();

        return retrofit.create(Api.class);
    }

    /**
     * Pairs a client with the cache it was built with; every pair holds the same shared Cache.
     */
    private static class ApiCachePair {
        public Api api;
        public Cache cache;
    }
}
