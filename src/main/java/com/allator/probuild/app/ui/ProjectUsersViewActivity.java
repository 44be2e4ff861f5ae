/*
 * Shows the users of one project by hosting ProjectUsersViewFragment in the single-container
 * layout. The project key comes from the intent extra that createIntent writes.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.fragments.ProjectUsersViewFragment;

public class ProjectUsersViewActivity extends AuthActivity {

    /**
     * @param context The parent Context
     * @param projectKey The projectKey which should be used.
     */
    public static Intent createIntent(Context context, String projectKey) {
        Intent intent = new Intent(context, ProjectUsersViewActivity.class);
        // The same extra key is read back in onCreate, so the two must stay in step.
        intent.putExtra("bareteam.extra.projectKey", projectKey);
        return intent;
    }

    // ==============================================================================================
    // Activity Methods
    // ==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ButterKnife.bind(this);

        String projectKey = getIntent().getStringExtra("bareteam.extra.projectKey");

        // Skipped on recreation, since the fragment manager restores the fragment it already held.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.b(R.id.container, ProjectUsersViewFragment.newInstance(projectKey));
            transaction.i();
        }
    }
}
