/*
 * Binds ChangePasswordActivity's scroll view, form container, validating input layout and password
 * field by id, casting each view to its field type. A missing or wrongly typed view makes the
 * binding fail, with the quoted field name in the message.
 */
package com.allator.probuild.app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // Looks views up under the window decor view, so setContentView must run first, as it does in
    // ChangePasswordActivity.onCreate.
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_main, "field 'mContentView'", ViewGroup.class);
    target.mPasswordTextLayout = Utils.findRequiredViewAsType(source, R.id.password_text_layout, "field 'mPasswordTextLayout'", TextInputValidatorLayout.class);
    target.mPasswordText = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'mPasswordText'", EditText.class);
  }
}
