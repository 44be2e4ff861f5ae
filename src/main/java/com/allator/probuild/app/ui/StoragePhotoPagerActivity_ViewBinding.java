/*
 * Binds StoragePhotoPagerActivity's coordinator layout and photo ViewPager by id. The binding
 * fails, naming the field, when either view is absent or of another type.
 */
package com.allator.probuild.app.ui;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.probuild.R;

public class StoragePhotoPagerActivity_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }

  public StoragePhotoPagerActivity_ViewBinding(StoragePhotoPagerActivity target) {
    // Uses the window decor view as the lookup root, so the layout must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public StoragePhotoPagerActivity_ViewBinding(StoragePhotoPagerActivity target, View source) {
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.photo_pager, "field 'viewPager'", ViewPager.class);
  }
}
