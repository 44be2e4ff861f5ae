/*
 * Hosts the post editor fragment and turns its callbacks into activity results. All three
 * factories build one intent that carries a project key, a post key, an optional document key and
 * optional photo URIs. onCreate reads these back, sets the new-post title when the post key is
 * empty, and builds the fragment from them only on a fresh start. A save returns RESULT_OK and a
 * submit returns PostActivity's RESULT_UPDATED, both with the keys; a discard only shows a toast
 * and closes. Back presses go to the fragment first when it can intercept them.
 */
package com.allator.probuild.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.allator.probuild.R;

import java.util.ArrayList;
import java.util.List;

import base.BackInterceptingFragment;
import fragments.PostEditFragment;

/**
 * {@link PostEditActivity} hosts a {@link PostEditFragment} and
 * handles the result of the editing process.
 *
 */
public class PostEditActivity extends EditorBaseActivity implements PostEditFragment.PostEditListener {

  //region //////////////////////////////////////////////////// INITIALISATION =====v

  public static Intent createIntent(Context context, String projectKey, String postKey) {
    // Used for plain create or edit, with no document and no photos.
    return createIntentWithDocument(context, projectKey, postKey, null, null);
  }

  public static Intent createIntentWithPhotos(Context context,
      String projectKey,
      String postKey,
      List<Uri> photos) {
      return createIntentWithDocument(context, projectKey, postKey, null, photos);
  }

  public static Intent createIntentWithDocument(Context context,
      String projectKey,
      String postKey,
      String documentKey,
      List<Uri> photos) {
    Intent intent = new Intent(context, PostEditActivity.class);
    intent.putExtra(EXTRA_PROJECT_KEY, projectKey);
    intent.putExtra(EXTRA_POST_KEY, postKey);
    // The photo extra is written only when photos are given; otherwise onCreate reads null for it.
    if (photos != null){
      // Copied into an ArrayList because the extra requires that type, whatever List
      // implementation the caller passed.
      intent.putParcelableArrayListExtra(EXTRA_PHOTOS, new ArrayList<>(photos));
    }
    // A null documentKey is still stored and reads back as null.
    intent.putExtra(EXTRA_DOCUMENT, documentKey);
    return intent;
  }

  //endregion ///////////////////////////////////////////////////////////// ===v

  //region ///////// ^POST EDIT LISTENER IMPLEMENTATION =====v

  @Override public void onPostSaved(String projectKey, String postKey) {
    Intent intent = new Intent();
    intent.putExtra(EXTRA_PROJECT_KEY, projectKey);
    intent.putExtra(EXTRA_POST_KEY, postKey);
    // Returns both keys so the caller can locate the saved post.
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override public void onPostSubmitted(String projectKey, String postKey) {
    Intent intent = new Intent();
    intent.putExtra(EXTRA_PROJECT_KEY, projectKey);
    intent.putExtra(EXTRA_POST_KEY, postKey);
    // Uses PostActivity's result code, so callers that handle PostActivity results can treat a
    // submit as an update.
    setResult(PostActivity.RESULT_UPDATED, intent);
    finish();
  }

  @Override public void onPostDiscarded(String projectKey, String postKey) {
    Toast.makeText(this,
        R.string.post_discard_complete,
        Toast.LENGTH_SHORT).show();
    // No result is set here, so the caller gets the default cancelled result unless one was set
    // earlier.
    finish();
  }

//endregion ///// ^POST EDIT LISTENER IMPLEMENTATION =====^

  //region /////////////////////////////////////////////////////// ACTIVITY LIFECYCLE =====v

  @Override public void onBackPressed() {
    Fragment fragment = getSupportFragmentManager().k0(R.id.container);
    if (fragment instanceof BackInterceptingFragment) {
      // If the fragment reports that it handled back, the activity stays open; otherwise, and for
      // any other fragment type, normal back handling runs.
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

    String projectKey = getIntent().getStringExtra(EXTRA_PROJECT_KEY);
    String postKey = getIntent().getStringExtra(EXTRA_POST_KEY);
    ArrayList<Uri> attachedPhotos = getIntent().getParcelableArrayListExtra(
        EXTRA_PHOTOS);
    String documentKey = getIntent().getStringExtra(EXTRA_DOCUMENT);
    // An empty or missing post key means a new post; an existing post keeps the default title.
    if (TextUtils.isEmpty(postKey)) {
      setTitle(R.string.title_post_new);
    }
    // On recreation the fragment from the saved state is kept, so the transaction runs only on a
    // fresh start to avoid a duplicate.
    if (savedInstanceState == null) {
      getSupportFragmentManager().q()
          .b(R.id.container, PostEditFragment.newInstance(projectKey, postKey, attachedPhotos, documentKey))
          .i();
    }
  }

  //endregion //////////////////////////////////////////////////// ACTIVITY LIFECYCLE =====^

  //region /////////////////////////////////////////////////////// IDS AND LABELS =====v

  private static final String EXTRA_PROJECT_KEY = "bareteam.extra.projectKey";
  private static final String EXTRA_POST_KEY = "bareteam.extra.postKey";
  private static final String EXTRA_PHOTOS = "bareteam.extra.photoContentUris";
  private static final String EXTRA_DOCUMENT = "bareteam.extra.documentKey";

  //endregion //////////////////////////////////////////////////////// IDS AND LABELS =====v

}
