// Stand-in for Play services' GoogleAuthUtil token calls (play-services-auth-base is served, but its
// token service lives in the Play services app, which is not on this machine; the pom leaves the served
// class out). A token is given for a Google account that the device's AccountManager holds: a random one
// made on the first request for that account and scope and kept in the app's preferences.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final String PREFS = "google_auth_tokens";

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, account.name, scope);
    }

    /**
     * Gives a random UUID kept per account and scope, unlike Play services, which fetches a real
     * OAuth2 access token and may throw UserRecoverableAuthException; this stub never does.
     */
    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        boolean known = false;
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            known |= account.name.equals(accountName);
        }
        if (!known) {
            throw new GoogleAuthException("BadUsername");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = accountName + " " + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }
}
