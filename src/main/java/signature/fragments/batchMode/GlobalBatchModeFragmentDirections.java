/*
 * The navigation actions from GlobalBatchModeFragment, in the form the Safe Args plugin generates; written
 * by hand, as no plugin runs in this build.
 */
package signature.fragments.batchMode;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import org.renvavel.docscanner.R;

/**
 * Static factories for the navigation actions; the private constructor keeps the class from being
 * created.
 */
public class GlobalBatchModeFragmentDirections {
  private GlobalBatchModeFragmentDirections() {
  }

  @NonNull
  public static ActionCameraToGallery actionCameraToGallery(@NonNull String rootDirectory) {
    return new ActionCameraToGallery(rootDirectory);
  }

  @NonNull
  public static ActionCameraToPdfView actionCameraToPdfView(@NonNull String rootDirectory) {
    return new ActionCameraToPdfView(rootDirectory);
  }

  @NonNull
  public static ActionToGalleryOcr actionToGalleryOcr(@NonNull String rootDirectory) {
    return new ActionToGalleryOcr(rootDirectory);
  }

  @NonNull
  public static ActionCameraToOcr actionCameraToOcr(@NonNull String rootDirectory, @NonNull String index) {
    return new ActionCameraToOcr(rootDirectory, index);
  }

  @NonNull
  public static NavDirections actionCameraToPermissions() {
    return new ActionOnlyNavDirections(R.id.action_camera_to_permissions);
  }

  /**
   * Holds root_directory in a raw HashMap keyed by the same name the Bundle uses; the private
   * constructor is reached only through actionCameraToGallery.
   */
  public static class ActionCameraToGallery implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionCameraToGallery(@NonNull String rootDirectory) {
      // @NonNull is not enforced at run time, so a null from Java callers is refused here with an
      // IllegalArgumentException naming the argument.
      if (rootDirectory == null) {
        throw new IllegalArgumentException("Argument \"root_directory\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("root_directory", rootDirectory);
    }

    @Override
    public int getActionId() {
      return R.id.action_camera_to_gallery;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A fresh Bundle is built on each call. The key is always present, since the constructor is
      // the only writer and it either stores the key or throws.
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

  /**
   * Same shape as ActionCameraToGallery, differing only in the action id it returns.
   */
  public static class ActionCameraToPdfView implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionCameraToPdfView(@NonNull String rootDirectory) {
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

  /**
   * Same shape again, for the gallery OCR action id.
   */
  public static class ActionToGalleryOcr implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionToGalleryOcr(@NonNull String rootDirectory) {
      if (rootDirectory == null) {
        throw new IllegalArgumentException("Argument \"root_directory\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("root_directory", rootDirectory);
    }

    @Override
    public int getActionId() {
      return R.id.action_to_gallery_ocr;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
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

  /**
   * Carries two string arguments, root_directory and index.
   */
  public static class ActionCameraToOcr implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionCameraToOcr(@NonNull String rootDirectory, @NonNull String index) {
      if (rootDirectory == null) {
        throw new IllegalArgumentException("Argument \"root_directory\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("root_directory", rootDirectory);
      // root_directory is already stored when a null index throws, but the object is never
      // returned, so that partial map is not seen.
      if (index == null) {
        throw new IllegalArgumentException("Argument \"index\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("index", index);
    }

    @Override
    public int getActionId() {
      return R.id.action_camera_to_ocr;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Both strings go into the Bundle under their own keys, for example root_directory /pages
      // and index 2.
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
      return (String) arguments.get("root_directory");
    }

    @NonNull
    public String getIndex() {
      // index travels as a String, not a number.
      return (String) arguments.get("index");
    }
  }

}
