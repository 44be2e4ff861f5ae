/*
 * Gives callers typed, final references to the views of the spinner_form layout, a form with a
 * Spinner, two buttons, a text input and its TextInputValidatorLayout under a CoordinatorLayout
 * root. inflate builds the layout and passes its root to bind. bind resolves fourteen ids in a
 * fixed order and throws a NullPointerException naming the first id not found. Only a full set
 * reaches the private constructor, and getRoot and coordinator return the same root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

public final class SpinnerFormBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Built by IncludedHeaderBinding.bind from the view under R.id.spinnerFormHeader, not
   * R.id.header as in the other form bindings here.
   */
  @NonNull
  public final IncludedHeaderBinding header;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Same object as rootView, taken from a cast of the root rather than an id lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final Spinner spinner;

  /**
   * firstLabel and secondLabel are found under R.id.spinnerFormFirstLabel and
   * R.id.spinnerFormSecondLabel, while thirdLabel uses the shared R.id.thirdLabel.
   */
  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final Button secondaryButton;

  /**
   * Found under R.id.secondaryButtonProgress rather than an id named after the field.
   */
  @NonNull
  public final ProgressBarLayout progressLayout;

  /**
   * Found under R.id.spinnerFormInput, with primaryInputLayout under R.id.spinnerFormInputLayout.
   */
  @NonNull
  public final TextInputEditText primaryInput;

  @NonNull
  public final TextInputValidatorLayout primaryInputLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView footerLabel;

  /**
   * Parameters follow field order; the two Buttons, the four TextViews and the two
   * CoordinatorLayout arguments share types, so swapping any pair compiles and stores the wrong
   * view without error.
   */
  private SpinnerFormBinding(@NonNull final CoordinatorLayout rootView,
      @NonNull final IncludedHeaderBinding header, @NonNull final Button primaryButton,
      @NonNull final ConstraintLayout contentLayout, @NonNull final CoordinatorLayout coordinator,
      @NonNull final Spinner spinner, @NonNull final TextView firstLabel,
      @NonNull final TextView secondLabel, @NonNull final TextView thirdLabel,
      @NonNull final Button secondaryButton, @NonNull final ProgressBarLayout progressLayout,
      @NonNull final TextInputEditText primaryInput,
      @NonNull final TextInputValidatorLayout primaryInputLayout,
      @NonNull final ProgressBar progressBar, @NonNull final NestedScrollView scrollView,
      @NonNull final TextView footerLabel) {
    this.rootView = rootView;
    this.header = header;
    this.primaryButton = primaryButton;
    this.contentLayout = contentLayout;
    this.coordinator = coordinator;
    this.spinner = spinner;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
    this.thirdLabel = thirdLabel;
    this.secondaryButton = secondaryButton;
    this.progressLayout = progressLayout;
    this.primaryInput = primaryInput;
    this.primaryInputLayout = primaryInputLayout;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.footerLabel = footerLabel;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerFormBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root for bind, not parent; parent, when
    // given, still supplies layout params.
    final View root = inflater.inflate(R.layout.spinner_form, parent, false);
    // parent must be non-null whenever attachToParent is true, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups use ViewBindings.findChildViewById, which searches the children of rootView and, if an
   * id repeats, returns the first match under the earliest child.
   */
  @NonNull
  public static SpinnerFormBinding bind(@NonNull final View rootView) {
    // Leaving the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.spinnerFormHeader;
      final View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      final IncludedHeaderBinding binding_header = IncludedHeaderBinding.bind(header);

      id = R.id.primaryButton;
      final Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      final ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // No lookup here, so id stays R.id.contentLayout; a root that is not a CoordinatorLayout
      // throws ClassCastException at this cast.
      final CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.spinner;
      // Each found view is cast to its local's type on assignment, so a view of the wrong class
      // under an id throws ClassCastException instead of breaking out.
      final Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.spinnerFormFirstLabel;
      final TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.spinnerFormSecondLabel;
      final TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.thirdLabel;
      final TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      final Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.secondaryButtonProgress;
      final ProgressBarLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.spinnerFormInput;
      final TextInputEditText primaryInput = ViewBindings.findChildViewById(rootView, id);
      if (primaryInput == null) {
        break missingId;
      }

      id = R.id.spinnerFormInputLayout;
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

      id = R.id.footerLabel;
      final TextView footerLabel = ViewBindings.findChildViewById(rootView, id);
      if (footerLabel == null) {
        break missingId;
      }

      return new SpinnerFormBinding((CoordinatorLayout) rootView, binding_header, primaryButton,
          contentLayout, coordinator, spinner, firstLabel, secondLabel, thirdLabel, secondaryButton,
          progressLayout, primaryInput, primaryInputLayout, progressBar, scrollView, footerLabel);
    }
    // Example: if spinnerFormSecondLabel is missing, id holds R.id.spinnerFormSecondLabel at the
    // break, getResourceName gives it as a package:type/entry string, and the lookups from
    // thirdLabel to footerLabel never run.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
