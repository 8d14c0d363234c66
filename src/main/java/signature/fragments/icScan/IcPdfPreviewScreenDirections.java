/*
 * The navigation actions from IcPdfPreviewScreen, in the form the Safe Args plugin generates; written
 * by hand, as no plugin runs in this build.
 */
package signature.fragments.icScan;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import org.renvavel.docscanner.R;

/**
 * Only a holder for the static factory; the private constructor keeps it from being created.
 */
public class IcPdfPreviewScreenDirections {
  private IcPdfPreviewScreenDirections() {
  }

  @NonNull
  public static ActionEachImageGalleryScanIc actionEachImageGalleryScanIc(@NonNull String rootDirectory, @NonNull String index) {
    return new ActionEachImageGalleryScanIc(rootDirectory, index);
  }

  public static class ActionEachImageGalleryScanIc implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionEachImageGalleryScanIc(@NonNull String rootDirectory, @NonNull String index) {
      // Java callers can pass null despite @NonNull, so each argument is checked before it is
      // stored and a null throws IllegalArgumentException.
      if (rootDirectory == null) {
        throw new IllegalArgumentException("Argument \"root_directory\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("root_directory", rootDirectory);
      if (index == null) {
        throw new IllegalArgumentException("Argument \"index\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("index", index);
    }

    @Override
    public int getActionId() {
      // Navigation resolves this resource id to the action's destination.
      return R.id.action_each_image_gallery_scan_ic;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built per call, so callers may change it freely. Both keys are always
      // present, since the constructor stores both or throws.
      Bundle __result = new Bundle();
      if (arguments.containsKey("root_directory")) {
        __result.putString("root_directory", (String) arguments.get("root_directory"));
      }
      if (arguments.containsKey("index")) {
        __result.putString("index", (String) arguments.get("index"));
      }
      return __result;
    }

    @NonNull
    public String getRootDirectory() {
      // The cast holds because the constructor stores only strings.
      return (String) arguments.get("root_directory");
    }

    @NonNull
    public String getIndex() {
      return (String) arguments.get("index");
    }
  }

}
