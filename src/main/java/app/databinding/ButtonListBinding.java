/*
 * Wraps the button_list layout: a CoordinatorLayout root holding an included app bar, a progress
 * overlay, a constraint container, a RecyclerView and an action button. inflate builds the view
 * tree and hands it to bind, which resolves each child by id in a fixed order and stops at the
 * first missing one. The nested app bar is bound through AppBarBinding, so its own toolbar check
 * runs inside this bind.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.app.ui.widget.ProgressBarLayout;

import androidx.viewbinding.ViewBindings;

public final class ButtonListBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarBinding appBar;

  /**
   * Not a separate child: coordinator is the same object as the root.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final ProgressBarLayout progressBar;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button actionButton;

  private ButtonListBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarBinding appBar,
      @NonNull CoordinatorLayout coordinator, @NonNull ProgressBarLayout progressBar,
      @NonNull ConstraintLayout container, @NonNull RecyclerView recyclerView,
      @NonNull Button actionButton) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.coordinator = coordinator;
    this.progressBar = progressBar;
    this.container = container;
    this.recyclerView = recyclerView;
    this.actionButton = actionButton;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets it supply layout params to the new root,
    // and the explicit addView attaches it only on request. A true flag with a null parent fails
    // at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.button_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_bar;
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      // A missing toolbar inside the app bar throws from AppBarBinding.bind with the toolbar's
      // name, not from this method's error path.
      AppBarBinding binding_appBar = AppBarBinding.bind(appBar);

      // No lookup happens here, so id still holds R.id.app_bar. The cast throws ClassCastException
      // if the root is not a CoordinatorLayout.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.button_list_progress_bar;
      ProgressBarLayout progressBar = (ProgressBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.action_button;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      return new ButtonListBinding((CoordinatorLayout) rootView, binding_appBar, coordinator,
          progressBar, container, recyclerView, actionButton);
    }
    // Example: if recycler_view is absent, id was last set to R.id.recycler_view, so
    // getResourceName yields its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
