/*
 * A RecyclerView row with one switch for a role: bind sets the role id, label and checked state,
 * and every change to the switch is forwarded to the listener together with the id of the role
 * bound last. The holder registers itself as the switch's listener once, in the constructor, and
 * keeps that registration across rebinds.
 */
package app.chat.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.allator.probuild.R;
import com.allator.probuild.app.data.global.Role;

public class RoleViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

    private final SwitchCompat toggle;

    private final RoleToggleListener listener;

    private String roleId;

    private RoleViewHolder(View itemView, RoleToggleListener listener) {
        super(itemView);

        toggle = itemView.findViewById(R.id.toggle);
        toggle.setOnCheckedChangeListener(this);

        this.listener = listener;
    }

    public static RoleViewHolder create(ViewGroup parent, RoleToggleListener listener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_role, parent, false);
        return new RoleViewHolder(itemView, listener);
    }

    public void bind(String roleId, Role role, boolean isUsedRole) {
        // The id must be stored before setChecked below, because setChecked calls onCheckedChanged
        // whenever the checked state changes. That call then reports the new role, not the one
        // bound before recycling.
        this.roleId = roleId;

        toggle.setText(role.getName());
        // When the recycled switch's state differs from isUsedRole, this line alone fires the
        // listener, even though the user didn't tap anything.
        toggle.setChecked(isUsedRole);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Before the first bind, roleId is still null, so any toggle that happens then reports a
        // null id.
        listener.onRoleToggled(roleId, checked);
    }

    public interface RoleToggleListener {
        void onRoleToggled(String roleId, boolean checked);
    }
}
