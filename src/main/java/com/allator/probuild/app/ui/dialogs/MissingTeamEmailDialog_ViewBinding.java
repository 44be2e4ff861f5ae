/*
 * Binds the email dialog's input layout and text field from a root view, and clears them on
 * unbind. Both views are found through ViewFinder by resource id. unbind nulls the stored target
 * before clearing the fields, so a second call throws.
 */
package com.allator.probuild.app.ui.dialogs;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

import q4.ViewFinder;

public class MissingTeamEmailDialog_ViewBinding implements Unbinder {
    /**
     * Null after unbind; this is how a repeated unbind is detected.
     */
    private MissingTeamEmailDialog target;

    @UiThread
    public MissingTeamEmailDialog_ViewBinding(MissingTeamEmailDialog target, View source) {
        this.target = target;

        target.textInputValidatorLayout = ViewFinder.findRequiredViewAsType(source, R.id.text_layout, "field 'textInputValidatorLayout'", TextInputValidatorLayout.class);
        target.editText = ViewFinder.findRequiredViewAsType(source, R.id.text, "field 'editText'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MissingTeamEmailDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textInputValidatorLayout = null;
        target.editText = null;
    }
}
