/*
 * Binds an AppBarLayout root holding a toolbar, two icons and a TextSwitcher title. bind looks up
 * the four children in the order left icon, right icon, title switcher, toolbar, and the first one
 * absent ends the search with a NullPointerException naming its id. The root is kept privately,
 * and callers use the four public fields.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;

public final class SwitcherAppBarBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextSwitcher titleSwitcher;

  @NonNull
  public final Toolbar toolbar;

  private SwitcherAppBarBinding(@NonNull AppBarLayout rootView, @NonNull ImageView leftIcon,
      @NonNull ImageView rightIcon, @NonNull TextSwitcher titleSwitcher,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.titleSwitcher = titleSwitcher;
    this.toolbar = toolbar;
  }

  @NonNull
  public static SwitcherAppBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.left_icon;
      ImageView leftIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.right_icon;
      ImageView rightIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      // The cast requires the title_switcher id to sit on a TextSwitcher. Any other view type
      // there throws ClassCastException instead of the missing-view error.
      id = R.id.title_switcher;
      TextSwitcher titleSwitcher = (TextSwitcher) ViewBindings.findChildViewById(rootView, id);
      if (titleSwitcher == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new SwitcherAppBarBinding((AppBarLayout) rootView, leftIcon, rightIcon, titleSwitcher,
          toolbar);
    }
    // Example: if only the toolbar is missing, the icon and title checks pass and the message
    // names the toolbar id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
