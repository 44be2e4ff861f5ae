/*
 * Connects BusinessCreateFragment's bound fields to views found by id in its inflated layout, and
 * routes the create button's click and the title's long press to the fragment's handlers. The
 * constructor does every lookup through ViewFinder's required-view calls. unbind sets each field
 * to null and removes both listeners, so the fragment no longer holds views from a destroyed
 * layout.
 */
package com.allator.probuild.app.ui.fragments.newuser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import binding.ClickListener;
import binding.ViewFinder;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;

public class BusinessCreateFragment_ViewBinding
        implements Unbinder {
    /**
     * Cleared in unbind after being copied to a local, so the rest of unbind still has the
     * fragment to reset.
     */
    private BusinessCreateFragment target;

    /**
     * The two views that got listeners are kept so that unbind can remove those listeners.
     */
    private View createButtonView;
    private View titleView;

    public BusinessCreateFragment_ViewBinding(BusinessCreateFragment target, View view) {
        this.target = target;

        // The quoted string names the field or method each lookup serves. The fields are assigned
        // straight onto the fragment, which is why they are not private there.
        target.appBarLayout = ViewFinder.findRequiredViewAsType(view, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
        target.toolbar = ViewFinder.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.scrollView = ViewFinder.findRequiredViewAsType(view, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
        target.contentView = ViewFinder.findRequiredViewAsType(view, R.id.content_layout, "field 'contentView'", ViewGroup.class);
        target.errorLabel = ViewFinder.findRequiredViewAsType(view, R.id.error_label, "field 'errorLabel'", TextView.class);
        target.businessNameTextLayout = ViewFinder.findRequiredViewAsType(view, R.id.business_name_text_layout, "field 'businessNameTextLayout'", TextInputValidatorLayout.class);
        target.businessNameEditText = ViewFinder.findRequiredViewAsType(view, R.id.business_name_text, "field 'businessNameEditText'", EditText.class);
        target.ownerFirstNameTextLayout = ViewFinder.findRequiredViewAsType(view, R.id.owner_first_name_text_layout, "field 'ownerFirstNameTextLayout'", TextInputValidatorLayout.class);
        target.ownerFirstNameEditText = ViewFinder.findRequiredViewAsType(view, R.id.owner_first_name_text, "field 'ownerFirstNameEditText'", EditText.class);
        target.ownerLastNameTextLayout = ViewFinder.findRequiredViewAsType(view, R.id.owner_last_name_text_layout, "field 'ownerLastNameTextLayout'", TextInputValidatorLayout.class);
        target.ownerLastNameEditText = ViewFinder.findRequiredViewAsType(view, R.id.owner_last_name_text, "field 'ownerLastNameEditText'", EditText.class);
        target.enablePasswordsSwitch = ViewFinder.findRequiredViewAsType(view, R.id.enable_passwords_switch, "field 'enablePasswordsSwitch'", SwitchCompat.class);
        target.createButtonLayout = ViewFinder.findRequiredViewAsType(view, R.id.create_button_layout, "field 'createButtonLayout'", ProgressBarLayout.class);

        // The create button is looked up once as a plain View, then cast to Button for the field,
        // so one view serves both the createButton field and the click handler.
        View buttonView = ViewFinder.findRequiredView(view, R.id.create_button, "field 'createButton' and method 'onCreateButtonPressed'");
        target.createButton = ViewFinder.castView(buttonView, R.id.create_button, "field 'createButton'", Button.class);
        createButtonView = buttonView;
        // Each click is forwarded to the fragment's onCreateButtonPressed, which validates and
        // submits the form.
        createButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.onCreateButtonPressed();
            }
        });

        target.progressBar = ViewFinder.findRequiredViewAsType(view, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);

        // The title has no field on the fragment. It is looked up only to attach the long-press
        // listener.
        titleView = ViewFinder.findRequiredView(view, R.id.business_setup_title, "method 'onTitleTextLongPressed'");
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                // Returns the fragment's result, so whether the long press is consumed is decided
                // there.
                return target.onTitleTextLongPressed();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read into a local before the field is nulled, so every reset below still
        // reaches the fragment.
        BusinessCreateFragment target = this.target;
        this.target = null;

        target.appBarLayout = null;
        target.toolbar = null;
        target.scrollView = null;
        target.contentView = null;
        target.errorLabel = null;
        target.businessNameTextLayout = null;
        target.businessNameEditText = null;
        target.ownerFirstNameTextLayout = null;
        target.ownerFirstNameEditText = null;
        target.ownerLastNameTextLayout = null;
        target.ownerLastNameEditText = null;
        target.enablePasswordsSwitch = null;
        target.createButtonLayout = null;
        target.createButton = null;
        target.progressBar = null;

        // The listeners are detached from the kept views last, after the fragment's fields are
        // cleared.
        createButtonView.setOnClickListener(null);
        createButtonView = null;
        titleView.setOnLongClickListener(null);
        titleView = null;
    }
}
