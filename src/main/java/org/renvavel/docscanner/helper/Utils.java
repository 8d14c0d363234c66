/*
 * Helpers of the documents screens. displayDirectoryContents fills MainActivity.directoryList from
 * the document folders under filesDir/PdfConverter: one key per folder, holding the paths of its
 * pages. DescOrder sorts those keys from Z to A. splitDateTime and getMonth cut the parts the
 * splash shows out of a Date.toString() text, and isNetworkConnected tells whether the device is
 * online, offering the network settings when it is not.
 */
package org.renvavel.docscanner.helper;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;

public class Utils {

    private static final Pattern PAGE_NUMBER = Pattern.compile("IMG_(\\d{1,18})_");

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /** The page's number, which its name carries after "IMG_" (IMG_n_...); other names come last. */
    private static long pageNumber(File file) {
        Matcher number = PAGE_NUMBER.matcher(file.getName());
        return number.lookingAt() ? Long.parseLong(number.group(1)) : Long.MAX_VALUE;
    }

    /**
     * Called with the root folder and false: every folder in it but the signatures' becomes a key
     * of MainActivity.directoryList, and is then read with true, which adds the path of each of its
     * files, in page number order (then name order), to that key's list. Files lying in the root
     * itself are skipped.
     */
    public void displayDirectoryContents(File dir, boolean isSubDirectory) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(Utils::pageNumber).thenComparing(File::getName));
        for (File file : files) {
            if (file.isDirectory()) {
                if (!isSubDirectory && !file.getName().equals("Signatures")) {
                    MainActivity.directoryList.put(file.getName(), new ArrayList<>());
                    displayDirectoryContents(file, true);
                }
            } else if (isSubDirectory) {
                MainActivity.directoryList.get(dir.getName()).add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Folder names from Z to A, the order chosen when MainActivity.folderSortOrder is 1.
     */
    public static class DescOrder implements Comparator<String> {
        @Override
        public int compare(String first, String second) {
            return second.compareTo(first);
        }
    }

    /**
     * "Fri Dec 18 11:09:28 UTC 2026" gives "Fri 18": the week day and the day of the month.
     */
    public static String splitDateTime(String dateToString) {
        String[] parts = dateToString.split(" ");
        return parts[0] + " " + parts[2];
    }

    /**
     * "Fri Dec 18 11:09:28 UTC 2026" gives "Dec".
     */
    public static String getMonth(String dateToString) {
        return dateToString.split(" ")[1];
    }

    /**
     * True when the device has a connected network. When it has none and showDialog is true, an
     * alert in the given style says so and offers the device's network settings.
     */
    public static boolean isNetworkConnected(Context context, boolean showDialog, int style) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        if (showDialog) {
            new AlertDialog.Builder(context, style)
                    .setTitle(R.string.no_internet_title)
                    .setMessage(R.string.no_internet_message)
                    .setPositiveButton(R.string.network_settings, (dialog, which) ->
                            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        return false;
    }
}
