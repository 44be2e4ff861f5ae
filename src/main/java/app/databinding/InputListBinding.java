/*
 * Binds the input_list layout, whose root is a ProgressBarLayout holding labels, a list, a text
 * input and a scroll view. inflate builds the layout and passes the root to bind. bind resolves
 * five ids in order, takes the root itself as progressLayout, then resolves one more, throwing a
 * NullPointerException that names the first id not found. Only a full set reaches the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public final class InputListBinding {
  @NonNull
  private final ProgressBarLayout rootView;

  /**
   * Found under R.id.listTitleLabel, and recyclerView under R.id.listRecycler, so these field
   * names do not match their ids.
   */
  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextInputEditText textInput;

  /**
   * A plain TextInputLayout here, unlike the TextInputValidatorLayout used by the form bindings in
   * this package.
   */
  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final TextView captionLabel;

  /**
   * Same object as rootView; bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final ProgressBarLayout progressLayout;

  @NonNull
  public final NestedScrollView scrollView;

  private InputListBinding(@NonNull final ProgressBarLayout rootView,
      @NonNull final TextView titleLabel, @NonNull final RecyclerView recyclerView,
      @NonNull final TextInputEditText textInput, @NonNull final TextInputLayout inputLayout,
      @NonNull final TextView captionLabel, @NonNull final ProgressBarLayout progressLayout,
      @NonNull final NestedScrollView scrollView) {
    this.rootView = rootView;
    this.titleLabel = titleLabel;
    this.recyclerView = recyclerView;
    this.textInput = textInput;
    this.inputLayout = inputLayout;
    this.captionLabel = captionLabel;
    this.progressLayout = progressLayout;
    this.scrollView = scrollView;
  }

  @NonNull
  public ProgressBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputListBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false keeps the returned view the layout root that bind needs; attaching is done
    // below, which needs a non-null parent.
    final View root = inflater.inflate(R.layout.input_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputListBinding bind(@NonNull final View rootView) {
    // Leaving the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.listTitleLabel;
      final TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.listRecycler;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textInput;
      final TextInputEditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      final TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.captionLabel;
      final TextView captionLabel = ViewBindings.findChildViewById(rootView, id);
      if (captionLabel == null) {
        break missingId;
      }

      // The cast leaves id at R.id.captionLabel; if the root is not a ProgressBarLayout this
      // throws ClassCastException before scrollView is looked up.
      final ProgressBarLayout progressLayout = (ProgressBarLayout) rootView;

      id = R.id.scrollView;
      final NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new InputListBinding((ProgressBarLayout) rootView, titleLabel, recyclerView, textInput,
          inputLayout, captionLabel, progressLayout, scrollView);
    }
    // Example: a layout missing only listRecycler breaks after the title lookup with id at
    // R.id.listRecycler, so the message names listRecycler and textInput onward are not searched.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
