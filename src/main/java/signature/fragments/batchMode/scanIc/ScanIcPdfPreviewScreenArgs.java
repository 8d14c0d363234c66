/*
 * The navigation arguments of ScanIcPdfPreviewScreen, in the form the Safe Args plugin generates; written by
 * hand, as no plugin runs in this build.
 */
package signature.fragments.batchMode.scanIc;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Only fromBundle creates instances, and it stores root_directory or throws, so getRootDirectory
 * never returns null.
 */
public class ScanIcPdfPreviewScreenArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ScanIcPdfPreviewScreenArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ScanIcPdfPreviewScreenArgs fromBundle(@NonNull Bundle bundle) {
    ScanIcPdfPreviewScreenArgs __result = new ScanIcPdfPreviewScreenArgs();
    // Set before reading, so values that need this app's classes can be unpacked.
    bundle.setClassLoader(ScanIcPdfPreviewScreenArgs.class.getClassLoader());
    if (bundle.containsKey("root_directory")) {
      String rootDirectory;
      rootDirectory = bundle.getString("root_directory");
      // A key that maps to null, or to a value getString cannot return as a string, fails like a
      // missing key.
      if (rootDirectory == null) {
        throw new IllegalArgumentException("Argument \"root_directory\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("root_directory", rootDirectory);
    } else {
      throw new IllegalArgumentException("Required argument \"root_directory\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  public String getRootDirectory() {
    // The cast holds because only strings are ever stored under this key.
    return (String) arguments.get("root_directory");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    // Builds a fresh Bundle per call with root_directory, the only argument this screen takes;
    // fromBundle accepts it back.
    Bundle __result = new Bundle();
    if (arguments.containsKey("root_directory")) {
      __result.putString("root_directory", (String) arguments.get("root_directory"));
    }
    return __result;
  }

  @Override
  public String toString() {
    return "ScanIcPdfPreviewScreenArgs{"
        + "rootDirectory=" + getRootDirectory()
        + "}";
  }
}
