/*
 * What the page lists of an open document ask its screen (DocumentsListActivity.toolbarCallback)
 * to do with one page, given the page's path: add pages, open, crop, rotate, compress, delete,
 * save, share or print it, or open it in the signature, edit, erase, annotate, text recognition
 * and move screens; and, once rows were dragged, to rename the pages in their new order.
 */
package org.renvavel.docscanner.listener;

import java.util.ArrayList;

public interface ToolbarCallback {

    void createFile();

    void toolbarSignatureClicked(String imagePath);

    void toolbarEditClicked(String imagePath);

    void toolbarDeleteClicked(String imagePath);

    void toolbarRotate(String imagePath);

    void toolbarCompressImage(String imagePath);

    void toolbarEraseImage(String imagePath);

    void toolbarPrintImage(String imagePath);

    void toolbarOcrClicked(String imagePath);

    void toolbarCropClicked(String imagePath, int position, String fileSize);

    void toolbarAnnotateImageClicked(String imagePath);

    void toolbarMoveImage(String imagePath);

    void toolbarShareClicked(ArrayList<String> imagesList, String imagePath);

    void openDirChooserIntent(String imagePath);

    void toolbarUpdateListImagesName(ArrayList<String> imagesList);

    void toolbarOpenPreiviewPage(String imagePath, int position);
}
