/*
 * Binds the input_field layout: a ConstraintLayout root, also exposed as basicInputUnit,
 * containing a FrameLayout, a TextInputEditText and a TextInputValidatorLayout. bind casts the
 * root first, then finds the three children by id in order and throws naming the first one absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

public final class InputFieldBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView and getRoot().
   */
  @NonNull
  public final ConstraintLayout basicInputUnit;

  @NonNull
  public final FrameLayout inputFrame;

  /**
   * Found independently of inputWrapper; nothing here checks how the two nest.
   */
  @NonNull
  public final TextInputEditText inputValue;

  @NonNull
  public final TextInputValidatorLayout inputWrapper;

  private InputFieldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout basicInputUnit, @NonNull FrameLayout inputFrame,
      @NonNull TextInputEditText inputValue, @NonNull TextInputValidatorLayout inputWrapper) {
    this.rootView = rootView;
    this.basicInputUnit = basicInputUnit;
    this.inputFrame = inputFrame;
    this.inputValue = inputValue;
    this.inputWrapper = inputWrapper;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.input_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputFieldBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type throws ClassCastException
      // before missing children are reported.
      ConstraintLayout basicInputUnit = (ConstraintLayout) rootView;

      id = R.id.inputFrame;
      // findChildViewById searches each child's subtree, so these views may sit at any depth below
      // the root but never be the root itself.
      FrameLayout inputFrame = ViewBindings.findChildViewById(rootView, id);
      if (inputFrame == null) {
        break missingId;
      }

      id = R.id.inputValue;
      TextInputEditText inputValue = ViewBindings.findChildViewById(rootView, id);
      if (inputValue == null) {
        break missingId;
      }

      id = R.id.inputWrapper;
      TextInputValidatorLayout inputWrapper = ViewBindings.findChildViewById(rootView, id);
      if (inputWrapper == null) {
        break missingId;
      }

      return new InputFieldBinding((ConstraintLayout) rootView, basicInputUnit, inputFrame,
          inputValue, inputWrapper);
    }
    // e.g. with inputValue absent, the loop of checks stops there and the message names inputValue
    // even if inputWrapper is also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
