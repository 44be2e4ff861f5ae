/*
 * Binds the crop layout, whose root is a FrameLayout, to typed fields for an included toolbar, a
 * CropImageView and a ProgressBarLayout. inflate creates the views and bind checks them in order,
 * throwing for the first one that is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.canhub.cropper.CropImageView;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public final class CropBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Wraps the view with id included_toolbar in a DoubleAppBarBinding, whose bind runs its own
   * checks first.
   */
  @NonNull
  public final DoubleAppBarBinding includedLayout;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final CropImageView cropImage;

  @NonNull
  public final ProgressBarLayout progressBar;

  private CropBinding(@NonNull FrameLayout rootView, @NonNull DoubleAppBarBinding includedLayout,
      @NonNull FrameLayout frameContainer, @NonNull CropImageView cropImage,
      @NonNull ProgressBarLayout progressBar) {
    this.rootView = rootView;
    this.includedLayout = includedLayout;
    this.frameContainer = frameContainer;
    this.cropImage = cropImage;
    this.progressBar = progressBar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CropBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only shapes layout params here; attaching happens through addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CropBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.included_toolbar;
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      if (includedLayout == null) {
        break missingId;
      }
      DoubleAppBarBinding binding_includedLayout = DoubleAppBarBinding.bind(includedLayout);

      // frameContainer is the root itself, not a child, so getRoot() and frameContainer return the
      // same FrameLayout.
      FrameLayout frameContainer = (FrameLayout) rootView;

      id = R.id.crop_image;
      CropImageView cropImage = ViewBindings.findChildViewById(rootView, id);
      if (cropImage == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBarLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new CropBinding((FrameLayout) rootView, binding_includedLayout, frameContainer,
          cropImage, progressBar);
    }
    // Reports the first id in the order included_toolbar, crop_image, progress_bar that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
