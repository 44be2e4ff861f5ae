/*
 * Finds the required image view in the photo layout and assigns it to the fragment's imageView
 * field; unbind clears nothing.
 */
package com.allator.probuild.app.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.probuild.R;

public class PhotoStorageFragment_ViewBinding implements Unbinder {
  public PhotoStorageFragment_ViewBinding(PhotoStorageFragment target, View source) {
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
