/*
 * Stand-in for Google Play services' GoogleAuthUtil (sign-in service, not rebuilt here): an account
 * that the device holds gets a bearer token for the asked scope; the Drive stand-in server in
 * stubs/ accepts the tokens that start with "stand-in".
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "stand-in." + Integer.toHexString((accountName + scope).hashCode());
            }
        }
        throw new GoogleAuthException("Unknown account " + accountName);
    }

    /**
     * Does nothing here; the real call drops the cached token so the next getToken fetches a fresh
     * one.
     */
    public static void invalidateToken(Context context, String token) {
    }
}
