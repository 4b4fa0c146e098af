/*
 * Declares the Retrofit endpoints the app calls: the online theme store, text translation,
 * download reporting, theme sharing and liking, and the language list that LanguageManager loads.
 * Each method returns an unexecuted Call. The host comes from the base URL NetService gives its
 * Retrofit instance, and each path's leading slash replaces any path on that base URL.
 */
package com.dramerio.redrawkeyboard.net;

import com.dramerio.redrawkeyboard.net.responses.OnlineStoreResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface Api {
    /**
     * Every map entry becomes one query parameter.
     */
    @GET("/redrawkeyboard/themes-v2")
    Call<OnlineStoreResponse> getOnlineStore(@QueryMap Map<String, String> queryMap);

    @GET("/language/translate/v2")
    Call<String> translate(
            @Query("key") String api_key,
            @Query("q") String text,
            @Query("target") String target, @Query("model") String model);

    /**
     * Same as the overload above, plus an explicit source-language parameter.
     */
    @GET("/language/translate/v2")
    Call<String> translate(
            @Query("key") String api_key,
            @Query("q") String text,
            @Query("target") String target,
            @Query("source") String source, @Query("model") String model);

    /**
     * Call<Void> discards any response body, so callers get only the status.
     */
    @GET("/download")
    Call<Void> getRealTimeDownloads(
            @Query("c") String client_id,
            @Query("l") String lang_list,
            @Query("t") int type_notification,
            @Query("bv") int build_version,
            @Query("ds") String device_specs,
            @Query("id") String http_content_id);

    @GET("/theme_api/share")
    Call<String> shareTheme(
            @Query("theme_id") int themeId,
            @Query("client_id") String clientId
    );

    /**
     * The JSON array is converted into LanguageGoogleResponse items by the Jackson converter.
     */
    @GET("/redrawkeyboard/languages_list_v2.json")
    Call<List<LanguageGoogleResponse>> getGoogleLanguages();

    @GET("/api/resources/like")
    Call<String> likeTheme(@Query("resource_id") int id,
                       @Query("identifier") String identifier);

    @GET("/api/resources/like/remove")
    Call<String> unlikeTheme(@Query("resource_id") int id,
                             @Query("identifier") String identifier);
}
