/*
 * Binds the frame_recycler layout, whose FrameLayout root holds a RecyclerView, exposing that list
 * as a final field and the root via getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;

public final class FrameRecyclerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private FrameRecyclerBinding(@NonNull final FrameLayout rootView,
      @NonNull final RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameRecyclerBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, not parent; it is added to
    // parent below only on request, and parent must then be non-null.
    final View root = inflater.inflate(R.layout.frame_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameRecyclerBinding bind(@NonNull final View rootView) {
    // Leaving the block reports the id of the first missing view.
    final int id;
    missingId: {
      // The only lookup, so id is assigned once and the message can name nothing but
      // R.id.recyclerView; a root that is not a FrameLayout fails at the cast below with
      // ClassCastException.
      id = R.id.recyclerView;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FrameRecyclerBinding((FrameLayout) rootView, recyclerView);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
