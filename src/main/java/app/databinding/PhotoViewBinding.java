/*
 * Binds the photo_view layout, whose only view is a PhotoView root, exposed both through getRoot()
 * and the photoView field.
 */
package app.databinding;

import com.allator.probuild.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.chrisbanes.photoview.PhotoView;

public final class PhotoViewBinding {
  @NonNull
  private final PhotoView rootView;

  @NonNull
  public final PhotoView photoView;

  private PhotoViewBinding(@NonNull PhotoView rootView, @NonNull PhotoView photoView) {
    this.rootView = rootView;
    this.photoView = photoView;
  }

  @NonNull
  public PhotoView getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.photo_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoViewBinding bind(@NonNull View rootView) {
    // bind has no child lookups, so an explicit null check is its only validation. A null root
    // throws NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a PhotoView throws ClassCastException; photoView and rootView then hold
    // the same object.
    PhotoView photoView = (PhotoView) rootView;

    return new PhotoViewBinding((PhotoView) rootView, photoView);
  }
}
