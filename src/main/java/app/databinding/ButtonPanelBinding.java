/*
 * Holds typed references to the views of the button_panel layout so callers need not look them up
 * by id. Either inflate overload creates the view tree and hands its root to bind, which finds
 * each required child in a fixed order, stops at the first one absent and throws naming its id.
 * When every child is found, bind builds a holder whose fields never change afterwards. The root
 * itself doubles as buttonPanel, so getRoot() and buttonPanel return the same ConstraintLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;

public final class ButtonPanelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; set by casting the root, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout buttonPanel;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final Button thirdButton;

  /**
   * Filled from the panelTitle id, not from an id called title.
   */
  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvDescription;

  private ButtonPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout buttonPanel, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull Button thirdButton, @NonNull TextView title,
      @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.title = title;
    this.tvDescription = tvDescription;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params; attaching is
    // done separately below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.button_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonPanelBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException ahead of any missing-view check.
      ConstraintLayout buttonPanel = (ConstraintLayout) rootView;

      id = R.id.firstButton;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.secondButton;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.thirdButton;
      Button thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.panelTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      return new ButtonPanelBinding((ConstraintLayout) rootView, buttonPanel, firstButton,
          secondButton, thirdButton, title, tvDescription);
    }
    // id still holds the last value assigned before the break; e.g. if firstButton and title are
    // both absent, the message names firstButton, the first one tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
