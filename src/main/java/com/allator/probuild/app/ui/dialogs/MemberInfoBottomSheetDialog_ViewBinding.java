/*
 * Connects the member-info bottom sheet's views to the dialog's fields, and later clears them. The
 * constructor looks up each view by resource id inside the given root view, casts it to the
 * expected type and stores it on the target. unbind releases those same fields and can succeed
 * only once: the first call nulls the stored target, so any later call throws.
 */
package com.allator.probuild.app.ui.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.widget.TimeFormatterTextView;

import butterknife.internal.Utils;

public class MemberInfoBottomSheetDialog_ViewBinding implements Unbinder {
    /**
     * Holds the dialog until unbind runs; null means the bindings were already cleared.
     */
    private MemberInfoBottomSheetDialog target;

    @UiThread
    public MemberInfoBottomSheetDialog_ViewBinding(MemberInfoBottomSheetDialog target, View source) {
        this.target = target;

        // In ButterKnife this lookup fails if the id is missing or the view has another type. The
        // quoted field name goes into that error message.
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_main, "field 'contentLayout'", ViewGroup.class);
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", ImageView.class);
        target.onlineIndicatorView = Utils.findRequiredViewAsType(source, R.id.online_indicator, "field 'onlineIndicatorView'", ImageView.class);
        // The view at last_seen must be a TimeFormatterTextView, not just any TextView, or this
        // cast fails.
        target.lastSeen = Utils.findRequiredViewAsType(source, R.id.last_seen, "field 'lastSeen'", TimeFormatterTextView.class);
        target.memberNameView = Utils.findRequiredViewAsType(source, R.id.account_name_text, "field 'memberNameView'", TextView.class);
        target.role = Utils.findRequiredViewAsType(source, R.id.role, "field 'role'", TextView.class);
        target.viewProfileButton = Utils.findRequiredViewAsType(source, R.id.view_profile_button, "field 'viewProfileButton'", Button.class);
        target.viewTimesheetButton = Utils.findRequiredViewAsType(source, R.id.view_timesheet_button, "field 'viewTimesheetButton'", Button.class);
        target.directMessageItemView = Utils.findRequiredViewAsType(source, R.id.direct_message_item, "field 'directMessageItemView'", TextView.class);
        target.callItemView = Utils.findRequiredViewAsType(source, R.id.call_item, "field 'callItemView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MemberInfoBottomSheetDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so a repeated unbind stops at the guard above.
        this.target = null;

        target.contentLayout = null;
        target.avatarView = null;
        target.onlineIndicatorView = null;
        target.lastSeen = null;
        target.memberNameView = null;
        target.role = null;
        target.viewProfileButton = null;
        target.viewTimesheetButton = null;
        target.directMessageItemView = null;
        target.callItemView = null;
    }
}
