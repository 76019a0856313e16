/*
 * Stand-in for Google Play services' auth exception (sign-in service, not rebuilt here).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    /**
     * This stub has only the message constructor.
     */
    public GoogleAuthException(String message) {
        super(message);
    }
}
