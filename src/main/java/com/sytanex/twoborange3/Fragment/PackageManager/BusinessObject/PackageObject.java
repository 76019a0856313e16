/*
 * Carries one catalogue package between the server's JSON, the local ORMLite table and Intent or
 * fragment arguments, so a single object form serves all three. Every field but checkfile comes
 * from the server and has only a getter. checkfile is the one value the app sets, through
 * setCheckfile, after looking at the downloaded files. Identity rests on id alone, used by both
 * equals and hashCode, so a fresh catalogue copy and a stored row of the same package compare
 * equal.
 */
package com.sytanex.twoborange3.Fragment.PackageManager.BusinessObject;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sytanex.twoborange3.EnumPkg.CheckFileResult;

import java.io.Serializable;

/**
 * One package of the server's catalogue. Gson fills it from the server's JSON, ORMLite keeps the
 * downloaded ones in PackageDatabase (key: id), and it travels in Intent extras and fragment
 * arguments as a Serializable.
 * <p>
 * JSON wire names (Gson uses the field names as they are):
 * <pre>
 * {
 *   "id": 12,                      // int, the row key
 *   "name": "...",
 *   "version": "1.2",              // shown as "v. 1.2"; null or "" shows "no version"
 *   "internalVersion": 3,          // int, sent back in POST /api/device/packages
 *   "description": "...",
 *   "author": "...",
 *   "dateUpdated": "2014-03-01",   // yyyy-MM-dd
 *   "download": 120,               // int, number of downloads
 *   "ratingNumber": 7,             // int, number of ratings
 *   "rating": 4,                   // int, average rating (stars)
 *   "commentNumber": 5,            // int, number of comments
 *   "category": "Rom",             // a CatChoice name: Rom, Tools, Miscellaneous or Kernel
 *   "fileSize": 1048576,           // long, bytes
 *   "imageLink": "http://...",     // screenshot URL, may be null or ""
 *   "website": "http://...",       // may be null
 *   "execution": true              // true: the package script runs as root
 * }
 * </pre>
 * "checkfile" is local only (state of the downloaded files) and is not sent by the server.
 */
@DatabaseTable
public class PackageObject implements Serializable {

    /**
     * Fixed, so instances put into Intent extras or saved state still read back after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id = true makes this the table's primary key, so each package has at most one row, found by
     * this id.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String version;
    @DatabaseField
    private int internalVersion;
    @DatabaseField
    private String description;
    @DatabaseField
    private String author;
    @DatabaseField
    private String dateUpdated;
    @DatabaseField
    private int download;
    @DatabaseField
    private int ratingNumber;
    @DatabaseField
    private int rating;
    @DatabaseField
    private int commentNumber;
    @DatabaseField(columnName = "category")
    private String category;
    @DatabaseField
    private long fileSize;
    @DatabaseField
    private String imageLink;
    @DatabaseField
    private String website;
    @DatabaseField
    private boolean execution;
    /**
     * Stored with the row but never sent by the server, so a freshly parsed object holds null here
     * until setCheckfile is called.
     */
    @DatabaseField
    private CheckFileResult checkfile;

    /**
     * For ORMLite and Gson.
     */
    public PackageObject() {
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public int getInternalVersion() {
        return internalVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public int getDownload() {
        return download;
    }

    public int getRatingNumber() {
        return ratingNumber;
    }

    public int getRating() {
        return rating;
    }

    public int getCommentNumber() {
        return commentNumber;
    }

    /**
     * The name of a CatChoice constant.
     */
    public String getCategory() {
        return category;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getWebsite() {
        return website;
    }

    public boolean getExecution() {
        return execution;
    }

    public CheckFileResult getCheckfile() {
        return checkfile;
    }

    public void setCheckfile(CheckFileResult checkfile) {
        this.checkfile = checkfile;
    }

    /**
     * Two objects are the same package when their ids match, whatever the other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PackageObject)) {
            return false;
        }
        // Example: a catalogue object and a stored row that both have id 12 are equal even when
        // their checkfile or rating differ.
        return id == ((PackageObject) o).id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode in step with equals: equal ids give equal hashes, so
        // sets and maps keyed by package behave consistently.
        return id;
    }
}
