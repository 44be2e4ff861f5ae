package com.allator.probuild.app.model.global;

import android.text.TextUtils;

import com.allator.probuild.app.data.global.Role;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Writes a permission's allowed roles as one line of role names in the roles' order (named by
 * PermissionListAdapter, not in the tree). When every role is allowed the line is the all label;
 * when none is, the none label (null for an empty line).
 */
public class RoleLabelFormatter {

    private final String allLabel;
    private final String noneLabel;

    public RoleLabelFormatter(String allLabel, String noneLabel) {
        this.allLabel = allLabel;
        this.noneLabel = noneLabel;
    }

    public String formatRoles(RoleMap roles, Set<String> allowedKeys, String separator) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < roles.getCount(); i++) {
            String key = roles.getKeyAt(i);
            if (allowedKeys.contains(key)) {
                Role role = roles.getValueAt(i);
                names.add(role != null && role.getName() != null ? role.getName() : key);
            }
        }
        if (names.isEmpty()) {
            return noneLabel;
        }
        if (roles.getCount() > 1 && names.size() == roles.getCount()) {
            return allLabel;
        }
        return TextUtils.join(separator, names);
    }
}
