/*
 * Assigns fifteen views from the post edit layout to the fragment's fields, type-checking most of
 * them. It keeps the fragment so unbind can null every field again. unbind may run only once.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

public class PostEditFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private PostEditFragment target;

  public PostEditFragment_ViewBinding(PostEditFragment target, View source) {
    this.target = target;

    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", ProgressBarLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.visibilityText = Utils.findRequiredViewAsType(source, R.id.visibility, "field 'visibilityText'", TextView.class);
    target.thumbnailView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnailView'", ImageView.class);
    target.postTextLayout = Utils.findRequiredViewAsType(source, R.id.post_layout, "field 'postTextLayout'", TextInputValidatorLayout.class);
    target.postText = Utils.findRequiredViewAsType(source, R.id.post, "field 'postText'", EditText.class);
    // The document containers and the bottom bar are bound as plain Views, so any layout type
    // works for them.
    target.documentLayoutContainer = Utils.findRequiredView(source, R.id.document_layout_container, "field 'documentLayoutContainer'");
    target.documentLayout = Utils.findRequiredView(source, R.id.document_layout, "field 'documentLayout'");
    // The photo_list id is bound to the field named recyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.photo_list, "field 'recyclerView'", RecyclerView.class);
    target.viewDocument = Utils.findRequiredViewAsType(source, R.id.view_document, "field 'viewDocument'", ImageView.class);
    target.editDocument = Utils.findRequiredViewAsType(source, R.id.edit_document, "field 'editDocument'", ImageView.class);
    target.deleteDocument = Utils.findRequiredViewAsType(source, R.id.delete_document, "field 'deleteDocument'", ImageView.class);
    target.bottomBarText = Utils.findRequiredViewAsType(source, R.id.bottom_bar_text, "field 'bottomBarText'", TextView.class);
    target.bottomBarIcon = Utils.findRequiredViewAsType(source, R.id.bottom_bar_icon, "field 'bottomBarIcon'", ImageView.class);
    target.bottomBar = Utils.findRequiredView(source, R.id.bottom_bar, "field 'bottomBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so this.target can be nulled before the fields are cleared.
    PostEditFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to views from the old layout.
    target.progressLayout = null;
    target.nameText = null;
    target.visibilityText = null;
    target.thumbnailView = null;
    target.postTextLayout = null;
    target.postText = null;
    target.documentLayoutContainer = null;
    target.documentLayout = null;
    target.recyclerView = null;
    target.viewDocument = null;
    target.editDocument = null;
    target.deleteDocument = null;
    target.bottomBarText = null;
    target.bottomBarIcon = null;
    target.bottomBar = null;
  }
}
