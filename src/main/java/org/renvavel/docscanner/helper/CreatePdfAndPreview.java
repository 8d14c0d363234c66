/*
 * Builds PDFs from lists of scanned image paths with iText and then hands them to other apps. Each
 * builder picks the page size from MainActivity.pdfFormat and writes one page per image. It may
 * also encrypt the output or attach HeaderFooterPageEvent to stamp footer text and page numbers.
 * createPdf writes a single file and then either passes it to previewPdf, which views, shares,
 * emails or prints it according to the from code, or records its path in savePdfToPhoneFilePath.
 * createMultiplePdf writes one file per selected entry of MainActivity.directoryList and shares
 * them together, while the two Gdrive methods write plain files without encryption or footers and
 * launch nothing.
 */
package org.renvavel.docscanner.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.print.PdfUtils.PdfDocumentAdapter;
import android.print.PdfUtils.PrintJobMonitorService;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.scanlibrary.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;

/**
 * Holds the context, used for resources, services and FileProvider URIs, and the activity, used to
 * launch intents and read preferences; one instance can build several PDFs in turn.
 */
public class CreatePdfAndPreview {
    /**
     * Print service obtained once in the constructor and used only by print().
     */
    private PrintManager mgr=null;
    Context context;
    Activity activity;
    /**
     * Absolute path of the last file that createPdf wrote with savePdf false; being static, it is
     * shared by every instance and overwritten by each such call.
     */
    public static String savePdfToPhoneFilePath;
    public CreatePdfAndPreview(Context context,  Activity activity) {
        this.context =context;
        this.activity=activity;
        mgr=(PrintManager)context.getSystemService(Context.PRINT_SERVICE);
    }

    /**
     * Stores a fixed PDF password and a footer line built from the app name in the settingPref
     * preferences; apply() writes them asynchronously, and this method does not touch the values
     * already held in MainActivity.
     */
    public void resetPasswordAndFotter(){
        SharedPreferences settings = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("pdfPassword","123456");
        String str="Created By: "+context.getResources().getString(R.string.app_name)+" (A-One Scanner)";
        editor.putString("pdfFooterText", str);
        editor.apply();
    }

    /**
     * Writes one PDF per key in multiSelectPdfList, taking that key's image paths from
     * MainActivity.directoryList and naming the file key.pdf under location. Any exception outside
     * the per-image try ends the whole loop, so later keys are not written; a key missing from the
     * map fails at toArray in this way.
     */
    public void createGdriveMultiplePdf(String  location,ArrayList<String> multiSelectPdfList,String  pdfName){
        try {
            File pdfFile = null;
            ArrayList<Uri> pdfUris = new ArrayList<>();
            Uri pdfUri;
            FileOutputStream fileOutputStream = null;
            Document document = null;
            Rectangle rect =PageSize.A4;
            for (String selPdf:multiSelectPdfList) {
                ArrayList<String> imagesArray = new ArrayList<>();
                imagesArray = MainActivity.directoryList.get(selPdf);
                File mediaStorageDir = new File(location + "");
                // mkdir creates only the last path element, so the parent of location must already
                // exist.
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                    Log.i("", "Created a new directory for PDF");
                }
                String[] imagesArrays = imagesArray.toArray(new String[imagesArray.size()]);
                for (String s : imagesArrays) {
                    System.out.println(s);
                }
                String timestamp = selPdf;
                // The key becomes the file name, and FileOutputStream overwrites any existing file
                // of that name.
                pdfFile = new File(mediaStorageDir.getAbsolutePath(), timestamp + ".pdf");
                fileOutputStream = new FileOutputStream(pdfFile);
                // pdfFormat 0 to 6 selects A3, A4, A5, Legal, Executive, Postcard or Letter with
                // zero margins; rect is set to the same size so the centering math below matches
                // the page.
                if (MainActivity.pdfFormat == 0) {
                    document = new Document(PageSize.A3, 0, 0, 0, 0);
                    rect = PageSize.A3;
                } else if (MainActivity.pdfFormat == 1) {
                    document = new Document(PageSize.A4, 0, 0, 0, 0);
                    rect = PageSize.A4;
                } else if (MainActivity.pdfFormat == 2) {
                    document = new Document(PageSize.A5, 0, 0, 0, 0);
                    rect = PageSize.A5;
                } else if (MainActivity.pdfFormat == 3) {
                    document = new Document(PageSize.LEGAL, 0, 0, 0, 0);
                    rect = PageSize.LEGAL;
                } else if (MainActivity.pdfFormat == 4) {
                    document = new Document(PageSize.EXECUTIVE, 0, 0, 0, 0);
                    rect = PageSize.EXECUTIVE;
                } else if (MainActivity.pdfFormat == 5) {
                    document = new Document(PageSize.POSTCARD, 0, 0, 0, 0);
                    rect = PageSize.POSTCARD;
                } else if (MainActivity.pdfFormat == 6) {
                    document = new Document(PageSize.LETTER, 0, 0, 0, 0);
                    rect = PageSize.LETTER;
                }

                // Binding a writer to the document must come before open(), or nothing is written
                // to fileOutputStream.
                PdfWriter.getInstance(document, fileOutputStream);
                document.open();
                if (imagesArrays.length > 0) {
                    for (String imagePath : imagesArrays) {
                        Image image = null;
                        // Each image has its own try, so an unreadable image is skipped and the
                        // rest of this PDF is still written.
                        try {
                            image = Image.getInstance(imagePath);
                            // scaleToFit keeps the aspect ratio: a 1000 x 1000 image on A4 (595 x
                            // 842 points) becomes 595 x 595 and is placed at x = (595 - 595) / 2 =
                            // 0, y = (842 - 595) / 2 = 123.5, centering it on the page.
                            image.scaleToFit(rect.getWidth(), rect.getHeight());
                            image.setAbsolutePosition((rect.getWidth() - image.getScaledWidth()) / 2,
                                    (rect.getHeight() - image.getScaledHeight()) / 2);
                            // iText ignores newPage on a page that is still empty, so the first
                            // image stays on page one and each later image starts a new page.
                            document.newPage();
                            document.add(image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Closing the document finishes the PDF and closes fileOutputStream with it.
                    document.close();
                } else {
                    // With no images the document is never opened for content, so the stream is
                    // closed by hand and the empty file is removed.
                    fileOutputStream.close();
                    pdfFile.delete();
                }
                // Converts the file to a content URI under the FileProvider authority from
                // resources, so it can be granted to other apps.
                pdfUri = FileProvider.getUriForFile(context, context.getString(R.string.content_provide_path), pdfFile);
                pdfUris.add(pdfUri);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Writes imagesArray as one page-per-image PDF named pdfName.pdf under location, with images
     * centered and no margins. Unlike the multi-file variant, a single bad image aborts the file,
     * and every exception is printed and then rethrown to the caller.
     */
    public void createGDriveUploadPdf(String location, ArrayList<String> imagesArray, String pdfName) throws IOException, DocumentException {
        try {
            File pdfFile = null;
            FileOutputStream fileOutputStream = null;
            File mediaStorageDir = new File(location);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir();
                Log.i("", "Created a new directory for PDF");
            }
            String[] imagesArrays = imagesArray.toArray(new String[imagesArray.size()]);
            for (String s : imagesArrays) {
                System.out.println(s);
            }
            pdfFile = new File(mediaStorageDir.getAbsolutePath(), pdfName + ".pdf");

            fileOutputStream = new FileOutputStream(pdfFile);
            Document document = null;
            Rectangle rect = PageSize.A4;
            if (MainActivity.pdfFormat == 0) {
                document = new Document(PageSize.A3, 0, 0, 0, 0);
                rect = PageSize.A3;
            } else if (MainActivity.pdfFormat == 1) {
                document = new Document(PageSize.A4, 0, 0, 0, 0);
                rect = PageSize.A4;
            } else if (MainActivity.pdfFormat == 2) {
                document = new Document(PageSize.A5, 0, 0, 0, 0);
                rect = PageSize.A5;
            } else if (MainActivity.pdfFormat == 3) {
                document = new Document(PageSize.LEGAL, 0, 0, 0, 0);
                rect = PageSize.LEGAL;
            } else if (MainActivity.pdfFormat == 4) {
                document = new Document(PageSize.EXECUTIVE, 0, 0, 0, 0);
                rect = PageSize.EXECUTIVE;
            } else if (MainActivity.pdfFormat == 5) {
                document = new Document(PageSize.POSTCARD, 0, 0, 0, 0);
                rect = PageSize.POSTCARD;
            } else if (MainActivity.pdfFormat == 6) {
                document = new Document(PageSize.LETTER, 0, 0, 0, 0);
                rect = PageSize.LETTER;
            }

            PdfWriter.getInstance(document, fileOutputStream);
            document.open();

            for (String imagePath : imagesArrays) {
                Image image = Image.getInstance(imagePath);
                image.scaleToFit(rect.getWidth(), rect.getHeight());
                image.setAbsolutePosition((rect.getWidth() - image.getScaledWidth()) / 2,
                        (rect.getHeight() - image.getScaledHeight()) / 2);
                document.newPage();
                document.add(image);
            }
            document.close();

        }
            catch (Exception e) {
            e.printStackTrace();
            // The same exception is rethrown; the declared IOException and DocumentException
            // suffice because e is effectively final and the try block throws only those checked
            // types.
            throw e;
        }
    }

    /**
     * Writes one PDF per selected key of MainActivity.directoryList into location, each named
     * after its key, and, unless from is 5, then shares them all in one ACTION_SEND_MULTIPLE
     * intent. With from 5 the files are neither encrypted nor shared. Errors are printed and end
     * the loop.
     */
    public void createMultiplePdf(String location,int from, ArrayList<String> multiSelectPdfList, String  pdfName){
        File pdfFile = null;
        ArrayList<Uri> pdfUris = new ArrayList<>();
        Uri pdfUri;
        FileOutputStream fileOutputStream = null;
        Document document = null;
        Rectangle rect =PageSize.A4;
        float width = PageSize.A4.getWidth();
        float height = PageSize.A4.getHeight();
        try {
            String userPass = "";
            for (String selPdf : multiSelectPdfList) {
                ArrayList<String> imagesArray = new ArrayList<>();
                imagesArray = MainActivity.directoryList.get(selPdf);
                // The fixed password is used, and the stored settings reset, only when ads are on
                // and MainActivity.packageName differs from this app's package; otherwise the
                // user's MainActivity.password applies. The choice is made again for each key.
                if (Constants.SHOW_ADS && !MainActivity.packageName.equals(context.getPackageName())){
                    userPass="123456";
                    resetPasswordAndFotter();
                } else{
                    userPass= MainActivity.password;
                }
                File mediaStorageDir = new File(location + "");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                    Log.i("", "Created a new directory for PDF");
                }
                String[] imagesArrays = imagesArray.toArray(new String[imagesArray.size()]);
                for (String s : imagesArrays) {
                    System.out.println(s);
                }
                String timestamp = selPdf;
                pdfFile = new File(mediaStorageDir.getAbsolutePath(), timestamp + ".pdf");
                fileOutputStream = new FileOutputStream(pdfFile);
                // The one-argument Document constructor is used here, so pages start with iText's
                // default margins until setMargins below takes effect.
                if (MainActivity.pdfFormat == 0) {
                    document = new Document(PageSize.A3);
                    rect = PageSize.A3;
                } else if (MainActivity.pdfFormat == 1) {
                    document = new Document(PageSize.A4);
                    rect = PageSize.A4;
                } else if (MainActivity.pdfFormat == 2) {
                    document = new Document(PageSize.A5);
                    rect = PageSize.A5;
                } else if (MainActivity.pdfFormat == 3) {
                    document = new Document(PageSize.LEGAL);
                    rect = PageSize.LEGAL;
                } else if (MainActivity.pdfFormat == 4) {
                    document = new Document(PageSize.EXECUTIVE);
                    rect = PageSize.EXECUTIVE;
                } else if (MainActivity.pdfFormat == 5) {
                    document = new Document(PageSize.POSTCARD);
                    rect = PageSize.POSTCARD;
                } else if (MainActivity.pdfFormat == 6) {
                    document = new Document(PageSize.LETTER);
                    rect = PageSize.LETTER;
                } else {
                    document = null;
                }

                PdfWriter writer = PdfWriter.getInstance(document, fileOutputStream);

                // Encryption must be set before document.open(); only printing is permitted, and
                // with a null owner password iText generates one itself.
                if (from != 5 && MainActivity.pdfEncryption) {
                    writer.setEncryption(userPass.getBytes(), null, PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
                }

                // If the footer event cannot be attached, the failure is printed and the PDF is
                // still written without footers.
                try {
                    writer.setPageEvent(new HeaderFooterPageEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                document.open();

                // New margins of 0 left, 0 right, 10 top and 20 bottom apply from the next page
                // on, and the scale calculation below reads them back.
                document.setMargins(0, 0, 10, 20);
                for (String imagePath : imagesArrays) {
                    Image image = Image.getInstance(imagePath);
                    // Images are added in the page flow rather than at an absolute position, so
                    // they sit inside the margins; on A4 the fit box is 595 - 0 - 0 = 595 wide by
                    // 842 - 10 - 20 = 812 high, which leaves the bottom strip for the footer text.
                    image.scaleToFit(rect.getWidth() - document.leftMargin() - document.rightMargin(), rect.getHeight() - document.topMargin() - document.bottomMargin());
                    document.newPage();
                    document.add(image);
                }
                document.close();
                // Each finished file's content URI is collected for the shared intent below.
                pdfUri = FileProvider.getUriForFile(context, context.getString(R.string.content_provide_path), pdfFile);
                pdfUris.add(pdfUri);
            }
            // With from 5 the files are only written; any other value sends all collected URIs to
            // an app that handles ACTION_SEND_MULTIPLE for PDFs.
            if (from != 5){
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // setFlags replaces the whole flag set, leaving read permission as the only flag,
                // which lets the receiving app open the content URIs.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("application/pdf");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pdfUris);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the stream of the last file is tracked here; earlier ones were closed by
            // document.close().
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes imagesArray as one PDF named pdfName.pdf under location, one centered image per page
     * with zero margins. With savePdf true it adds the footer event and then passes the file to
     * previewPdf along with from; with savePdf false it only stores the path in
     * savePdfToPhoneFilePath. On failure the partial file is deleted and the error is rethrown.
     */
    public void createPdf(String location,int from, ArrayList<String> imagesArray, String pdfName, boolean savePdf) throws IOException, DocumentException {
        File pdfFile = null;
        FileOutputStream fileOutputStream = null;
        try {
            String userPass = "";
            // With ads off the user's MainActivity.password is used; with ads on a fixed password
            // is used and the stored settings are overwritten by resetPasswordAndFotter.
            if (!Constants.SHOW_ADS){
                userPass = MainActivity.password;
            }
            else {
                userPass = "123456";
                resetPasswordAndFotter();
            }
            File mediaStorageDir = new File(location);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir();
                Log.i("", "Created a new directory for PDF");
            }
            String[] imagesArrays = imagesArray.toArray(new String[imagesArray.size()]);
            for (String s : imagesArrays) {
                System.out.println(s);
            }
            pdfFile = new File(mediaStorageDir.getAbsolutePath(), pdfName+ ".pdf");

            fileOutputStream = new FileOutputStream(pdfFile);
            Document document = null;
            Rectangle rect = PageSize.A4;
            if (MainActivity.pdfFormat == 0){
                document = new Document(PageSize.A3, 0, 0, 0, 0);
                rect = PageSize.A3;
            } else if (MainActivity.pdfFormat == 1){
                document = new Document(PageSize.A4, 0, 0, 0, 0);
                rect = PageSize.A4;
            }  else if (MainActivity.pdfFormat == 2){
                document = new Document(PageSize.A5, 0, 0, 0, 0);
                rect = PageSize.A5;
            }  else if (MainActivity.pdfFormat == 3){
                document = new Document(PageSize.LEGAL, 0, 0, 0, 0);
                rect = PageSize.LEGAL;
            }  else if (MainActivity.pdfFormat == 4){
                document = new Document(PageSize.EXECUTIVE, 0, 0, 0, 0);
                rect = PageSize.EXECUTIVE;
            }  else if (MainActivity.pdfFormat == 5){
                document = new Document(PageSize.POSTCARD, 0, 0, 0, 0);
                rect = PageSize.POSTCARD;
            }  else if (MainActivity.pdfFormat == 6){
                document = new Document(PageSize.LETTER, 0, 0, 0, 0);
                rect = PageSize.LETTER;
            }

            PdfWriter writer = PdfWriter.getInstance(document, fileOutputStream);

            // Set before open(), as iText requires; the chosen password takes effect only when
            // MainActivity.pdfEncryption is true.
            if (MainActivity.pdfEncryption) {
                writer.setEncryption(userPass.getBytes(), null,
                        PdfWriter.ALLOW_PRINTING,
                        PdfWriter.ENCRYPTION_AES_128);
            }

            // savePdf also decides whether footers are stamped, so files that are only recorded by
            // path carry no footer text or page numbers.
            if(savePdf){
                writer.setPageEvent(new HeaderFooterPageEvent());
            }
            document.open();
            for (String imagePath: imagesArrays) {
                Image image = Image.getInstance(imagePath);
                image.scaleToFit(rect.getWidth(), rect.getHeight());
                image.setAbsolutePosition((rect.getWidth() - image.getScaledWidth()) / 2,
                        (rect.getHeight() - image.getScaledHeight()) / 2);
                document.newPage();
                document.add(image);
            }
            document.close();

            // previewPdf runs only after close(), so the receiving app gets a complete file.
            if(savePdf){
                previewPdf(pdfFile, from);
            } else{
                savePdfToPhoneFilePath = pdfFile.getAbsolutePath();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A non-null stream means the file was created, so it is closed and deleted to leave
            // no partial PDF behind.
            if (fileOutputStream != null) {
                fileOutputStream.close();
                pdfFile.delete();
            }
            // Unchecked exceptions are wrapped, so callers see only the declared IOException or
            // DocumentException types.
            if (e instanceof RuntimeException) throw new IOException(e);
            throw e;
        }
    }

    /**
     * Starts PrintJobMonitorService before submitting the job, then returns the PrintJob created
     * by PrintManager.
     */
    private PrintJob print(String jobName, PrintDocumentAdapter documentAdapter, PrintAttributes attrs) {
        context.startService(new Intent(context, PrintJobMonitorService.class));
        return(mgr.print(jobName, documentAdapter, attrs));
    }

    /**
     * Dispatches on from: 7 emails the file when the network check passes, 4 prints it, 0 opens it
     * in a viewer and 1 shares it, while any other value does nothing. Each intent carries a
     * FileProvider content URI, and any exception, such as no activity for the intent, shows the
     * dialog below.
     */
    private void previewPdf(File imageFile, int from) {
        try {
            String authority = context.getString(R.string.content_provide_path);
            Uri uri =
                    FileProvider.getUriForFile(context, authority, imageFile);
            if (from == 7){
                // Utils.isNetworkConnected receives the activity, true and a dialog style; when it
                // returns false, a toast is shown instead of the email intent.
                if (Utils.isNetworkConnected(activity, true, R.style.AppCompatAlertDialogStyle)) {
                    String emailAddress = MainActivity.userEmail;
                    String subject = imageFile.getName();
                    // The mailto ACTION_SENDTO intent serves only as a selector, limiting the
                    // choice to email apps while sendIntent still carries the address, subject and
                    // attachment.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // setFlags drops the read flag added just above and resets it alone, then
                    // addFlags adds write, so the intent ends with both read and write grants.
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    sendIntent.setSelector(intent);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    if (Constants.SHOW_ADS){
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Created By - " + context.getResources().getString(R.string.app_name) + " \n" + context.getResources().getString(R.string.get_it_from_play_store));
                    }
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The activity is started only if some activity resolves the intent, so the
                    // case with no email app raises no exception.
                    if (sendIntent.resolveActivity(activity.getPackageManager()) != null)
                        activity.startActivity(sendIntent);

                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }else if (from == 4) {
                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                // PdfDocumentAdapter feeds imageFile to the print framework, and the print
                // attributes are left at the builder's defaults.
                PrintDocumentAdapter pda = new PdfDocumentAdapter(context, imageFile);
                print(imageFile.getName(), pda, builder.build());
            } else if (from == 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String subject = imageFile.getName();
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (Constants.SHOW_ADS){
                    intent.putExtra(Intent.EXTRA_TEXT, "Created By - " + context.getResources().getString(R.string.app_name) + " \n" + context.getResources().getString(R.string.get_it_from_play_store));
                }
                activity.startActivity(intent);
            } else if (from == 1) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_SUBJECT, imageFile.getName());
                intent.putExtra(Intent.EXTRA_TITLE, "Share PDF");
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                if (Constants.SHOW_ADS){
                    intent.putExtra(Intent.EXTRA_TEXT, "Created By - " + context.getResources().getString(R.string.app_name) + " \n" + context.getResources().getString(R.string.get_it_from_play_store));
                    }
                // This second putExtra replaces any EXTRA_TEXT set above whenever
                // MainActivity.packageName differs from this app's package.
                if(!MainActivity.packageName.equals(context.getPackageName())){
                    intent.putExtra(Intent.EXTRA_TEXT, "Photo Made By :"+ context.getResources().getString(R.string.app_name) + " \n" + context.getResources().getString(R.string.get_it_from_play_store));
                }   activity.startActivity(intent);
            } } catch (Exception e) {
            e.printStackTrace();
            // cancelable(false) blocks dismissal by back press or outside tap, so the dialog
            // closes only through its buttons; positive is labelled CANCEL and negative OK.
            new MaterialDialog.Builder(context)
                    .title("PDF App not Found")
                    .content("Your Phone doesn't have any in-built pdf opener app, Please download one from Google Play Store.")
                    .positiveText(R.string.CANCEL)
                    .negativeText(R.string.OK)
                    .cancelable(false)
                    .iconRes(R.drawable.ic_dialog_alert)
                    .positiveColorRes(R.color.ytl_theme_blue_color)
                    .onPositive((dialog, which) -> {
                    })
                    .onNegative((dialog, which) -> dialog.cancel()).show();
        }
    }

    /**
     * Page event that, at each page end, draws the header phrase right-aligned at the fixed point
     * (559, 806) on the under-content layer, so it sits beneath the page content; setHeader
     * supplies the phrase.
     */
    public class Header extends PdfPageEventHelper {
        protected Phrase header;
        public void setHeader(Phrase header) {
            this.header = header;
        }

        public void onEndPage(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(
                    writer.getDirectContentUnder(),
                    Element.ALIGN_RIGHT, header,
                    559, 806, 0);
        }}

    /**
     * Page event that writes every row of the given table (rows 0 to -1 means all) with its
     * top-left corner at (36, 64) at each page end.
     */
    public class FooterTable extends PdfPageEventHelper {
        protected PdfPTable footer;

        public FooterTable(PdfPTable footer) {
            this.footer = footer;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            footer.writeSelectedRows(0, -1, 36, 64, writer.getDirectContent());
        }}

    /**
     * Draws MainActivity.pdfFotter in 11-point Helvetica at each page end, starting at the middle
     * of the content area 5 points below the bottom margin; on A4 with 36-point margins, x = (559
     * - 36) / 2 + 36 = 297.5 and y = 36 - 5 = 31.
     */
    class MyFooter extends PdfPageEventHelper {

        Font ffont = new Font(Font.FontFamily.HELVETICA, 11, Font.NORMAL);

        public void onEndPage(PdfWriter writer, Document document) {
            Phrase footer = new Phrase(MainActivity.pdfFotter, ffont);

            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,
                    footer,
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 5, 0);

        }
    }

    /**
     * Page event used by createMultiplePdf and createPdf: at each page end it draws
     * MainActivity.pdfFotter in 10-point italic Times centered at x 490, and, when
     * MainActivity.showPdfPageNo is set, "Page n" centered at x 50, both 4 points above the page
     * bottom.
     */
    public class HeaderFooterPageEvent extends PdfPageEventHelper {
        public void onEndPage(PdfWriter writer, Document document) {
            try {

                Phrase phrase = new Phrase(MainActivity.pdfFotter, new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.ITALIC));
                Font ffont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);
                // getPageNumber is read inside onEndPage, so it gives the number of the page being
                // finished.
                int pageNumber = document.getPageNumber();
                Phrase footer = new Phrase("Page "+pageNumber, ffont);

                // Both static values are read at every page end, so changes made while a PDF is
                // being written affect its later pages.
                if (MainActivity.showPdfPageNo)
                    ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                            footer,
                            50, 4, 0);

                ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                        phrase, 490, 4, 0);

            } catch (Exception e){
                // Errors are printed and swallowed here, so a failing footer does not propagate
                // out of onEndPage.
                e.printStackTrace();
            }
        }
    }
}
