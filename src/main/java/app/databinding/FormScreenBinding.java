/*
 * Binds the form_screen layout, whose root is a CoordinatorLayout, to typed fields for email,
 * password and confirm-password entry, each paired with a TextInputValidatorLayout wrapper, plus
 * header texts, a switch, an action button, progress indicators, a scroll container and an error
 * text. bind walks the required ids in a fixed order, stops at the first absent view and throws
 * with its resource name. The app bar section is wrapped in its own AppBarToolbarBinding. Every
 * field is final, so a built holder does not change.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

public final class FormScreenBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Nested binding built from the view with id appBarLayoutFormScreen, not that view itself.
   */
  @NonNull
  public final AppBarToolbarBinding appBarLayoutFormScreen;

  /**
   * Found by its own id, separately from emailWrapper; the code does not check that one sits
   * inside the other, and the same holds for the password pairs.
   */
  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputValidatorLayout emailWrapper;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final TextView headerDescription;

  @NonNull
  public final ConstraintLayout mainFormScreen;

  /**
   * Same object as rootView and getRoot(), obtained by casting the root rather than by lookup.
   */
  @NonNull
  public final CoordinatorLayout main;

  @NonNull
  public final Button prebuiltActionButton;

  @NonNull
  public final ProgressBarLayout progressBarLayoutFormScreen;

  @NonNull
  public final SwitchCompat switchButton;

  @NonNull
  public final TextView textViewOrWithSwitch;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputValidatorLayout passwordWrapper;

  @NonNull
  public final TextInputEditText confirmPasswordInput;

  @NonNull
  public final TextInputValidatorLayout confirmPasswordWrapper;

  /**
   * A separate ProgressBar looked up by its own id, distinct from progressBarLayoutFormScreen.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView errorText;

  /**
   * Stores the views as given and checks nothing, so the non-null guarantee rests on bind, the
   * only caller in this class.
   */
  private FormScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarToolbarBinding appBarLayoutFormScreen,
      @NonNull TextInputEditText emailInput, @NonNull TextInputValidatorLayout emailWrapper,
      @NonNull TextView headerTitle, @NonNull TextView headerDescription,
      @NonNull ConstraintLayout mainFormScreen, @NonNull CoordinatorLayout main,
      @NonNull Button prebuiltActionButton,
      @NonNull ProgressBarLayout progressBarLayoutFormScreen, @NonNull SwitchCompat switchButton,
      @NonNull TextView textViewOrWithSwitch, @NonNull TextInputEditText passwordInput,
      @NonNull TextInputValidatorLayout passwordWrapper,
      @NonNull TextInputEditText confirmPasswordInput,
      @NonNull TextInputValidatorLayout confirmPasswordWrapper, @NonNull ProgressBar progressBar,
      @NonNull NestedScrollView scrollView, @NonNull TextView errorText) {
    this.rootView = rootView;
    this.appBarLayoutFormScreen = appBarLayoutFormScreen;
    this.emailInput = emailInput;
    this.emailWrapper = emailWrapper;
    this.headerTitle = headerTitle;
    this.headerDescription = headerDescription;
    this.mainFormScreen = mainFormScreen;
    this.main = main;
    this.prebuiltActionButton = prebuiltActionButton;
    this.progressBarLayoutFormScreen = progressBarLayoutFormScreen;
    this.switchButton = switchButton;
    this.textViewOrWithSwitch = textViewOrWithSwitch;
    this.passwordInput = passwordInput;
    this.passwordWrapper = passwordWrapper;
    this.confirmPasswordInput = confirmPasswordInput;
    this.confirmPasswordWrapper = confirmPasswordWrapper;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.errorText = errorText;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens below, and a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.form_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormScreenBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in declaration order, and the first absent view decides the reported id; e.g.
      // with both passwordInput and errorText missing, the message names passwordInput.
      id = R.id.appBarLayoutFormScreen;
      View appBarLayoutFormScreen = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutFormScreen == null) {
        break missingId;
      }
      // Exceptions from AppBarToolbarBinding.bind propagate from here, before any of the input
      // fields are checked.
      AppBarToolbarBinding binding_appBarLayoutFormScreen = AppBarToolbarBinding.bind(appBarLayoutFormScreen);

      id = R.id.emailInput;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.emailWrapper;
      TextInputValidatorLayout emailWrapper = ViewBindings.findChildViewById(rootView, id);
      if (emailWrapper == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.headerDescription;
      TextView headerDescription = ViewBindings.findChildViewById(rootView, id);
      if (headerDescription == null) {
        break missingId;
      }

      id = R.id.mainFormScreen;
      ConstraintLayout mainFormScreen = ViewBindings.findChildViewById(rootView, id);
      if (mainFormScreen == null) {
        break missingId;
      }

      // The cast sits between the lookups, so a root that is not a CoordinatorLayout throws
      // ClassCastException only after the first six lookups succeed, and before any later id could
      // be reported missing.
      CoordinatorLayout main = (CoordinatorLayout) rootView;

      id = R.id.prebuiltActionButton;
      Button prebuiltActionButton = ViewBindings.findChildViewById(rootView, id);
      if (prebuiltActionButton == null) {
        break missingId;
      }

      id = R.id.progressBarLayoutFormScreen;
      ProgressBarLayout progressBarLayoutFormScreen = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLayoutFormScreen == null) {
        break missingId;
      }

      id = R.id.switchButton;
      SwitchCompat switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = R.id.textViewOrWithSwitch;
      TextView textViewOrWithSwitch = ViewBindings.findChildViewById(rootView, id);
      if (textViewOrWithSwitch == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.passwordWrapper;
      TextInputValidatorLayout passwordWrapper = ViewBindings.findChildViewById(rootView, id);
      if (passwordWrapper == null) {
        break missingId;
      }

      id = R.id.confirmPasswordInput;
      TextInputEditText confirmPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = R.id.confirmPasswordWrapper;
      TextInputValidatorLayout confirmPasswordWrapper = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordWrapper == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // The root is cast again here; it is the same object already held as main.
      return new FormScreenBinding((CoordinatorLayout) rootView, binding_appBarLayoutFormScreen,
          emailInput, emailWrapper, headerTitle, headerDescription, mainFormScreen, main,
          prebuiltActionButton, progressBarLayoutFormScreen, switchButton, textViewOrWithSwitch,
          passwordInput, passwordWrapper, confirmPasswordInput, confirmPasswordWrapper, progressBar,
          scrollView, errorText);
    }
    // id holds the value last assigned before the break, and getResourceName gives its full name
    // in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
