/*
 * Binds the map_form layout: a CoordinatorLayout root holding a MapView, five text inputs each
 * paired with its TextInputLayout, several buttons, a progress layout, a scroll view and an
 * included AppBarBinding. inflate builds the layout and passes its root to bind. bind looks up
 * twenty-one required children in a fixed order and casts the root, so a caller gets either a
 * fully populated binding or an exception. The first child that is absent ends binding with a
 * NullPointerException naming its resource.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.maps.MapView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

import androidx.viewbinding.ViewBindings;

public final class MapFormBinding {
  /**
   * The root returned by getRoot; coordinatorLayout holds the same object.
   */
  private final CoordinatorLayout root;

  public final LinearLayout headerLayout;

  /**
   * Built by AppBarBinding.bind from the view under R.id.footer, not from a view of its own type.
   */
  public final AppBarBinding footer;

  public final Button saveButton;

  public final MapView mapView;

  public final Button cancelButton;

  /**
   * Found under R.id.mapStatusText, not an ID matching the field name.
   */
  public final TextView statusText;

  /**
   * Each input and its TextInputLayout are looked up by separate IDs; bind does not check that one
   * sits inside the other.
   */
  public final TextInputEditText nameInput;

  public final TextInputLayout nameLayout;

  public final TextInputEditText emailInput;

  public final TextInputLayout emailLayout;

  public final TextInputEditText phoneInput;

  public final TextInputLayout phoneLayout;

  public final TextInputEditText addressInput;

  public final TextInputLayout addressLayout;

  public final TextInputEditText notesInput;

  public final TextInputLayout notesLayout;

  public final Button submitButton;

  /**
   * Not a child lookup: bind fills it by casting the root view itself.
   */
  public final CoordinatorLayout coordinatorLayout;

  public final LinearLayout footerLayout;

  /**
   * Found under R.id.formProgressBar and typed as the app's ProgressBarLayout, so a plain
   * ProgressBar there would fail the cast.
   */
  public final ProgressBarLayout progressBar;

  public final Button resetButton;

  public final NestedScrollView scrollView;

  private MapFormBinding(CoordinatorLayout rootView,
      LinearLayout headerLayout, AppBarBinding footer,
      Button saveButton, MapView mapView, Button cancelButton,
      TextView statusText, TextInputEditText nameInput,
      TextInputLayout nameLayout, TextInputEditText emailInput,
      TextInputLayout emailLayout, TextInputEditText phoneInput,
      TextInputLayout phoneLayout, TextInputEditText addressInput,
      TextInputLayout addressLayout, TextInputEditText notesInput,
      TextInputLayout notesLayout, Button submitButton,
      CoordinatorLayout coordinatorLayout, LinearLayout footerLayout,
      ProgressBarLayout progressBar, Button resetButton,
      NestedScrollView scrollView) {
    this.root = rootView;
    this.headerLayout = headerLayout;
    this.footer = footer;
    this.saveButton = saveButton;
    this.mapView = mapView;
    this.cancelButton = cancelButton;
    this.statusText = statusText;
    this.nameInput = nameInput;
    this.nameLayout = nameLayout;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.phoneInput = phoneInput;
    this.phoneLayout = phoneLayout;
    this.addressInput = addressInput;
    this.addressLayout = addressLayout;
    this.notesInput = notesInput;
    this.notesLayout = notesLayout;
    this.submitButton = submitButton;
    this.coordinatorLayout = coordinatorLayout;
    this.footerLayout = footerLayout;
    this.progressBar = progressBar;
    this.resetButton = resetButton;
    this.scrollView = scrollView;
  }

  public CoordinatorLayout getRoot() {
    return root;
  }

  public static MapFormBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned view is its own root. parent is then added
    // to only when attachToParent is true, and must not be null in that case.
    View root = inflater.inflate(R.layout.map_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MapFormBinding bind(View rootView) {
    int id;
    // Every step writes its ID to id before searching, so a break leaves id on the first missing
    // child and skips the rest. Casts throw ClassCastException when a found view has another type.
    missingId: {
      id = R.id.headerLayout;
      LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // The footer binding is made only after its view is known to exist.
      AppBarBinding binding_footer = AppBarBinding.bind(footer);

      id = R.id.saveButton;
      Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = (MapView) ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.mapStatusText;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.emailInput;
      TextInputEditText emailInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      TextInputLayout emailLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      TextInputEditText phoneInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.phoneLayout;
      TextInputLayout phoneLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.addressInput;
      TextInputEditText addressInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (addressInput == null) {
        break missingId;
      }

      id = R.id.addressLayout;
      TextInputLayout addressLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (addressLayout == null) {
        break missingId;
      }

      id = R.id.notesInput;
      TextInputEditText notesInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (notesInput == null) {
        break missingId;
      }

      id = R.id.notesLayout;
      TextInputLayout notesLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (notesLayout == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // This root cast sits between lookups. A root that is not a CoordinatorLayout throws
      // ClassCastException here, before footerLayout and the later children are checked.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.footerLayout;
      LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.formProgressBar;
      ProgressBarLayout progressBar = (ProgressBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resetButton;
      Button resetButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // rootView is cast again for root, so root and coordinatorLayout refer to the same view.
      return new MapFormBinding((CoordinatorLayout) rootView, headerLayout, binding_footer,
          saveButton, mapView, cancelButton, statusText, nameInput, nameLayout, emailInput,
          emailLayout, phoneInput, phoneLayout, addressInput, addressLayout, notesInput,
          notesLayout, submitButton, coordinatorLayout, footerLayout, progressBar, resetButton,
          scrollView);
    }
    // Reached only through a break. If, for example, resetButton is absent, id still holds
    // R.id.resetButton and getResourceName gives its full package:id/resetButton name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
