/*
 * Binds pager_screen's root to its view pager and to a nested binding for the included tabs
 * layout. Both inflate overloads end in bind, and the one-argument form inflates with no parent
 * and without attaching. bind finds the pager, then the tabs root, and builds a
 * SwitcherAppBarBinding from that root. Any exception thrown by the nested bind passes up through
 * this bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.allator.probuild.R;

/**
 * View binding for pager_screen: the switcher app bar (included as tabs) over a view pager.
 */
public final class PagerScreenBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager pager;

  /**
   * Holds the child binding rather than the included view, so its own views are reached through
   * it.
   */
  @NonNull
  public final SwitcherAppBarBinding tabs;

  private PagerScreenBinding(@NonNull LinearLayout rootView, @NonNull ViewPager pager,
      @NonNull SwitcherAppBarBinding tabs) {
    this.rootView = rootView;
    this.pager = pager;
    this.tabs = tabs;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that bind gets the screen's own root.
    View root = inflater.inflate(R.layout.pager_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pager;
      // Cast to ViewPager, so a different widget under this id fails with ClassCastException
      // rather than the missing-view error.
      ViewPager pager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabs;
      // Kept as a plain View because it only serves as the root for the nested bind.
      View tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }
      SwitcherAppBarBinding tabsBinding = SwitcherAppBarBinding.bind(tabs);

      return new PagerScreenBinding((LinearLayout) rootView, pager, tabsBinding);
    }
    // id holds whichever of pager or tabs was tried last, which is the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
