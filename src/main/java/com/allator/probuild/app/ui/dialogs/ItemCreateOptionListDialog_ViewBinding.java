/*
 * Finds the title and list views in the bottom sheet's layout and assigns them to the dialog's
 * fields. Both are required and type-checked; unbind clears nothing.
 */
package com.allator.probuild.app.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.probuild.R;

public class ItemCreateOptionListDialog_ViewBinding implements Unbinder {
  public ItemCreateOptionListDialog_ViewBinding(ItemCreateOptionListDialog target, View source) {
    // The view ids are title and recycler_view, which do not match the field names.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
