/*
 * Binds the progress_form3 layout, a CoordinatorLayout root holding four buttons, seven text
 * views, a ProgressBarLayout, a NestedScrollView and a SwipeRefreshLayout, to typed fields.
 * inflate builds the tree and hands the root to bind. bind resolves each of the sixteen children
 * in a fixed order and stops at the first absent one. Because the root is cast before any lookup,
 * a wrong root type fails before any id is checked.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

public final class ProgressFormBinding3 {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Same object as rootView; bind casts the root for this field.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  /**
   * firstButton, secondButton and thirdButton come from first_button, second_button and
   * third_button, checked in that order, so the earliest missing one is reported.
   */
  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final Button thirdButton;

  /**
   * Several text ids carry the progress_form3_ prefix (title, subtitle, value, label, footer),
   * while detail_text, hint_text and status_text do not; the ids must match the layout, not these
   * field names.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final ProgressBarLayout progressBar;

  /**
   * Found by id scroll_content, not by a name matching this field.
   */
  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Bound from progress_form3_action_button, which is distinct from submit_button bound to
   * submitButton.
   */
  @NonNull
  public final Button actionButton;

  /**
   * Found by id refresh_layout and checked after actionButton, so it is reported only if all
   * earlier views exist.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final Button submitButton;

  private ProgressFormBinding3(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinator, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull Button thirdButton, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView detailText, @NonNull TextView valueText,
      @NonNull TextView labelText, @NonNull TextView hintText, @NonNull TextView footerText,
      @NonNull ProgressBarLayout progressBar, @NonNull NestedScrollView scrollView,
      @NonNull Button actionButton, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull TextView statusText, @NonNull Button submitButton) {
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.valueText = valueText;
    this.labelText = labelText;
    this.hintText = hintText;
    this.footerText = footerText;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.actionButton = actionButton;
    this.refreshLayout = refreshLayout;
    this.statusText = statusText;
    this.submitButton = submitButton;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressFormBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params at inflation; when attachToParent is true it must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.progress_form3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressFormBinding3 bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast comes before every lookup, so a non-CoordinatorLayout root throws
      // ClassCastException before any id is checked.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      id = R.id.first_button;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.second_button;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.third_button;
      Button thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.progress_form3_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.progress_form3_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.detail_text;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.progress_form3_value_text;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.progress_form3_label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.progress_form3_footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBarLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.progress_form3_action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The root is passed for both rootView and coordinator, so the two fields hold one view.
      return new ProgressFormBinding3((CoordinatorLayout) rootView, coordinator, firstButton,
          secondButton, thirdButton, titleText, subtitleText, detailText, valueText, labelText,
          hintText, footerText, progressBar, scrollView, actionButton, refreshLayout, statusText,
          submitButton);
    }
    // With every view up to progress_bar present and scroll_content missing, id is scroll_content
    // and the message ends with its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
