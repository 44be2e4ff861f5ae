/*
 * Inflates or binds included_toolbar and returns its AppBarLayout root together with its toolbar.
 * Both inflate paths end in bind, so every binding has passed the toolbar lookup.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Holds the views of included_toolbar: an app bar with the screen's toolbar.
 */
public final class IncludedToolbarBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  private IncludedToolbarBinding(@NonNull final AppBarLayout rootView, @NonNull final Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludedToolbarBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false and adding the root by hand means the layout params come from the parent, but
    // the returned view is never the parent itself. This needs a non-null parent whenever
    // attachToParent is true.
    final View root = inflater.inflate(R.layout.included_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludedToolbarBinding bind(@NonNull final View rootView) {
    // Leaving the block reports the id of the first missing view.
    int id;
    missingId: {
      id = R.id.toolbar;
      final Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast to AppBarLayout throws ClassCastException for a root of any other type.
      return new IncludedToolbarBinding((AppBarLayout) rootView, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the missing view rather than a bare number.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
