/*
 * Binds the avatar-crop screen's views into fields of AvatarCreateActivity by id under a source
 * view: a plain container view, the crop image view and a progress layout. A missing or wrongly
 * typed view makes the binding fail, with the quoted field name in the message.
 */
package com.allator.probuild.app.ui;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.canhub.cropper.CropImageView;

public class AvatarCreateActivity_ViewBinding implements Unbinder {
  @Override
  @CallSuper
  public void unbind() {
  }
  
  public AvatarCreateActivity_ViewBinding(AvatarCreateActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public AvatarCreateActivity_ViewBinding(AvatarCreateActivity target, View source) {
    target.containerView = Utils.findRequiredView(source, R.id.container, "field 'containerView'");
    target.cropImageView = Utils.findRequiredViewAsType(source, R.id.crop_image_view, "field 'cropImageView'", CropImageView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", ProgressBarLayout.class);
  }
}
