/*
 * Stand-in for RootTools 2.x (not served by any registry): a shell command could not be run.
 */
package com.stericson.RootTools.exceptions;

public class RootToolsException extends Exception {
    public RootToolsException(String message) {
        super(message);
    }
}
