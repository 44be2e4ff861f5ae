/*
 * Binds the delete-business dialog's progress layout and delete button, and routes clicks on the
 * delete and cancel buttons to the dialog's handlers. The clicked views are kept so that unbind
 * can detach their listeners. A missing view makes the lookups throw IllegalStateException with
 * the field or method description.
 */
package com.allator.probuild.app.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.allator.probuild.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeleteBusinessConfirmationDialog_ViewBinding implements Unbinder {
  private DeleteBusinessConfirmationDialog target;

  private View deleteBusinessButtonView;

  private View cancelButtonView;

  public DeleteBusinessConfirmationDialog_ViewBinding(DeleteBusinessConfirmationDialog target,
      View source) {
    this.target = target;

    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.delete_business_button, "field 'deleteBusinessButton' and method 'onDeleteBusinessButtonPressed'");
    target.deleteBusinessButton = Utils.castView(view, R.id.delete_business_button, "field 'deleteBusinessButton'", Button.class);
    deleteBusinessButtonView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a double tap does not trigger delete twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDeleteBusinessButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_cancel_button, "method 'onCancelButtonPressed'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelButtonPressed();
      }
    });
  }

  /**
   * Throws if called twice; otherwise it nulls the fields and removes both click listeners, so the
   * views no longer reach the dialog.
   */
  @Override
  public void unbind() {
    DeleteBusinessConfirmationDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.deleteBusinessButton = null;

    deleteBusinessButtonView.setOnClickListener(null);
    deleteBusinessButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
