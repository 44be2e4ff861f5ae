package com.allator.probuild.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allator.probuild.R;

import email.EmailComposerData;
import fragments.EmailComposerFragment;

/**
 * This {@link ActivityComponent} is used to open an {@link EmailComposerFragment} with a set of
 * defaults.
 *
 */
public class EmailComposerActivity extends ActivityComponent implements EmailComposerFragment.EmailComposerListener {

  //region //////////////////////////////////////////////////////////////// INITIALISATION =====v

  public static Intent createIntent(Context context, EmailComposerData defaultData) {
    // defaultData is stored as a Serializable extra. onCreate reads it back under the same key and
    // casts it to EmailComposerData.
    Intent intent = new Intent(context, EmailComposerActivity.class);
    intent.putExtra("EXTRA_DEFAULT_DATA", defaultData);
    return intent;
  }

  //endregion //////////////////////////////////////////////////////////////// INITIALISATION =====^

  //region //////////////////////////////////////// EMAIL COMPOSER LISTENER IMPLEMENTATION =====v

  @Override public void onEmailDataSubmitted(EmailComposerData emailComposerData) {
    Intent intent = new Intent();
    // The caller finds the composed data under EXTRA_COMPOSER_DATA. The result is only set on
    // submit, so leaving any other way returns no data.
    intent.putExtra("EXTRA_COMPOSER_DATA", emailComposerData);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }


  //endregion //////////////////////////////////////// EMAIL COMPOSER LISTENER IMPLEMENTATION =====^

  //region //////////////////////////////////////////////////////// ACTIVITY LIFECYCLE =====v

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_container);

    // Defaults are read and the fragment is made only on first creation. On recreation this step
    // is skipped.
    if (savedInstanceState == null) {
      EmailComposerData defaults = (EmailComposerData) getIntent().getSerializableExtra(
          "EXTRA_DEFAULT_DATA");
      getSupportFragmentManager().q()
          .b(R.id.container, EmailComposerFragment.newInstance(defaults))
          .i();
    }
  }

//endregion //////////////////////////////////////////////////////// ACTIVITY LIFECYCLE =====^

}
