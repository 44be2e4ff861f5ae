/*
 * Lets a signed-in user set a new password. The field is validated first, then a
 * ChangePasswordTask is started under a fixed task id through TaskManager while a modal progress
 * dialog is shown. The result comes back through a callback that is registered in onStart and
 * removed in onStop. Success shows a toast and closes the screen; failure shows a field or form
 * error and leaves the user on the form. A form-level error message survives recreation through
 * the saved instance state.
 */
package com.allator.probuild.app.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allator.probuild.R;
import com.allator.probuild.app.AppContext;
import com.allator.probuild.app.core.errors.PasswordEncryptionException;
import com.allator.probuild.app.core.tasks.ChangePasswordTask;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.FormHelper;
import com.allator.probuild.app.util.ViewUtils;

import dialog.ModalProgressDialog;
import lib.async.task.Task;
import lib.async.task.TaskManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import validation.RequiredFieldValidator;

public class ChangePasswordActivity extends AuthActivity implements TextView.OnEditorActionListener {

  private static final Logger logger = LoggerFactory.getLogger(ChangePasswordActivity.class);
  /**
   * One id is taken when the class loads and shared by every instance, so a recreated activity
   * checks and receives the same running task.
   */
  public static final int loaderId = AppContext.getInstance().nextTaskId();

  @BindView(R.id.scroll_view) ScrollView mScrollView;
  @BindView(R.id.content_main) ViewGroup mContentView;
  @BindView(R.id.password_text_layout) TextInputValidatorLayout mPasswordTextLayout;
  @BindView(R.id.password_text) EditText mPasswordText;

  // Loaders
  private TaskManager loaderManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_password);
    ButterKnife.bind(this);

    loaderManager = TaskManager.getInstance(this);

    mPasswordTextLayout.addValidator(new RequiredFieldValidator(R.string.edit_text_new_password_empty_error));
    mPasswordText.setOnEditorActionListener(this);

    // Restores the form error written in onSaveInstanceState; the key must match the one used
    // there.
    if (savedInstanceState != null) {
      // Get any error
      String errorMessage = savedInstanceState.getString("bareteam.state.error_message");
      FormHelper.setErrorMessage(mContentView, errorMessage);
    }

    ViewUtils.enableLayoutTransitions(mContentView);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("bareteam.state.error_message", FormHelper.getErrorMessage(mContentView));
    super.onSaveInstanceState(outState);
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    // Keeps the update item from starting a second submit while the task runs; the state is read
    // each time the menu is prepared.
    boolean isRunning = loaderManager.isRunning(loaderId);
    menu.findItem(R.id.update).setEnabled(!isRunning);
    return true;
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_change_password, menu);
    return true;
  }
  @Override
  public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
    // Fires on a hardware Enter key or the keyboard's Done action. Example: with the field empty,
    // submitPassword returns false and this returns true; with valid input it returns false.
    if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (id == EditorInfo.IME_ACTION_DONE)) {
      // Consume the action only when validation fails
      return !submitPassword();
    }

    return false;
  }
  @Override public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case R.id.update:
        submitPassword();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override public void onStart() {
    super.onStart();
    // The anonymous callback holds a reference to this activity, which is why it is registered
    // only between onStart and onStop.
    loaderManager.setCallback(loaderId, new TaskManager.Callback<Void, Void>() {

      @Override
      public void onFinished(Task loader, Void result) {

        if (loader.isSuccessful()) {
          onPasswordChangeSuccess();
        } else {
          showPasswordError(loader.getException());
        }
        // The progress dialog is removed after both success and failure.
        removeProgressDialog();
      }
    });
  }

  @Override public void onStop() {
    super.onStop();
    loaderManager.removeCallback(loaderId);
  }

  /**
   * Returns false only when validation fails. If the task is already running it still returns true
   * without starting another, so repeated Enter presses or menu taps send one request.
   */
  private boolean submitPassword() {

    // Reset error message
    FormHelper.setErrorMessage(mContentView, null);

    // Perform validation
    if (!ErrorUtils.focusFirstInvalid(mPasswordTextLayout)) {
      return false;
    }

    // Hide the keyboard
    ViewUtils.hideKeyboard(getCurrentFocus());

    // Start the change password task
    if (!loaderManager.isRunning(loaderId)) {

      String password = mPasswordText.getText().toString();

      final Task<String, Void, Void> accountCreateLoader =
          new ChangePasswordTask(getApplicationContext(), sessionManager2.getCurrentUser());
      accountCreateLoader.setParams(password);

      loaderManager.start(loaderId, accountCreateLoader);
      showProgressDialog();
    }

    return true;
  }

  private void showPasswordError(Exception e) {
    // An encryption failure is shown on the password field itself, with the form-level message
    // cleared. Any other exception becomes the form-level message built by ErrorUtils.
    if (e instanceof PasswordEncryptionException) {

      // Show field error;
      FormHelper.setErrorMessage(mContentView, null);
      mPasswordText.setError(getString(R.string.edit_text_password_encryption_error));

    } else {

      // Show general error
      FormHelper.setErrorMessage(mContentView, ErrorUtils.getErrorMessage(this, e));
    }

    // Set focus and display keyboard
    mPasswordText.requestFocus();
    ViewUtils.postRequestFocus(mPasswordText);

    // Scroll to top
    mScrollView.scrollTo(0, 0);

    logger.error("Failed to change password.", e);
  }

  private void showProgressDialog() {

    // The dialog is tagged with its class name, and removeProgressDialog looks it up by that same
    // tag.
    ModalProgressDialog dialog = ModalProgressDialog.Companion.createInstance();
    dialog.show(getSupportFragmentManager(), ModalProgressDialog.class.getName());
  }

  private void removeProgressDialog() {
    Fragment progressFragment =
        getSupportFragmentManager().findFragmentByTag(ModalProgressDialog.class.getName());
    // The lookup may find nothing, for example when no dialog is showing, and then the removal is
    // skipped.
    if (progressFragment != null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.remove(progressFragment);
      transaction.commit();
    }
  }

  private void onPasswordChangeSuccess() {
    Toast.makeText(this, R.string.settings_change_password_success, Toast.LENGTH_SHORT).show();
    finish();
  }
}
