/*
 * Hands a PDF file that is already made to the print system: the layout names the file as one
 * document of unknown page count, and the write copies the file's bytes to the printer's output.
 */
package android.print.PdfUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfDocumentAdapter extends PrintDocumentAdapter {

    /**
     * Only the file is kept, and each layout and write reads it again. If the file is missing when
     * onWrite runs, opening it throws and the write ends in onWriteFailed.
     */
    private final File pdfFile;

    public PdfDocumentAdapter(Context context, File pdfFile) {
        this.pdfFile = pdfFile;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        // A signal that is already cancelled ends the layout before any document info is built. A
        // null signal, as PdfPrint passes, counts as not cancelled.
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(pdfFile.getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // changed is true when the attributes differ from the previous ones. On a first layout
        // oldAttributes is null, and equals(null) is false for a non-null object, so changed comes
        // out true.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        // Both streams close when the try block ends, which is after the callback has already been
        // called.
        try (InputStream in = new FileInputStream(pdfFile);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[16384];
            int read;
            // read returns -1 only at end of file, so the loop copies the whole file in 16 KB
            // chunks. The requested pages are not used, and completion always reports ALL_PAGES.
            while ((read = in.read(buffer)) >= 0) {
                // Cancellation is checked once per chunk, after reading it and before writing it.
                // A cancelled write can therefore leave a partial copy in the destination.
                if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                out.write(buffer, 0, read);
            }
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
            // Any failure, such as a missing file or an I/O error, reaches the callback only as
            // its message, which may be null.
            callback.onWriteFailed(e.getMessage());
        }
    }
}
