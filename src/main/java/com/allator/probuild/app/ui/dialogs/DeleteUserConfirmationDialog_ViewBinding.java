/*
 * Attaches click listeners to the delete and cancel buttons of the confirmation dialog's view,
 * each forwarding to the matching handler on the dialog. Both views are required, so a layout
 * without either id fails at bind time.
 */
package com.allator.probuild.app.ui.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allator.probuild.R;

public class DeleteUserConfirmationDialog_ViewBinding implements Unbinder {
  public DeleteUserConfirmationDialog_ViewBinding(DeleteUserConfirmationDialog target, View source) {
    Utils.findRequiredView(source, R.id.delete_user_button, "method 'onDeleteUserButtonPressed'")
        .setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onDeleteUserButtonPressed();
          }
        });
    Utils.findRequiredView(source, R.id.cancel_button, "method 'onCancelButtonPressed'")
        .setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onCancelButtonPressed();
          }
        });
  }

  /**
   * Nothing is cleared here because no view fields are stored; the listeners stay on the views.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
