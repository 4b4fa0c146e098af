package com.dramerio.redrawkeyboard.advertising;

/**
 * Possible locations to show advertising.
 */

public interface AdvertisingLocations {
    /**
     * Location used to show interstitial from 'open-store' category.
     */
    String OPEN_STORE = "open-store";
    /**
     * These aliases share the "open-store" value, so these triggers are indistinguishable from
     * OPEN_STORE by value.
     */
    String AFTER_CLAIM_DAILY_REWARD = OPEN_STORE;
    String AFTER_CUSTOM_THEME_PURCHASE = OPEN_STORE;
    String FINISHED_ONBOARDING = OPEN_STORE;


    String LEAVING_STICKERS = "open-store";
    String LEAVING_ACHIEVEMENTS = "open-store";
    String LEAVING_SOUNDS = "open-store";
    /**
     * Unlike the other leaving locations, this one has a distinct value of its own.
     */
    String LEAVING_TRENDING_THEMES = "leaving-trending-themes";

    String FORTUNE_WHEEL = "open-store";
    String NATIVE_MAIN_ACTIVITY = "main";


}
