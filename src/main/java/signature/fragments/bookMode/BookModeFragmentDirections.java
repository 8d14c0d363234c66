/*
 * The navigation actions from BookModeFragment, in the form the Safe Args plugin generates; written
 * by hand, as no plugin runs in this build.
 */
package signature.fragments.bookMode;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import org.renvavel.docscanner.R;

public class BookModeFragmentDirections {
  private BookModeFragmentDirections() {
  }

  /**
   * Takes the folder path the destination should open, which is sent as root_directory.
   */
  @NonNull
  public static ActionCameraToGallery actionCameraToGallery(@NonNull String rootDirectory) {
    return new ActionCameraToGallery(rootDirectory);
  }

  @NonNull
  public static NavDirections actionCameraToPermissions() {
    return new ActionOnlyNavDirections(R.id.action_camera_to_permissions);
  }

  public static class ActionCameraToGallery implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionCameraToGallery(@NonNull String rootDirectory) {
      // Checked at run time because Java callers are not bound by @NonNull; a null path throws
      // IllegalArgumentException.
      if (rootDirectory == null) {
        throw new IllegalArgumentException("Argument \"root_directory\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("root_directory", rootDirectory);
    }

    @Override
    public int getActionId() {
      // Navigation uses this resource id to find the action's destination.
      return R.id.action_camera_to_gallery;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Builds a fresh Bundle each call. root_directory is always present, because the constructor
      // is the only writer of the map and it stores the key or throws.
      Bundle __result = new Bundle();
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
