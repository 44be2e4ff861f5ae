/*
 * Binds the single container ViewGroup of the new user screen onto NewUserActivity, using the
 * activity's decor view as the default search root; unbind nulls it and throws if called after the
 * target was already cleared.
 */
package com.allator.probuild.app.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import com.allator.probuild.R;

import bindings.ViewFinder;

public class NewUserActivity_ViewBinding implements Unbinder {
  private NewUserActivity target;

  public NewUserActivity_ViewBinding(NewUserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewUserActivity_ViewBinding(NewUserActivity target, View source) {
    this.target = target;

    target.container = ViewFinder.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    NewUserActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
  }
}
