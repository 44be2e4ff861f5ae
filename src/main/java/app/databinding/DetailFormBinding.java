/*
 * Gives callers typed, final references to the views of the detail_form layout. inflate builds
 * that layout and passes its root to bind, which looks up each child by id in a fixed order and
 * throws a NullPointerException naming the first id it cannot find. Only when every lookup
 * succeeds does bind call the private constructor, so a binding never holds a missing view.
 * getRoot returns the CoordinatorLayout at the top of the tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

public final class DetailFormBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Wraps the view found under R.id.header, which is passed through IncludedHeaderBinding.bind
   * before any other lookup.
   */
  @NonNull
  public final IncludedHeaderBinding header;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Same object as rootView: bind takes both from one cast of the root instead of a lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final TextView thirdLabel;

  /**
   * Field names differ from layout ids here: actionButton comes from R.id.detailActionButton,
   * progressLayout from R.id.detailActionProgress, primaryInput from R.id.detailInput and
   * primaryInputLayout from R.id.detailInputLayout.
   */
  @NonNull
  public final Button actionButton;

  @NonNull
  public final ProgressBarLayout progressLayout;

  @NonNull
  public final TextInputEditText primaryInput;

  @NonNull
  public final TextInputValidatorLayout primaryInputLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final NestedScrollView scrollView;

  private DetailFormBinding(@NonNull final CoordinatorLayout rootView,
      @NonNull final IncludedHeaderBinding header, @NonNull final ConstraintLayout contentLayout,
      @NonNull final CoordinatorLayout coordinator, @NonNull final TextView firstLabel,
      @NonNull final TextView secondLabel, @NonNull final TextView thirdLabel,
      @NonNull final Button actionButton, @NonNull final ProgressBarLayout progressLayout,
      @NonNull final TextInputEditText primaryInput,
      @NonNull final TextInputValidatorLayout primaryInputLayout,
      @NonNull final ProgressBar progressBar, @NonNull final NestedScrollView scrollView) {
    this.rootView = rootView;
    this.header = header;
    this.contentLayout = contentLayout;
    this.coordinator = coordinator;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
    this.thirdLabel = thirdLabel;
    this.actionButton = actionButton;
    this.progressLayout = progressLayout;
    this.primaryInput = primaryInput;
    this.primaryInputLayout = primaryInputLayout;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailFormBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToRoot is passed as false so inflate returns the layout's own root, which bind needs,
    // rather than parent; a non-null parent still supplies layout params, and the view is added by
    // hand below.
    final View root = inflater.inflate(R.layout.detail_form, parent, false);
    // Requires a non-null parent when attachToParent is true, as addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches the children of rootView, not rootView itself, and when an id
   * repeats it returns the first match under the earliest child.
   */
  @NonNull
  public static DetailFormBinding bind(@NonNull final View rootView) {
    // Leaving the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.header;
      final View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      final IncludedHeaderBinding binding_header = IncludedHeaderBinding.bind(header);

      id = R.id.contentLayout;
      // The result is cast to the local's type, so a view found under this id but of another class
      // throws ClassCastException instead of the missing-view error.
      final ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // No lookup here, so id keeps R.id.contentLayout; a root that is not a CoordinatorLayout
      // fails with ClassCastException at this cast.
      final CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.firstLabel;
      final TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.secondLabel;
      final TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.thirdLabel;
      final TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }

      id = R.id.detailActionButton;
      final Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.detailActionProgress;
      final ProgressBarLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.detailInput;
      final TextInputEditText primaryInput = ViewBindings.findChildViewById(rootView, id);
      if (primaryInput == null) {
        break missingId;
      }

      id = R.id.detailInputLayout;
      final TextInputValidatorLayout primaryInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (primaryInputLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      final ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollView;
      final NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new DetailFormBinding((CoordinatorLayout) rootView, binding_header, contentLayout,
          coordinator, firstLabel, secondLabel, thirdLabel, actionButton, progressLayout,
          primaryInput, primaryInputLayout, progressBar, scrollView);
    }
    // Example: if firstLabel is absent, the break leaves id at R.id.firstLabel, getResourceName
    // turns it into a package:type/entry string ending in id/firstLabel, and the thrown message is
    // the fixed prefix followed by that string.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
