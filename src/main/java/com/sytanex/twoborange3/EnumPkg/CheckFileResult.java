/*
 * Enumerates the three outcomes of a file check, each with the short text shown for it: No file,
 * No or Yes.
 */
package com.sytanex.twoborange3.EnumPkg;

public enum CheckFileResult {
    /**
     * File does not exist
     */
    no_file("No file"),
    /**
     * File exists but its integrity check failed
     */
    exists("No"),
    /**
     * File integrity is ok
     */
    integrityOk("Yes");

    CheckFileResult(String text) {
        this.text = text;
    }
    private final String text;

    public String toText() {
        return text;
    }
}
