/*
 * Serializable description of a downloadable file: a source with its size and MD5, an optional
 * patch with its own URL, size and MD5, and the expected target size and MD5. The constructor sets
 * url, name, unzip and the source size and MD5. The other fields keep null or 0 after it, so
 * getSourceURL returns null and hasPatch is false for an object built this way.
 */
package com.sytanex.twoborange3.Network.API.Download;

import android.text.TextUtils;

import java.io.Serializable;

public class ServerLink implements Serializable {
    private String source;
    private String md5sumSource;
    private long sizeSource;
    private String patch;
    private String md5sumPatch;
    private long sizePatch;
    private String md5sumTarget;
    private long sizeTarget;
    private String url;
    private String name;
    private boolean unzip;

    public String getSourceURL() {
        return this.source;
    }

    public long getSourceSize() {
        return this.sizeSource;
    }

    public String getSourceMD5() {
        return this.md5sumSource;
    }

    public String getSourceName() {
        // The _source suffix is added only when a patch is present. With the name boot this gives
        // boot_source with a patch and boot without one, alongside boot_patch.
        return (this.name + (this.hasPatch() ? "_source" : ""));
    }

    public String getPatchName() {
        return (this.name + "_patch");
    }

    public String getName() {
        return this.name;
    }

    public boolean isUnzip() {
        return this.unzip;
    }

    public String getPatchURL() {
        return this.patch;
    }

    public String getTargetMD5() {
        return this.md5sumTarget;
    }

    public boolean hasPatch() {
        // A patch counts as present only when its URL is neither null nor empty.
        return !TextUtils.isEmpty(this.patch);
    }

    public long getTargetSize() {
        return this.sizeTarget;
    }

    public String getPatchMD5() {
        return this.md5sumPatch;
    }

    public long getSizePatch() {
        return this.sizePatch;
    }

    public long getSizeTarget() {
        return this.sizeTarget;
    }

    public ServerLink(final String url, final long size, final String md5, final String name, final boolean unzip) {
        this.url = url;
        this.sizeSource = size;
        this.md5sumSource = md5;
        this.name = name;
        this.unzip = unzip;
    }

}
