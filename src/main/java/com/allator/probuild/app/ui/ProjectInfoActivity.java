/*
 * Shows a project's info screen. createIntent stores the project key as an extra. onCreate loads
 * the container layout and, only on a fresh start, builds a ProjectInfoFragment for that key into
 * the container. On recreation the key is not read again, because the fragment from the saved
 * state is kept.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.allator.probuild.R;
import com.allator.probuild.app.ui.fragments.ProjectInfoFragment;

/**
 * {@link ProjectInfoActivity} creates a {@link ProjectInfoFragment} for the specified project.
 *
 */
public class ProjectInfoActivity extends ProjectInfoBaseActivity {

    //region //////////////////////////////////////////////////// INITIALISATION =====v

    public static Intent createIntent(Context context, String projectKey) {
        Intent intent = new Intent(context, ProjectInfoActivity.class);
        // The key may be null; it is passed through unchecked to the fragment.
        intent.putExtra(EXTRA_PROJECT_KEY, projectKey);
        return intent;
    }

    //endregion ///////////////////////////////////////////////////////////// ===v

    //region /////////////////////////////////////////////////////// ACTIVITY LIFECYCLE =====v
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);
        ButterKnife.bind(this);

        // Skipped when saved state exists, so the container is not filled a second time after a
        // configuration change.
        if (savedInstanceState == null) {
            String projectKey = getIntent().getStringExtra(EXTRA_PROJECT_KEY);
            getSupportFragmentManager().q()
                    .b(R.id.container, ProjectInfoFragment.newInstance(projectKey))
                    .i();
        }
    }

    //endregion //////////////////////////////////////////////// ACTIVITY LIFECYCLE =====^

    //region /////////////////////////////////////////////////////////// IDS =====v

    private static final String EXTRA_PROJECT_KEY
            = "bareteam.extra.projectKey";

    //endregion ///////////////////////////////////////////////////////////// IDS =====^

}
