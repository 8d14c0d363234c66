/*
 * The navigation actions from ScanIDdocument, in the form the Safe Args plugin generates; written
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
 * Holds only static factories, one per action leaving ScanIDdocument; the private constructor
 * keeps the class from being instantiated.
 */
public class ScanIDdocumentDirections {
  private ScanIDdocumentDirections() {
  }

  @NonNull
  public static ActionCameraToPdfView actionCameraToPdfView(@NonNull String rootDirectory) {
    return new ActionCameraToPdfView(rootDirectory);
  }

  @NonNull
  public static NavDirections actionCameraToPermissions() {
    // The permissions action carries no arguments, so a plain ActionOnlyNavDirections with its id
    // is enough and needs no class of its own.
    return new ActionOnlyNavDirections(R.id.action_camera_to_permissions);
  }

  public static class ActionCameraToPdfView implements NavDirections {
    /**
     * Arguments keyed by their navigation name; getArguments copies them into a Bundle under the
     * same key, so the receiving destination reads root_directory by that exact string.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionCameraToPdfView(@NonNull String rootDirectory) {
      // The check still runs despite @NonNull, because the annotation is not enforced at run time
      // and a Java caller can pass null.
      if (rootDirectory == null) {
        throw new IllegalArgumentException("Argument \"root_directory\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("root_directory", rootDirectory);
    }

    @Override
    public int getActionId() {
      return R.id.action_camera_to_pdf_view;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The only constructor always puts this key, so the returned Bundle always holds
      // root_directory as a String.
      if (arguments.containsKey("root_directory")) {
        __result.putString("root_directory", (String) arguments.get("root_directory"));
      }
      return __result;
    }

    @NonNull
    public String getRootDirectory() {
      return (String) arguments.get("root_directory");
    }
  }

}
