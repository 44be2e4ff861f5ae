/*
 * Binds an AppBarLayout root with a TabLayout and a Toolbar. bind finds the tabs first, then the
 * toolbar, and builds the holder only when both exist.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

public final class TabbedAppBarBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  private TabbedAppBarBinding(@NonNull AppBarLayout rootView, @NonNull TabLayout tabs,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.tabs = tabs;
    this.toolbar = toolbar;
  }

  @NonNull
  public static TabbedAppBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Tabs are checked before the toolbar, so when both are missing the error names tabs.
      id = R.id.tabs;
      TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type shows up as a ClassCastException only once
      // both children were found.
      return new TabbedAppBarBinding((AppBarLayout) rootView, tabs, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
