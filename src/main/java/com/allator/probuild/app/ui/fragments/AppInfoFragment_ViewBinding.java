/*
 * Fills the fragment's two TextView fields by id from the inflated view, passing each field's name
 * as a description for the required lookup. unbind drops the fragment reference and sets both
 * fields back to null.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.allator.probuild.R;

public class AppInfoFragment_ViewBinding implements Unbinder {
  private AppInfoFragment target;

  public AppInfoFragment_ViewBinding(AppInfoFragment target, View source) {
    this.target = target;

    target.titleView = bindings.ViewFinder.findRequiredViewAsType(source, R.id.app_title, "field 'titleView'", TextView.class);
    target.versionView = bindings.ViewFinder.findRequiredViewAsType(source, R.id.version, "field 'versionView'", TextView.class);
  }

  @Override
  public void unbind() {
    AppInfoFragment target = this.target;
    // The binding's own reference is cleared before the fields are reset.
    this.target = null;

    target.titleView = null;
    target.versionView = null;
  }
}
