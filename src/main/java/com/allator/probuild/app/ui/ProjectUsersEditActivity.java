/*
 * Hosts ProjectUsersEditFragment for one project, whose key travels in the launch intent. It also
 * serves as that fragment's SelectionHost: selection changes update the action bar subtitle with a
 * collaborator count, and closing or saving finishes the activity. Back presses are offered to the
 * hosted fragment before the default handling runs.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.fragments.ProjectUsersEditFragment;

import java.util.Set;

public class ProjectUsersEditActivity extends AuthActivity implements ProjectUsersEditFragment.SelectionHost {

    /**
     *
     * @param context The parent Context
     * @param projectKey The projectKey which should be used.
     */
    public static Intent createIntent(Context context, String projectKey) {
        Intent intent = new Intent(context, ProjectUsersEditActivity.class);
        // This extra key must match the one read in onCreate; a null key is passed through
        // unchanged.
        intent.putExtra("bareteam.extra.projectKey", projectKey);
        return intent;
    }

    // ==============================================================================================
    // Activity Methods
    // ==============================================================================================

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onSelectionChanged(Set<String> selectedKeys) {
        // The count both picks the plural form and fills the format argument. For example, three
        // keys select the plural for 3 and fill in 3.
        getSupportActionBar().setSubtitle(getResources().getQuantityString(R.plurals.project_collaborators, selectedKeys.size(), selectedKeys.size()));
    }

    @Override
    public void onSaved() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Check for backHandling requirements
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A BackHandledFragment that returns true has consumed the press, and the activity stays
        // open. If it returns false, or the fragment is of any other type, the default back
        // behavior runs.
        if (fragment instanceof BackHandledFragment) {
            // We let the fragment decide if we should actually be going back.
            if (!((BackHandledFragment)fragment).onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ButterKnife.bind(this);

        // This is null when the intent lacks the extra, and it is passed to the fragment as is.
        String projectKey = getIntent().getStringExtra("bareteam.extra.projectKey");

        // Runs only on first creation; after recreation the fragment manager brings back the
        // fragment it already held.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.b(R.id.container, ProjectUsersEditFragment.newInstance(projectKey));
            transaction.i();
        }
    }
}
