/*
 * Binds an AppBarLayout root and its toolbar child. innerAppBar is not looked up but is the root
 * itself, so both references point at one view.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;

public final class DoubleAppBarBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final AppBarLayout innerAppBar;

  @NonNull
  public final Toolbar toolbar;

  private DoubleAppBarBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout innerAppBar,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.innerAppBar = innerAppBar;
    this.toolbar = toolbar;
  }

  @NonNull
  public static DoubleAppBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of another type fails with
      // ClassCastException before the toolbar check runs.
      AppBarLayout appBar = (AppBarLayout) rootView;
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // appBar is passed twice, filling both rootView and innerAppBar with the same view.
      return new DoubleAppBarBinding(appBar, appBar, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
