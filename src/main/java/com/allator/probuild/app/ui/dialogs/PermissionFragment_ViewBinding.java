/*
 * Binds the permission screen's progress layout, scroll view, description text, two recycler views
 * and add-user button from a root view, and clears them again on unbind. Each view is found by
 * resource id and cast to its field's type. After unbind the fragment's view fields are null, so
 * code that runs later must not touch them.
 */
package com.allator.probuild.app.ui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

import butterknife.internal.Utils;

public class PermissionFragment_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run; a second unbind throws.
     */
    private PermissionFragment target;

    @UiThread
    public PermissionFragment_ViewBinding(PermissionFragment target, View source) {
        this.target = target;

        // In ButterKnife this fails if the id is missing or the view is not a ProgressBarLayout.
        // The quoted field name appears in that error.
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", ProgressBarLayout.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
        target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionText'", TextView.class);
        target.rolesRecyclerView = Utils.findRequiredViewAsType(source, R.id.roles_recycler_view, "field 'rolesRecyclerView'", RecyclerView.class);
        target.usersRecyclerView = Utils.findRequiredViewAsType(source, R.id.users_recycler_view, "field 'usersRecyclerView'", RecyclerView.class);
        target.addUserButton = Utils.findRequiredViewAsType(source, R.id.add_user_button, "field 'addUserButton'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PermissionFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so a repeated call stops at the guard above.
        this.target = null;

        target.progressLayout = null;
        target.scrollView = null;
        target.descriptionText = null;
        target.rolesRecyclerView = null;
        target.usersRecyclerView = null;
        target.addUserButton = null;
    }
}
