/*
 * The navigation action from GalleryPreviewOcrFragment to the text of a page, in the form the Safe
 * Args plugin generates; written by hand, as no plugin runs in this build.
 */
package signature.fragments.batchMode.ocr;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import org.renvavel.docscanner.R;

public class GalleryPreviewOcrFragmentDirections {
  private GalleryPreviewOcrFragmentDirections() {
  }

  @NonNull
  public static ActionToOcrPreview actionToOcrPreview(@NonNull String rootDirectory, @NonNull String index) {
    return new ActionToOcrPreview(rootDirectory, index);
  }

  public static class ActionToOcrPreview implements NavDirections {
    private final String rootDirectory;
    private final String index;

    private ActionToOcrPreview(@NonNull String rootDirectory, @NonNull String index) {
      if (rootDirectory == null || index == null) {
        throw new IllegalArgumentException("Arguments \"root_directory\" and \"index\" are marked as non-null but were passed a null value.");
      }
      this.rootDirectory = rootDirectory;
      this.index = index;
    }

    @Override
    public int getActionId() {
      return R.id.action_to_ocr_preview;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putString("root_directory", rootDirectory);
      __result.putString("index", index);
      return __result;
    }
  }
}
