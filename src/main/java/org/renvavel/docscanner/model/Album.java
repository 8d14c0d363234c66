/*
 * One document folder as the documents list shows it: its name, its number of pages, the path of
 * its first page (empty when it has none) for the thumbnail, and whether its PDF is in step with
 * the copy on Google Drive.
 */
package org.renvavel.docscanner.model;

public class Album {

    private String name;
    private int numOfSongs;
    private String thumbnail;
    private boolean inSyncWithGDrive;

    public Album(String name, int numOfSongs, String thumbnail) {
        this.name = name;
        this.numOfSongs = numOfSongs;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public int getNumOfSongs() {
        return numOfSongs;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isInSyncWithGDrive() {
        return inSyncWithGDrive;
    }

    public void setInSyncWithGDrive(boolean inSyncWithGDrive) {
        this.inSyncWithGDrive = inSyncWithGDrive;
    }
}
