/*
 * Holds the download answer for one package as Gson fills it: the script to run and the files to
 * fetch. Both are read only through the two getters.
 */
package com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject;

import com.sytanex.twoborange3.Network.API.Download.ServerLink;

/**
 * What GET /api/package/{id}/download returns: the package's shell script and its files.
 * <p>
 * JSON wire names:
 * <pre>
 * { "command": "shell script, \"\" for none", "files": [ ServerLink, ... ] }
 * </pre>
 * Both must be present (not null); see ServerLink for the file fields.
 */
public class LinkArray {

    private String command;
    private ServerLink[] files;

    public String getCommand() {
        return command;
    }

    public ServerLink[] getFiles() {
        return files;
    }
}
