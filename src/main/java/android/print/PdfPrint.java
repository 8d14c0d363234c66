/*
 * Prints a PrintDocumentAdapter (a WebView's, or PdfUtils.PdfDocumentAdapter) straight into a PDF
 * file, without the system print dialog: it lays the document out with the given attributes,
 * writes all its pages to dir/fileName and reports the file's path, or the failure, to the
 * callback. It sits in android.print because the adapters' layout and write callbacks can only be
 * made from this package.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;

public class PdfPrint {

    public interface CallbackPrint {
        void onSuccess(String path);

        void onFailure(Exception e);
    }

    private final PrintAttributes printAttributes;

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    public void print(final PrintDocumentAdapter printAdapter, final File path, final String fileName, final CallbackPrint callback) {
        printAdapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final File output = new File(path, fileName);
                final ParcelFileDescriptor descriptor;
                try {
                    path.mkdirs();
                    descriptor = ParcelFileDescriptor.open(output, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                close(descriptor);
                                callback.onSuccess(output.getAbsolutePath());
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(descriptor);
                                callback.onFailure(new Exception(String.valueOf(error)));
                            }

                            @Override
                            public void onWriteCancelled() {
                                close(descriptor);
                                callback.onFailure(new Exception("Cancelled"));
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                callback.onFailure(new Exception(String.valueOf(error)));
            }

            @Override
            public void onLayoutCancelled() {
                callback.onFailure(new Exception("Cancelled"));
            }
        }, null);
    }

    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
