/*
 * Describes one device for network exchange: identity names, hashed Google account names, hardware
 * and board values, and a listing of the filesystem root. The full constructor gathers these from
 * stored preferences, the account service and a shell command. The no-argument constructor sets
 * only an id of -2 and names taken from DeviceInfo. Partition names for system, userdata and cache
 * are parsed lazily from the partitionLayout text the first time a getter needs one. Devices sort
 * by commercial name, and filterList narrows a list to the devices matching the detected mount
 * paths.
 */
package com.sytanex.twoborange3.Network.API.Device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceInfo;
import unnamed.DevicePreferences;
import unnamed.Md5Utils;
import unnamed.MountPaths;
import unnamed.ShellExec;
import unnamed.StoragePaths;

public class DeviceProperties implements Serializable, Comparable<DeviceProperties>, StoragePaths {
    private int id;
    private String registrationId;
    private String technicalName;
    private String[] emails;
    private String commercialName;
    private String brand;
    private int deviceTypeId;
    private String technicalNameNandroid;
    private String[] init;
    private String hardware;
    private String board;

    public final static String UNKNOWN_DEVICE = "Unknown";

    public String[] getInit() {
        return init;
    }

    public DeviceProperties(final Context context, final String registrationId, final int deviceTypeId) {
        this.registrationId = registrationId;
        this.deviceTypeId = deviceTypeId;

        // Only MD5 hashes of the account names are kept, never the names themselves.
        this.emails = DeviceProperties.emailAccountsHash(context.getApplicationContext());

        final DevicePreferences preferences = new DevicePreferences(context.getApplicationContext());
        this.technicalName = preferences.getTechnicalName();
        this.technicalNameNandroid = preferences.getNandroidName();
        this.commercialName = preferences.getCommercialName();
        this.brand = preferences.getBrandName();

        this.hardware = DeviceInfo.hardware;
        this.board = DeviceInfo.board;

        // The root listing is taken once, at construction, and kept in init.
        this.init = this.rootFilesList();
    }

    /**
     * Keeps the order of emailAccounts, with one hash per account; with no Google accounts the
     * result is an empty array.
     */
    public static String[] emailAccountsHash(final Context context) {
        final String[] emails = DeviceProperties.emailAccounts(context);
        final List<String> hashes = new ArrayList<String>();
        for (final String email : emails) {
            hashes.add(Md5Utils.md5Hash(email));
        }

        return hashes.toArray(new String[hashes.size()]);
    }

    public static String[] emailAccounts(final Context context) {
        final AccountManager manager = AccountManager.get(context);
        final Account[] accounts = manager.getAccounts();
        final List<String> possibleEmails = new ArrayList<String>();

        for (final Account account : accounts) {
            // Only accounts of type com.google count, compared without regard to case, and their
            // names are collected as addresses.
            if (account.type.equalsIgnoreCase("com.google")) {
                possibleEmails.add(account.name);
            }
        }
        return possibleEmails.toArray(new String[possibleEmails.size()]);
    }

    /**
     * Splits the ls output on newlines and prefixes each name with a slash, so system and data on
     * two lines give /system and /data. An empty output still yields one entry, the bare slash.
     */
    public String[] rootFilesList() {
        final String lsRoot = ShellExec.run("ls /");
        final String[] files = lsRoot.split("\n");
        final List<String> fullPathFiles = new ArrayList<String>();
        for (final String file : files) {
            fullPathFiles.add("/".concat(file));
        }
        return fullPathFiles.toArray(new String[fullPathFiles.size()]);
    }

    public DeviceProperties() {
        this.id = -2;
        this.brand = DeviceInfo.brand;
        this.commercialName = DeviceInfo.model;
        this.technicalName = DeviceInfo.product;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Orders by commercialName alone, so two devices with equal commercial names compare as equal.
     */
    @Override
    public int compareTo(final DeviceProperties other) {
        return this.commercialName.compareTo(other.commercialName);
    }

    public String getTechnicalName() {
        return this.technicalName;
    }

    public String getTechnicalNameNandroid() {
        return this.technicalNameNandroid;
    }

    public String getCommercialName() {
        return this.commercialName;
    }

    public String getBrand() {
        return this.brand;
    }

    private String partitionLayout;

    public String getPartitionLayout() {
        return this.partitionLayout;
    }

    private String mPartitionSystem;
    private String mPartitionData;
    private String mPartitionCache;

    private void parsePartitionLayout() {
        // Each non-empty trimmed line is split on spaces, and lines with fewer than four tokens
        // are skipped. The first token names the node and the fourth the quoted partition, so
        // mtd3: 00800000 00020000 "system" sets the system partition to mtd3.
        final List<String> lines = Lists.newArrayList(Splitter.on("\n").trimResults().omitEmptyStrings().split(this.partitionLayout));

        for (final String line : lines) {
            final List<String> tokens = Lists.newArrayList(Splitter.on(" ").trimResults().omitEmptyStrings().split(line));

            if (tokens.size() < 4) {
                continue;
            }

            // Partition name is noted in quote
            final String partition = this.stripQuotes(tokens.get(3));

            if (partition.equals("system")) {
                this.mPartitionSystem = this.stripTrailingColon(tokens.get(0));
            } else if (partition.equals("userdata")) {
                this.mPartitionData = this.stripTrailingColon(tokens.get(0));
            } else if (partition.equals("cache")) {
                this.mPartitionCache = this.stripTrailingColon(tokens.get(0));
            }
        }
    }

    /**
     * Drops one trailing colon, but leaves a one-character token such as a lone colon unchanged.
     */
    private String stripTrailingColon(final String token) {
        if (token.length() >= 2 && token.charAt(token.length() - 1) == ':') {
            return token.substring(0, token.length() - 1);
        }

        return token;
    }

    /**
     * Removes the quotes only when both ends carry one, so "cache" becomes cache, while a token
     * with only a leading quote is returned as it is.
     */
    private String stripQuotes(final String token) {
        if (token.length() >= 2 && token.charAt(0) == '"' && token.charAt(token.length() - 1) == '"') {
            return token.substring(1, token.length() - 1);
        }

        return token;
    }

    @Override
    public String getSystem() {
        // A single parse may fill all three partition fields. A name absent from the layout stays
        // null, so each later call parses again.
        if (this.mPartitionSystem == null) {
            this.parsePartitionLayout();
        }
        return this.mPartitionSystem;
    }

    @Override
    public String getData() {
        if (this.mPartitionData == null) {
            this.parsePartitionLayout();
        }
        return this.mPartitionData;
    }

    @Override
    public String getCache() {
        if (this.mPartitionCache == null) {
            this.parsePartitionLayout();
        }
        return this.mPartitionCache;
    }

    /**
     * Returns the devices matching the detected mount paths, or the original list if none match.
     *
     * @param origin The original device list
     * @return Filtered list
     */
    public static List<DeviceProperties> filterList(final List<DeviceProperties> origin) {
        // Matching devices keep their original order. If none match, the very list passed in is
        // returned rather than an empty one.
        final MountPaths detected = MountPaths.detect();
        final ArrayList<DeviceProperties> goodDevices = Lists.newArrayList();

        for (final DeviceProperties device : origin) {
            if (detected.matches(device)) {
                goodDevices.add(device);
            }
        }

        if (goodDevices.size() != 0) {
            return goodDevices;
        } else {
            return origin;
        }
    }

}
