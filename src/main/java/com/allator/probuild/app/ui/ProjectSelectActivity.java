/*
 * Lets the user pick a project from ProjectListFragment and returns the chosen project key as
 * RESULT_OK; the project and location given to the callback are not passed back.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.ui.injection.ProjectLocationListener;
import com.google.android.gms.maps.model.LatLng;
import com.allator.probuild.app.R;
import com.allator.probuild.app.data.projects.Project;
import app.fragments.ProjectListFragment;

public class ProjectSelectActivity extends AuthActivity implements ProjectLocationListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, ProjectSelectActivity.class);
    }

    @Override
    public void onProjectSelected(String projectKey, Project project, LatLng location) {
        Intent intent = new Intent();
        intent.putExtra("bareteam.extra.projectKey", projectKey);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity);
        Toolbar toolbar = findToolbar();
        // Skipped when no toolbar is found; otherwise the subtitle is the choose_x string filled
        // with the project label.
        if (toolbar != null) {
            toolbar.setSubtitle(getString(R.string.choose_x, getString(R.string.project)));
        }
        // Only on first creation, so a recreated activity keeps its restored list fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contents, ProjectListFragment.newInstance())
                    .commit();
        }
    }

}
