/*
 * Stand-in for RootTools 2.x (not served by any registry): thrown when root access is refused.
 */
package com.stericson.RootTools.exceptions;

public class RootDeniedException extends Exception {
    public RootDeniedException(String message) {
        super(message);
    }
}
