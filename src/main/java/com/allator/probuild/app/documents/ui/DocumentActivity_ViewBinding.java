/*
 * Binds the views of a document screen's layout onto fields of a DocumentActivity and later clears
 * them. The constructor looks up each view by resource id inside a source view and assigns it,
 * with its expected class, to the matching activity field. unbind sets every one of those fields
 * back to null. One instance serves one bind and unbind cycle: unbind drops the stored target
 * first, so a second call throws.
 */
package com.allator.probuild.app.documents.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.TimeFormatterTextView;

import bindings.ViewFinder;

public final class DocumentActivity_ViewBinding implements Unbinder {
  private DocumentActivity target;

  /**
   * Uses the activity window's decor view as the search root, so every id is looked up across the
   * whole activity tree; call it after the content view is set so the views are present.
   */
  public DocumentActivity_ViewBinding(DocumentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Stores the target so unbind can clear it later, then resolves each view by id under source;
   * the quoted third argument names the field being filled.
   */
  public DocumentActivity_ViewBinding(DocumentActivity target, View source) {
    this.target = target;

    target.bottomSheetLayout = ViewFinder.findRequiredViewAsType(source, R.id.bottom_sheet_layout, "field 'bottomSheetLayout'", ViewGroup.class);
    target.bottomSheetActionBar = ViewFinder.findRequiredViewAsType(source, R.id.bottom_sheet_action_bar, "field 'bottomSheetActionBar'", ViewGroup.class);
    target.bottomSheetInfoBar = ViewFinder.findRequiredViewAsType(source, R.id.bottom_sheet_info_bar, "field 'bottomSheetInfoBar'", ViewGroup.class);
    target.bottomSheetInfoContent = ViewFinder.findRequiredViewAsType(source, R.id.bottom_sheet_info_content, "field 'bottomSheetInfoContent'", ViewGroup.class);
    target.bottomSheetToggleIcon = ViewFinder.findRequiredViewAsType(source, R.id.bottom_sheet_toggle_icon, "field 'bottomSheetToggleIcon'", ImageView.class);
    target.bottomSheetExpandedIcon = ViewFinder.findRequiredViewAsType(source, R.id.bottom_sheet_expanded_icon, "field 'bottomSheetExpandedIcon'", ImageView.class);
    target.bottomEmailErrorIcon = ViewFinder.findRequiredViewAsType(source, R.id.bottom_email_error_icon, "field 'bottomEmailErrorIcon'", ImageView.class);
    target.sendButton = ViewFinder.findRequiredViewAsType(source, R.id.send, "field 'sendButton'", Button.class);
    target.resendButton = ViewFinder.findRequiredViewAsType(source, R.id.resend, "field 'resendButton'", Button.class);
    target.viewButton = ViewFinder.findRequiredViewAsType(source, R.id.view_pdf, "field 'viewButton'", Button.class);
    target.editButton = ViewFinder.findRequiredViewAsType(source, R.id.edit_pdf, "field 'editButton'", Button.class);
    target.documentState = ViewFinder.findRequiredViewAsType(source, R.id.document_state, "field 'documentState'", TextView.class);
    target.projectName = ViewFinder.findRequiredViewAsType(source, R.id.project_name, "field 'projectName'", TextView.class);
    target.clientName = ViewFinder.findRequiredViewAsType(source, R.id.client_name, "field 'clientName'", TextView.class);
    // The creation date is bound as the app's TimeFormatterTextView rather than a plain TextView,
    // so the layout view must be of that type.
    target.documentCreatedAt = ViewFinder.findRequiredViewAsType(source, R.id.document_created_at, "field 'documentCreatedAt'", TimeFormatterTextView.class);
  }

  @Override
  public void unbind() {
    DocumentActivity target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so after this the binding keeps no
    // hold on the activity.
    this.target = null;

    target.bottomSheetLayout = null;
    target.bottomSheetActionBar = null;
    target.bottomSheetInfoBar = null;
    target.bottomSheetInfoContent = null;
    target.bottomSheetToggleIcon = null;
    target.bottomSheetExpandedIcon = null;
    target.bottomEmailErrorIcon = null;
    target.sendButton = null;
    target.resendButton = null;
    target.viewButton = null;
    target.editButton = null;
    target.documentState = null;
    target.projectName = null;
    target.clientName = null;
    target.documentCreatedAt = null;
  }
}
