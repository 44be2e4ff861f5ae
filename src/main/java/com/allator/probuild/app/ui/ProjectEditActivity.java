package com.allator.probuild.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.allator.probuild.R;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.ui.fragments.ProjectEditFragment;

import base.BackInterceptingFragment;
import fragments.ProjectUsersFragment;

/**
 * An {@link Activity} for creating new projects and for editing existing ones.
 * The {@link Activity} simply hosts {@link ProjectEditFragment} and waits for
 * the necessary callbacks to do things like show the added users on another
 * {@link Fragment} or to close itself for successfully created and
 * edited projects.
 *
 */
public class ProjectEditActivity
    extends ProjectEditBaseActivity
    implements ProjectEditFragment.ProjectEditListener, ProjectUsersFragment.ProjectUsersListener {

  //region //////////////////////////////////////////////////// INITIALISATION =====v

  public static Intent createIntent(Context context) {
    return new Intent(context, ProjectEditActivity.class);
  }

  public static Intent createIntentForProject(Context context, String projectKey) {
    Intent intent = new Intent(context, ProjectEditActivity.class);
    intent.putExtra(EXTRA_PROJECT_KEY, projectKey);
    return intent;
  }

  //endregion ///////////////////////////////////////////////////////////// ===v

  //region //////////////////////////////// PROJECT EDIT BASE IMPLEMENTATIONS ===== v

  @Override protected void checkPermissions(UserPermissions permissions) {
    // Null permissions keep the editor open. Only a known lack of modify rights closes it.
    if (permissions != null && !permissions.canModifyProjects()) {
      Toast.makeText(this, R.string.project_edit_permission_missing, Toast.LENGTH_SHORT)
          .show();
      finish();
    }
  }

  //endregion ///////////////////////////// PROJECT EDIT BASE IMPLEMENTATIONS =====^

  //region ///////////////////////// PROJECT USERS LISTENER IMPLEMENTATION =====v

  @Override public void onSubtitleChanged(String subtitle) {
    S0().setSubtitle(subtitle);
  }

//endregion ///////////////// PROJECT USERS LISTENER IMPLEMENTATION =====^

  //region ///////////////////////// PROJECT EDIT LISTENER IMPLEMENTATION =====v

  @Override public void onShowMap() {
    // Nothing opens until a key exists. For a new project, that key is set by openProject.
    if (!TextUtils.isEmpty(projectKey)) {
      startActivity(MapActivity.createIntent(ProjectEditActivity.this, projectKey, null));
    }
  }

  /**
   * For a new project the key is kept and the users step replaces the editor. For an existing
   * project the key is returned with RESULT_OK and the activity closes.
   */
  @Override public void openProject(String projectKey) {
    this.projectKey = projectKey;
    if (isNewProject) {
      setTitle(R.string.title_project_users);
      getSupportFragmentManager().q()
          .r(R.id.container, ProjectUsersFragment.newInstance(projectKey))
          .i();
    } else {
      Intent intent = new Intent();
      intent.putExtra(EXTRA_PROJECT_KEY, projectKey);
      setResult(Activity.RESULT_OK, intent);
      finish();
    }
  }

  /**
   * Closes without setting a result.
   */
  @Override public void deleteProject(String projectKey) {
    finish();
  }

  @Override public void onClose() {
    finish();
  }

//endregion /////// PROJECT EDIT LISTENER IMPLEMENTATION =====^

  //region /////////////////////////////////////////////////////// ACTIVITY LIFECYCLE =====v

  @Override public void onBackPressed() {
    Fragment fragment = getSupportFragmentManager().k0(R.id.container);
    if (fragment instanceof BackInterceptingFragment) {
      if (!((BackInterceptingFragment) fragment).handleBackPressed()) {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_container);
    ButterKnife.bind(this);

    // The saved key takes precedence over the intent, because openProject may have set it after
    // launch.
    projectKey = savedInstanceState != null
        ? savedInstanceState.getString(EXTRA_PROJECT_KEY)
        : getIntent().getStringExtra(EXTRA_PROJECT_KEY);
    // determine the title to show
    isNewProject = TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_PROJECT_KEY));
    // isNewProject comes from the intent, not the saved key, so it stays true after a new project
    // has a key. A key then means the users step is showing.
    if (isNewProject && !TextUtils.isEmpty(projectKey)) {
      setTitle(R.string.title_project_users);
    } else if (isNewProject) {
      setTitle(R.string.title_project_new);
    }

    // On recreation no fragment is made here, so whichever step was showing, editor or users, is
    // not replaced by a new editor.
    if (savedInstanceState == null) {
      // show the project edit fragment
      getSupportFragmentManager().q()
          .b(R.id.container, ProjectEditFragment.newInstance(projectKey))
          .i();
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeps a key set by openProject across recreation. onCreate reads it before the intent.
    outState.putString(EXTRA_PROJECT_KEY, projectKey);
  }

  //endregion //////////////////////////////////////////////// ACTIVITY LIFECYCLE =====^

  //region /////////////////////////////////////////////////////// INPUTS AND OUTPUTS =====v

  private static final String EXTRA_PROJECT_KEY = "bareteam.extra.projectKey";

  //endregion ///////////////////////////////////////////// INPUTS AND OUTPUTS =====^

  //region /////////////////////////////////////////////////////// FIELDS =====v

  private boolean isNewProject;
  private String projectKey;

  //endregion //////////////////////////////////////////////////// FIELDS =====^

}
