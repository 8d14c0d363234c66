/*
 * What a list of document folders (or of signatures) asks its screen to do with one item: open
 * it, create a new one, print, save to the phone, share, rename, move or delete it. The adapters
 * pass the item's position or name (a signature's path).
 */
package org.renvavel.docscanner.listener;

public interface DeleteFolderListener {

    void createFolder();

    void openFolder(int adapterPosition);

    void printPdf(String getIdPositionAndTAG);

    void savePdfToPhone(String getIdPositionAndTAG);

    void shareFolder(String getIdPositionAndTAG);

    void deleteFolder(String getIdPositionAndTAG);

    void renameFolder(String getIdPositionAndTAG);

    void moveFolder(String getIdPositionAndTAG);
}
