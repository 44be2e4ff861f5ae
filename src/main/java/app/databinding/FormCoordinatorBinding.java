/*
 * Gives callers typed, final references to the views of the form_coordinator layout, a form with
 * two TextInputEditText fields, each paired with a TextInputValidatorLayout. inflate builds the
 * layout and hands its root to bind. bind resolves thirteen ids in a fixed order that differs from
 * the field order, and it stops at the first id not found with a NullPointerException naming it.
 * Only a complete set reaches the private constructor; getRoot and coordinator both return the
 * root CoordinatorLayout.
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

public final class FormCoordinatorBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Built by IncludedHeaderBinding.bind from the view under R.id.header, the first id bind checks.
   */
  @NonNull
  public final IncludedHeaderBinding header;

  /**
   * primaryInput and primaryInputLayout are resolved right after the header, ahead of
   * contentLayout, so a missing input is reported before a missing contentLayout.
   */
  @NonNull
  public final TextInputEditText primaryInput;

  @NonNull
  public final TextInputValidatorLayout primaryInputLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Same object as rootView, taken from one cast of the root rather than found by id.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final TextInputEditText secondaryInput;

  @NonNull
  public final TextInputValidatorLayout secondaryInputLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ProgressBarLayout progressLayout;

  /**
   * Parameter order matches the field order, not the lookup order in bind; swapping two same-typed
   * arguments, such as the two TextInputEditText views, would still compile and store the wrong
   * view silently.
   */
  private FormCoordinatorBinding(@NonNull final CoordinatorLayout rootView,
      @NonNull final IncludedHeaderBinding header,
      @NonNull final TextInputEditText primaryInput,
      @NonNull final TextInputValidatorLayout primaryInputLayout,
      @NonNull final ConstraintLayout contentLayout, @NonNull final CoordinatorLayout coordinator,
      @NonNull final TextView firstLabel, @NonNull final TextView secondLabel,
      @NonNull final TextView thirdLabel, @NonNull final TextInputEditText secondaryInput,
      @NonNull final TextInputValidatorLayout secondaryInputLayout,
      @NonNull final ProgressBar progressBar, @NonNull final NestedScrollView scrollView,
      @NonNull final Button actionButton, @NonNull final ProgressBarLayout progressLayout) {
    this.rootView = rootView;
    this.header = header;
    this.primaryInput = primaryInput;
    this.primaryInputLayout = primaryInputLayout;
    this.contentLayout = contentLayout;
    this.coordinator = coordinator;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
    this.thirdLabel = thirdLabel;
    this.secondaryInput = secondaryInput;
    this.secondaryInputLayout = secondaryInputLayout;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.actionButton = actionButton;
    this.progressLayout = progressLayout;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormCoordinatorBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflates with attachToRoot false so the return value is the layout root that bind expects,
    // not parent; parent, if given, still provides layout params.
    final View root = inflater.inflate(R.layout.form_coordinator, parent, false);
    // parent must be non-null on this path, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups go through ViewBindings.findChildViewById, which walks the children of rootView and
   * returns the first match, so the root's own id is never matched.
   */
  @NonNull
  public static FormCoordinatorBinding bind(@NonNull final View rootView) {
    // Leaving the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.header;
      final View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      final IncludedHeaderBinding binding_header = IncludedHeaderBinding.bind(header);

      id = R.id.primaryInput;
      // Each found view is cast to its local's type at assignment, so a wrong-typed view throws
      // ClassCastException rather than breaking out.
      final TextInputEditText primaryInput = ViewBindings.findChildViewById(rootView, id);
      if (primaryInput == null) {
        break missingId;
      }

      id = R.id.primaryInputLayout;
      final TextInputValidatorLayout primaryInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (primaryInputLayout == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      final ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // This cast does not change id; a root that is not a CoordinatorLayout throws
      // ClassCastException here, after the first four lookups have passed.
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

      id = R.id.secondaryInput;
      final TextInputEditText secondaryInput = ViewBindings.findChildViewById(rootView, id);
      if (secondaryInput == null) {
        break missingId;
      }

      id = R.id.secondaryInputLayout;
      final TextInputValidatorLayout secondaryInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondaryInputLayout == null) {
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

      id = R.id.actionButton;
      final Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      final ProgressBarLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      return new FormCoordinatorBinding((CoordinatorLayout) rootView, binding_header, primaryInput,
          primaryInputLayout, contentLayout, coordinator, firstLabel, secondLabel, thirdLabel,
          secondaryInput, secondaryInputLayout, progressBar, scrollView, actionButton,
          progressLayout);
    }
    // Example: if thirdLabel and actionButton are both absent, the break at thirdLabel leaves id
    // at R.id.thirdLabel, so only that name, in package:type/entry form, follows the message
    // prefix and actionButton is never checked.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
