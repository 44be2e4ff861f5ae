/*
 * Shows the users of one project. The intent carries a project key, and onCreate builds a
 * ProjectUsersFragment for it into the container on a fresh start. The fragment reports back
 * through the listener methods: subtitle changes are forwarded through S0, a close request
 * finishes the activity, and map requests are ignored. Back presses go to the fragment first when
 * it can intercept them.
 */
package com.allator.probuild.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.allator.probuild.R;

import base.BackInterceptingFragment;
import fragments.ProjectUsersFragment;

/**
 * {@link ProjectUserListActivity} hosts the {@link ProjectUsersFragment}.
 *
 */
public class ProjectUserListActivity
    extends ProjectUserBaseActivity
    implements ProjectUsersFragment.ProjectUsersListener {

  //region /////////////////////////////////////////////////// INITIALISATION =====v

  public static Intent createIntent(Context context, String projectKey) {
    Intent intent = new Intent(context, ProjectUserListActivity.class);
    intent.putExtra(EXTRA_PROJECT_KEY, projectKey);
    return intent;
  }

  //endregion ////////////////////////////////////////////////////// ===v

  //region ////////////////////////// MEMBERS FRAGMENT INTERFACE =====v

  @Override public void onShowMap() {
  }

  @Override public void onSubtitleChanged(String subtitle) {
    S0().setSubtitle(subtitle);
  }

//endregion //////////////////////// MEMBERS FRAGMENT INTERFACE =====^

  //region /////////////////////////////////////////// ACTIVITY LIFECYCLE =====v

  @Override public void onBackPressed() {
    Fragment fragment = getSupportFragmentManager().k0(R.id.container);
    if (fragment instanceof BackInterceptingFragment) {
      // A BackInterceptingFragment that returns true from handleBackPressed keeps the activity
      // open; for false, or for any other fragment, default back handling runs.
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

    // Read on every creation, but used only when the fragment is first built.
    String projectKey =
        getIntent().getStringExtra(EXTRA_PROJECT_KEY);

    if (savedInstanceState == null) {
      getSupportFragmentManager().q()
          .b(R.id.container,
              ProjectUsersFragment.newInstance(projectKey))
          .i();
    }
  }

  @Override public void onClose() {
    // No result is set before finishing, so the caller receives the default cancelled result.
    finish();
  }

  //endregion //////////////////////////////////////// ACTIVITY LIFECYCLE =====^

  //region ///////////////////////////////////////// IDS AND LABELS =====v

  private static final String EXTRA_PROJECT_KEY = "bareteam.extra.projectKey";

  //endregion ////////////////////////////////////// IDS AND LABELS =====^

}
