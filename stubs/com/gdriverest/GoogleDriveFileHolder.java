/*
 * A file or folder on 'Drive' as DriveServiceHelper lists it: its id, name and MIME type, and how
 * often its name was met (the sync counts duplicates with it).
 */
package com.gdriverest;

public class GoogleDriveFileHolder {
    private String id;
    private String name;
    private String mimeType;
    private int occuranceCount;

    public GoogleDriveFileHolder(String id, String name, String mimeType) {
        this.id = id;
        this.name = name;
        this.mimeType = mimeType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getOccuranceCount() {
        return occuranceCount;
    }

    public void setOccuranceCount(int occuranceCount) {
        this.occuranceCount = occuranceCount;
    }
}
