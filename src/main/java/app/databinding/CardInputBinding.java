/*
 * Binds the card_input layout. inflate creates the LinearLayout tree, and bind looks up the input
 * layout and then the edit field, failing on the first one that is missing. Both fields are set
 * once in the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.allator.probuild.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The view binding of card_input: a form element's text field (QuestionInputViewHolder), its input layout showing the
 * label and the required error.
 */
public final class CardInputBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout questionValueLayout;

  @NonNull
  public final TextInputEditText questionValue;

  private CardInputBinding(@NonNull LinearLayout rootView, @NonNull TextInputLayout questionValueLayout,
      @NonNull TextInputEditText questionValue) {
    this.rootView = rootView;
    this.questionValueLayout = questionValueLayout;
    this.questionValue = questionValue;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the parent only lends layout params, and attaching is done
    // explicitly. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.card_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardInputBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it names the missing view.
    // questionValueLayout is checked before questionValue, so when both are absent the message
    // names questionValueLayout.
    missingId: {
      id = R.id.questionValueLayout;
      TextInputLayout questionValueLayout = ViewBindings.findChildViewById(rootView, id);
      if (questionValueLayout == null) {
        break missingId;
      }

      id = R.id.questionValue;
      TextInputEditText questionValue = ViewBindings.findChildViewById(rootView, id);
      if (questionValue == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both lookups, so a wrong root type shows up as
      // ClassCastException rather than a missing-id error.
      return new CardInputBinding((LinearLayout) rootView, questionValueLayout, questionValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
