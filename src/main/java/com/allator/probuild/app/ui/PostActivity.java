package com.allator.probuild.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.allator.probuild.R;

import fragments.PostFragment;

/**
 * {@link PostActivity} is used to create a container for a
 * {@link fragments.PostFragment} and to
 * receive the events from that {@link Fragment}.
 *
 */
public class PostActivity extends ContainerBaseActivity implements PostFragment.PostListener {

  //region ///////////////////////////////////////////////////////////////////// INITIALISATION =====^

  public static Intent createIntent(Context context,
      String projectKey, String postKey, boolean addComment) {
    // The keys are not checked. Null values reach PostFragment unchanged.
    Intent intent = new Intent(context, PostActivity.class);
    intent.putExtra(EXTRA_PROJECT_KEY, projectKey);
    intent.putExtra(EXTRA_POST_KEY, postKey);
    intent.putExtra(EXTRA_ADD_COMMENT, addComment);
    return intent;
  }

  //endregion /////////////////////////////////////////////////////////////////////// ===v

  //region /////////////////////////////////////////////// POST FRAGMENT INTERFACE  =====v

  @Override public void onPostUpdated() {
    // Sets a result without finishing. If several events happen, the caller receives the last
    // result that was set.
    setResult(RESULT_UPDATED);
  }

  @Override public void onCommentAdded() {
    setResult(RESULT_COMMENT_ADDED);
  }

  @Override public void onPostDeleted() {
    // Deletion is the only post event that also closes the activity.
    setResult(RESULT_DELETED);
    finish();
  }

//endregion ////////////////////////////////////////////// POST FRAGMENT INTERFACE =====^

  //region /////////////////////////////////////////////////////// ACTIVITY LIFECYCLES ===== v

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_container);
    ButterKnife.bind(this);

    // show the post fragment if it isn't already there
    if (savedInstanceState == null) {
      String projectKey = getIntent().getStringExtra(EXTRA_PROJECT_KEY);
      String postKey = getIntent().getStringExtra(EXTRA_POST_KEY);
      // Defaults to false when the extra is absent.
      boolean addComment = getIntent().getBooleanExtra(EXTRA_ADD_COMMENT, false);
      getSupportFragmentManager().q()
          .b(R.id.container,
              PostFragment.newInstance(projectKey, postKey, addComment))
          .i();
    }
  }

  //endregion ////////////////////////////////////////////////////// ACTIVITY LIFECYCLES =====^

  //region //////////////////////////////////////////////////////////////////// LABELS AND IDS ===== v

  public static final int RESULT_UPDATED =
      Activity.RESULT_FIRST_USER + 1;
  /**
   * These codes start above RESULT_FIRST_USER, so they never equal RESULT_OK or RESULT_CANCELED.
   * PostEditActivity also returns RESULT_UPDATED.
   */
  public static final int RESULT_COMMENT_ADDED =
      Activity.RESULT_FIRST_USER + 2;
  public static final int RESULT_DELETED =
      Activity.RESULT_FIRST_USER + 3;

  private static final String EXTRA_PROJECT_KEY =
      "bareteam.extra.projectKey";
  private static final String EXTRA_POST_KEY =
      "bareteam.extra.postKey";
  private static final String EXTRA_ADD_COMMENT =
      "bareteam.extra.addComment";

  //endregion ///////////////////////////////////////////////////////////// LABELS AND IDS =====^

}
