/*
 * Hosts ContractEditFragment to create or edit a contract and turns the fragment's callbacks into
 * activity results. The three factory methods fill one intent through buildIntent, and onCreate
 * reads the same three extras back for the fragment. A save returns RESULT_OK with the key and
 * contract, and a delete returns code 2 with the key. An archive finishes with no result set. The
 * screen closes itself if permissions change to forbid editing documents, and back presses go to
 * the fragment first when it implements BooleanProvider.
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
import com.allator.probuild.app.data.contracts.Contract;
import com.allator.probuild.app.data.users.UserPermissions;

import app.fragments.ContractEditFragment;

import app.ui.injection.BooleanProvider;

public class ContractEditActivity extends AuthActivity implements ContractEditFragment.ContractEditListener {

    /**
     * The boolean argument fills the default-toggle extra, not the document-edit one; edit mode is
     * false and the key is null, so onCreate shows the create title.
     */
    public static Intent createDefaultToggleIntent (Context context, boolean documentEditMode) {
        return buildIntent(context, false, documentEditMode, null);
    }

    /**
     * Document edit mode is on and the default toggle is off for the given contract.
     */
    public static Intent createDocumentEditIntent (Context context, String contractKey) {
        return buildIntent(context, true, false, contractKey);
    }

    public static Intent createContractIntent (Context context, String contractKey) {
        return buildIntent(context, false, false, contractKey);
    }

    /**
     * All three extras are written every time, so a missing key arrives as a null extra and
     * onCreate treats it as creating a new contract.
     */
    private static Intent buildIntent (Context context, boolean documentEditMode, boolean defaultEnabled, String key) {
        Intent intent = new Intent(context, ContractEditActivity.class);
        intent.putExtra("EXTRA_CONTRACT_DOCUMENT_EDIT_MODE", documentEditMode);
        intent.putExtra("EXTRA_CONTRACT_DEFAULT_TOGGLE_ENABLED", defaultEnabled);
        intent.putExtra("EXTRA_CONTRACT_KEY", key);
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
    public void onContractDeleted(String key) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_CONTRACT_KEY", key);
        // Code 2 is a custom result distinct from the RESULT_OK used for a save, which lets the
        // caller tell a deletion apart.
        setResult(2, intent);
        finish();
    }

    @Override
    public void onContractArchived(String key) {
        // No setResult call here, so the caller receives RESULT_CANCELED unless a result was set
        // earlier.
        finish();
    }

    @Override
    public void onContractSaved(String key, Contract contract) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_CONTRACT_KEY", key);
        intent.putExtra("EXTRA_CONTRACT", contract);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        if (fragment instanceof BooleanProvider) {
            // The fragment returns true when it consumed the press; only false falls through to
            // the default back action.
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

        String key = getIntent().getStringExtra("EXTRA_CONTRACT_KEY");
        boolean documentEditMode = getIntent().getBooleanExtra("EXTRA_CONTRACT_DOCUMENT_EDIT_MODE", false);
        boolean defaultSetting = getIntent().getBooleanExtra("EXTRA_CONTRACT_DEFAULT_TOGGLE_ENABLED", false);
        // TextUtils.isEmpty treats both null and "" as a new contract; otherwise the default title
        // stays.
        if (TextUtils.isEmpty(key)) {
            setTitle(R.string.activity_contractmain_create_title);
        }

        // Only on first creation; after recreation the restored fragment keeps its own arguments
        // and state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame, ContractEditFragment.newInstance(key, documentEditMode, defaultSetting))
                    .commit();
        }
    }
}
