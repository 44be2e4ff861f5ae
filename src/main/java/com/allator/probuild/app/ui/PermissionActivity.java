/*
 * Hosts PermissionEditFragment for one permission, whose key, name and description arrive as
 * intent extras. It closes when the fragment saves or cancels, or when the signed-in account is
 * not a team admin. A save returns RESULT_OK; cancel and the admin check finish without setting a
 * result.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ui.injection.BooleanProvider;
import com.allator.probuild.app.R;
import com.allator.probuild.app.model.users.UserListItem;
import app.dialog.PermissionEditFragment;

public class PermissionActivity extends AuthActivity implements PermissionEditFragment.Listener {

    public static Intent newIntent(Context context, String permissionKey, String permissionName, String description) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("bareteam.extra.permissionKey", permissionKey);
        intent.putExtra("bareteam.extra.permissionName", permissionName);
        intent.putExtra("bareteam.extra.permissionDescription", description);
        return intent;
    }

    @Override
    protected void onUserAccountUpdated(UserListItem account) {
        // Reached through AuthActivity's user updates; a non-admin account gets a toast and the
        // activity closes, while a null account is ignored.
        if (account != null && !account.isTeamAdmin()) {
            Toast.makeText(this, R.string.admin_only, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onSaved() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCancelled() {
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contents);
        // Back goes to the fragment first when it implements BooleanProvider; default back
        // handling runs when it returns false or the fragment is missing or of another type.
        if (!(fragment instanceof BooleanProvider) || !((BooleanProvider) fragment).handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity);
        String key = getIntent().getStringExtra("bareteam.extra.permissionKey");
        String name = getIntent().getStringExtra("bareteam.extra.permissionName");
        String description = getIntent().getStringExtra("bareteam.extra.permissionDescription");
        setTitle(name);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contents, PermissionEditFragment.newInstance(key, name, description))
                    .commit();
        }
    }

}
