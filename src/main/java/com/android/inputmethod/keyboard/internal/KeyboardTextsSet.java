/*
 * Looks up key texts by resource name in a Resources object built for a chosen locale, and falls
 * back to the name itself.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Texts shown on keys outside the layouts (e.g. "keylabel_to_alpha"), read from the string
 * resources of the keyboard's locale.
 */
public final class KeyboardTextsSet {
    private Resources mResources;
    private String mPackageName;

    public void setLocale(final Locale locale, final Context context) {
        // Copies the current configuration, so only the locale differs and the context's own
        // resources are left as they are.
        final Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        mResources = context.createConfigurationContext(config).getResources();
        mPackageName = context.getPackageName();
    }

    /**
     * Before setLocale has run, or when getIdentifier finds no string of that name and returns 0,
     * the name itself is returned.
     */
    public String getText(final String name) {
        if (mResources == null) {
            return name;
        }
        final int resId = mResources.getIdentifier(name, "string", mPackageName);
        return resId == 0 ? name : mResources.getString(resId);
    }
}
