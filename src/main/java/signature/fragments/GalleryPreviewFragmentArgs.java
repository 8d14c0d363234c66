/*
 * Holds the only navigation argument of GalleryPreviewFragment, the required non-null string
 * root_directory, in a map keyed by its bundle key. fromBundle reads and checks it, toBundle
 * writes it back, and Builder creates an instance or copies an existing one. equals and hashCode
 * compare only that value.
 */
package signature.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class GalleryPreviewFragmentArgs implements NavArgs {
  /**
   * Raw map keyed by the bundle key, so the bundle methods, the getters and the builder all use
   * the same string.
   */
  private final HashMap arguments = new HashMap();

  private GalleryPreviewFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private GalleryPreviewFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static GalleryPreviewFragmentArgs fromBundle(@NonNull Bundle bundle) {
    GalleryPreviewFragmentArgs __result = new GalleryPreviewFragmentArgs();
    // Sets the class loader before the bundle is read, so it can unparcel its contents with this
    // app's classes.
    bundle.setClassLoader(GalleryPreviewFragmentArgs.class.getClassLoader());
    // A missing key and a key with a null value both throw IllegalArgumentException, because the
    // argument has no default.
    if (bundle.containsKey("root_directory")) {
      String rootDirectory;
      rootDirectory = bundle.getString("root_directory");
      if (rootDirectory == null) {
        throw new IllegalArgumentException("Argument \"root_directory\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("root_directory", rootDirectory);
    } else {
      throw new IllegalArgumentException("Required argument \"root_directory\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getRootDirectory() {
    return (String) arguments.get("root_directory");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Writes the value under the same key, so fromBundle(toBundle()) gives an equal instance.
    if (arguments.containsKey("root_directory")) {
      String rootDirectory = (String) arguments.get("root_directory");
      __result.putString("root_directory", rootDirectory);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    GalleryPreviewFragmentArgs that = (GalleryPreviewFragmentArgs) object;
    // Two instances are equal when both have the key or both lack it, and their values are equal
    // or both null.
    if (arguments.containsKey("root_directory") != that.arguments.containsKey("root_directory")) {
      return false;
    }
    if (getRootDirectory() != null ? !getRootDirectory().equals(that.getRootDirectory()) : that.getRootDirectory() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Hashes the same value that equals compares, using 0 for null, so equal instances get equal
    // hashes.
    result = 31 * result + (getRootDirectory() != null ? getRootDirectory().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "GalleryPreviewFragmentArgs{"
        + "rootDirectory=" + getRootDirectory()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(GalleryPreviewFragmentArgs original) {
      // Copies the map, so changes made through the builder leave the original unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String rootDirectory) {
      if (rootDirectory == null) {
        throw new IllegalArgumentException("Argument \"root_directory\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("root_directory", rootDirectory);
    }

    @NonNull
    public GalleryPreviewFragmentArgs build() {
      // The constructor copies the builder's map, so later setRootDirectory calls don't change
      // instances already built.
      GalleryPreviewFragmentArgs result = new GalleryPreviewFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setRootDirectory(@NonNull String rootDirectory) {
      if (rootDirectory == null) {
        throw new IllegalArgumentException("Argument \"root_directory\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("root_directory", rootDirectory);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getRootDirectory() {
      return (String) arguments.get("root_directory");
    }
  }
}
