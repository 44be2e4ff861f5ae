/*
 * Hosts ItemEditFragment to create or edit one item, identified by an optional key extra, and
 * turns its callbacks into activity results. A save returns RESULT_OK with the key and item, and a
 * delete returns code 2 with the key. A discard finishes with no result set. The screen closes if
 * permissions change to forbid editing documents, and back presses go to the fragment first when
 * it implements BooleanProvider.
 */
package com.allator.probuild.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.allator.probuild.R;
import com.allator.probuild.app.data.items.Item;
import com.allator.probuild.app.data.users.UserPermissions;

import app.fragments.ItemEditFragment;

import app.ui.injection.BooleanProvider;

public class ItemEditActivity extends AuthActivity implements ItemEditFragment.ItemEditListener {

    /**
     * A null key means a new item, so onCreate shows the create title.
     */
    public static Intent createIntent(Context context) {
        return createIntentWithKey(context, null);
    }

    public static Intent createIntentWithKey(Context context, String itemKey) {
        Intent intent = new Intent(context, ItemEditActivity.class);
        intent.putExtra("bareteam.extra.itemKey", itemKey);
        return intent;
    }

    @Override
    protected void onPermissionsChanged(UserPermissions permissions) {
        // Null permissions are ignored; only an explicit loss of the modify right closes the
        // screen.
        if (permissions != null && !permissions.canModifyDocuments()) {
            // Leave this activity if you no longer have permission to do this
            Toast.makeText(this, R.string.error_permissions_modified, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void saveItem(String itemKey, Item item) {
        Intent intent = new Intent();
        intent.putExtra("bareteam.extra.itemKey", itemKey);
        intent.putExtra("bareteam.extra.item", item);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void deleteItem(String itemKey) {
        Intent intent = new Intent();
        intent.putExtra("bareteam.extra.itemKey", itemKey);
        // Custom code 2 lets the caller tell a deletion apart from a RESULT_OK save.
        setResult(2, intent);
        finish();
    }

    @Override
    public void discardItem(String itemKey) {
        // No setResult call here, so the caller gets RESULT_CANCELED unless a result was set
        // earlier.
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        if (fragment instanceof BooleanProvider) {
            // True means the fragment handled the press; only false runs the default back action.
            boolean backHandled = ((BooleanProvider)fragment).handleBackPressed();
            if (!backHandled) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_frame);

        String itemKey = getIntent().getStringExtra("bareteam.extra.itemKey");
        // Both a null key and an empty key count as creating a new item.
        if (TextUtils.isEmpty(itemKey)) {
            setTitle(R.string.activity_itemmain_create_title);
        }

        // Added only on first creation, so recreation does not replace the restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame, ItemEditFragment.newInstance(itemKey))
                    .commit();
        }
    }
}
