/*
 * Confirmation dialog for deleting the signed-in user's business. It loads the full member list on
 * creation and shows a progress layout until the list is loaded, then fades in the delete button.
 * Pressing the button removes every other member, deletes the team and finally removes the user's
 * own membership. Nothing is deleted while the list is still loading.
 */
package com.allator.probuild.app.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import core.SessionManager;

import database.DataService;

import listeners.LoaderListener;

import team.TeamEditor;

import com.allator.probuild.R;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserEntry;
import com.allator.probuild.app.model.users.UserList;

import java.util.Collection;

public class DeleteBusinessConfirmationDialog extends DialogFragment {

  @BindView(R.id.progress_layout) FrameLayout progressLayout;
  @BindView(R.id.delete_business_button) Button deleteBusinessButton;

  private User user;
  private TeamEditor dataStore;
  private UserList memberList;

  public interface DeleteCallback {
  }

  /**
   * The binding class wires this handler to the dialog_cancel_button view.
   */
  @OnClick
  public void onCancelButtonPressed() {
    dismiss();
  }

  /**
   * The binding class wires this handler to delete_business_button; a press before the member list
   * loads does nothing.
   */
  @OnClick
  public void onDeleteBusinessButtonPressed() {
    if (deleteBusinessMembers()) {
      getDeleteCallback();
    }
  }

  /**
   * Returns false and changes nothing until the list is loaded. The loop skips the current user,
   * whose membership is removed only after the team is deleted.
   */
  private boolean deleteBusinessMembers() {
    if (memberList.isLoaded()) {
      for (UserEntry member : (Collection<UserEntry>) memberList.getItems()) {
        if (!TextUtils.equals(member.getUserKey(), user.getUserKey())) {
          dataStore.removeMember(member.getUserKey());
        }
      }

      dataStore.deleteTeam();
      dataStore.removeMember(user.getUserKey());
      return true;
    }

    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    user = SessionManager.getInstance().getCurrentUser();
    dataStore = new TeamEditor(DataService.forUser(user));
    memberList = new UserList(user, DataService.forUser(user));
    memberList.setIncludeAll(true);
    memberList.addListener(progressListener);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = View.inflate(getContext(), R.layout.dialog_delete_business_confirmation, null);
    ButterKnife.bind(this, view);

    // If the list finished loading before the dialog was built, the button is shown at once rather
    // than waiting for a later load event.
    progressLayout.setAlpha(memberList.isLoaded() ? 0f : 1f);
    deleteBusinessButton.setAlpha(memberList.isLoaded() ? 1f : 0f);

    return new AlertDialog.Builder(requireContext())
      .setTitle(R.string.delete_business_confirmation_dialog_title)
      .setView(view)
      .create();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    memberList.removeListener(progressListener);
  }

  /**
   * Runs on list load events and fades the progress layout out and the button in once loading is
   * complete.
   */
  private LoaderListener progressListener = () -> {
    if (memberList.isLoaded()) {
      progressLayout.animate().alpha(0f);
      deleteBusinessButton.animate().alpha(1f);
    }
  };

  private DeleteCallback getDeleteCallback() {
    getTargetFragment();
    getContext();
    return null;
  }
}
