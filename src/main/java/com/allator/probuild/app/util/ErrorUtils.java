/*
 * Turns failures and form input into user feedback. getErrorMessage maps an exception type to a
 * localized string, and focusFirstInvalid runs validation over text-input layouts and moves focus
 * to the first failing field.
 */
package com.allator.probuild.app.util;

import android.content.Context;
import android.view.View;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

import app.crypto2.CryptoException;
import exceptions.AuthException;
import exceptions.ProtocolException;

import java.net.SocketTimeoutException;

public abstract class ErrorUtils {

  public static String getErrorMessage(final Context context, final Throwable t) {
    if (t instanceof AuthException) {
      return context.getString(R.string.message_auth_error);
    }
    if (t instanceof SocketTimeoutException) {
      return context.getString(R.string.messasge_connection_error);
    }
    if (t instanceof ProtocolException) {
      return context.getString(R.string.message_protocol_error);
    }
    if (t instanceof CryptoException) {
      return context.getString(R.string.message_crypto_error);
    }
    // Any other throwable falls back to the generic message, and so does null, since instanceof is
    // false for null.
    return context.getString(R.string.message_unknown_error);
  }

  public static boolean focusFirstInvalid(TextInputValidatorLayout... layouts) {
    boolean valid = true;
    if (layouts != null) {
      for (TextInputValidatorLayout layout : layouts) {
        // validate() runs before the valid check, so every layout shows its own error, but only
        // the first failing layout that has an edit text takes focus. An invalid layout without an
        // edit text leaves the result true.
        if (!layout.validate() && valid) {
          View field = layout.getEditText();
          if (field != null) {
            field.requestFocus();
            ViewUtils.postRequestFocus(field);
            valid = false;
          }
        }
      }
    }
    return valid;
  }

}
