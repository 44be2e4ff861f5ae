/*
 * Wraps the text_input_form2 layout, whose root is a ProgressBarLayout. The children it binds are
 * a details layout, four text views, a card, a toggle, an options layout, name and email inputs
 * with their validator layouts, and a nested scroll view. inflate builds the tree and bind
 * resolves the thirteen children by id in declaration order, stopping at the first absent one. The
 * progressBar field is the root itself.
 */
package app.databinding;

import com.allator.probuild.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

import androidx.viewbinding.ViewBindings;

public final class TextInputFormBinding2 {
  /**
   * The root type is ProgressBarLayout, so getRoot returns the progress overlay that contains
   * every other bound view.
   */
  @NonNull
  private final ProgressBarLayout rootView;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView valueView;

  @NonNull
  public final TextView footerView;

  @NonNull
  public final CardView card;

  @NonNull
  public final SwitchCompat toggle;

  @NonNull
  public final LinearLayout optionsLayout;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputValidatorLayout nameLayout;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputValidatorLayout emailLayout;

  /**
   * Not a separate child: bind assigns the root itself, so progressBar and getRoot return one
   * object.
   */
  @NonNull
  public final ProgressBarLayout progressBar;

  @NonNull
  public final NestedScrollView scrollView;

  private TextInputFormBinding2(@NonNull ProgressBarLayout rootView,
      @NonNull LinearLayout detailsLayout, @NonNull TextView titleView,
      @NonNull TextView subtitleView, @NonNull TextView valueView, @NonNull TextView footerView,
      @NonNull CardView card, @NonNull SwitchCompat toggle, @NonNull LinearLayout optionsLayout,
      @NonNull TextInputEditText nameInput, @NonNull TextInputValidatorLayout nameLayout,
      @NonNull TextInputEditText emailInput, @NonNull TextInputValidatorLayout emailLayout,
      @NonNull ProgressBarLayout progressBar, @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.detailsLayout = detailsLayout;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.valueView = valueView;
    this.footerView = footerView;
    this.card = card;
    this.toggle = toggle;
    this.optionsLayout = optionsLayout;
    this.nameInput = nameInput;
    this.nameLayout = nameLayout;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
  }

  @NonNull
  public ProgressBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextInputFormBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent only supplies layout params. addView runs only when
    // requested and then needs a non-null parent.
    View root = inflater.inflate(R.layout.text_input_form2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextInputFormBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Every id assignment comes before its lookup, so a break carries the id of the view just
      // missed into the error path below.
      id = R.id.details_layout;
      LinearLayout detailsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.value_view;
      TextView valueView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.footer_view;
      TextView footerView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      id = R.id.card;
      CardView card = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.toggle;
      // The SwitchCompat cast requires the toggle id to be on that widget type. Any other view
      // there throws ClassCastException.
      SwitchCompat toggle = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.options_layout;
      LinearLayout optionsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }

      // Each input is checked before its validator layout, so when both an input and its layout
      // are absent the error names the input.
      id = R.id.name_input;
      TextInputEditText nameInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputValidatorLayout nameLayout = (TextInputValidatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.email_input;
      TextInputEditText emailInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputValidatorLayout emailLayout = (TextInputValidatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      // The root is cast with no lookup, so id still holds R.id.email_layout. A root that is not a
      // ProgressBarLayout throws ClassCastException after twelve successful lookups.
      ProgressBarLayout progressBar = (ProgressBarLayout) rootView;

      id = R.id.scroll_view;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // rootView and progressBar carry the same object into the constructor, which receives
      // fifteen arguments in field order.
      return new TextInputFormBinding2((ProgressBarLayout) rootView, detailsLayout, titleView,
          subtitleView, valueView, footerView, card, toggle, optionsLayout, nameInput, nameLayout,
          emailInput, emailLayout, progressBar, scrollView);
    }
    // Example: with scroll_view absent, the twelve earlier lookups and the root cast succeed, id
    // equals R.id.scroll_view, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
