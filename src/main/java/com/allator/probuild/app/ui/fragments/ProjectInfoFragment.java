/*
 * Shows one project's details as rows bound to repository references, and offers edit and delete
 * menu actions that depend on the user's permissions. onCreate builds a repository for the session
 * user and a presenter, reads the project key from the arguments and registers with the activity
 * component as a member listener. onViewCreated then builds five rows across three containers,
 * each bound to one project field. Permission updates arrive in onPermissionsChanged, which stores
 * them and invalidates the menu so that onPrepareOptionsMenu recomputes which items are visible.
 * Deleting goes through a confirm dialog; the rows are released in onDestroyView and the listener
 * is removed in onDestroy.
 */
package com.allator.probuild.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import javax.inject.Inject;

import session.ProjectPresenter;
import session.SessionManager;

import com.allator.probuild.R;
import com.allator.probuild.app.common.NavigationActivity;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.model.users.TimesheetUser;
import com.allator.probuild.app.ui.ActivityComponent;
import com.allator.probuild.app.ui.ProjectEditActivity;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.FragmentUtils;

import events.TeamEvent;

import storage.FileStore;

import dialogs.ConfirmDialog;

import rows.AddressRow;
import rows.ClientRow;
import rows.InfoRow;
import rows.StatusRow;

import repository.DataService;

public class ProjectInfoFragment extends BaseFragment
        implements ActivityComponent.MemberListener, InfoRow.RowListener, ConfirmDialog.DeleteConfirmListener {


    /**
     * Argument key under which newInstance stores the project key and onCreate reads it back.
     */
    public static final String EXTRA_PROJECT_KEY = "bareteam.extra.projectKey";

    private ProjectPresenter projectPresenter;
    private DataService projectRepository;
    private String projectKey;

    @BindView(R.ViewIds.progress_layout)
    ProgressBarLayout progressBarLayout;
    @BindView(R.ViewIds.first_container)
    LinearLayout firstContainerLayout;
    @BindView(R.ViewIds.second_container)
    LinearLayout secondContainerLayout;
    @BindView(R.ViewIds.third_container)
    LinearLayout thirdContainerLayout;

    private InfoRow nameRow;
    private InfoRow descriptionRow;
    private InfoRow statusRow;
    private ClientRow clientRow;
    private AddressRow addressRow;
    /**
     * Null until the first onPermissionsChanged call; while it is null, onPrepareOptionsMenu keeps
     * edit and delete hidden.
     */
    private UserPermissions permissions;
    /**
     * Must already be set when onCreate runs, because the presenter is built from it there.
     */
    @Inject
    FileStore projectStore;

    /**
     * Only the project key goes into the arguments, so the fragment can be recreated from them
     * alone.
     */
    public static ProjectInfoFragment newInstance(String projectKey) {
        ProjectInfoFragment fragment = new ProjectInfoFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PROJECT_KEY, projectKey);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onRowChanged(InfoRow row) {
        // the address row follows the project name
        if (row.equals(nameRow))
            addressRow.setProjectName(nameRow.getValue());
    }

    @Override
    public void onPermissionsChanged(UserPermissions permissions) {
        this.permissions = permissions;
        // The progress bar stays up until permissions are known, because the menu cannot be
        // decided before then.
        progressBarLayout.setProgressVisible(false);
        FragmentUtils.invalidateMenu(this);
    }

    @Override
    public void onConfirmed(int index, int tag) {
        // index and tag are ignored. The delete is issued first, then the hosting activity is
        // finished. The null check covers a callback that arrives after the fragment is detached.
        projectPresenter.deleteProject(projectKey);

        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onTimesheetUserChanged(TimesheetUser user) {

    }

    @Override
    public void onTeamEvent(TeamEvent event) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the user in the session at creation time; a later user change does not rebuild the
        // repository.
        projectRepository = DataService.forUser(SessionManager.getInstance().getUser());
        projectPresenter = new ProjectPresenter(projectStore, projectRepository);

        Bundle args = FragmentUtils.requireArgs(this);

        // getString yields null if the key was never put, so the fragment should be created
        // through newInstance.
        projectKey = args.getString(EXTRA_PROJECT_KEY);

        // Without this, neither onCreateOptionsMenu nor onPrepareOptionsMenu is called for this
        // fragment.
        setHasOptionsMenu(true);

        // Pairs with the removal in onDestroy; it lets onPermissionsChanged reach this fragment.
        ActivityComponent.from(getActivity()).addMemberListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_project_info, menu);

        DrawableTintHelper.tintMenu(getContext(), menu, R.color.white);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_project_info, container, false);

        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ActivityComponent.from(getActivity()).removeMemberListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The rows are created in onViewCreated, so they are released with the view. A recreated
        // view builds new rows, and every row must exist here or this throws NullPointerException.
        nameRow.release();
        descriptionRow.release();
        statusRow.release();
        clientRow.release();
        addressRow.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.ViewIds.edit) {
            startActivity(ProjectEditActivity.createIntentForProject(getContext(), projectKey));
            return true;
        }
        else if (itemId == R.ViewIds.delete) {
            FragmentManager manager = requireFragmentManager();

            // Looking up the dialog by its class-name tag stops repeated taps from stacking a
            // second confirm dialog.
            if (manager.findFragmentByTag(ConfirmDialog.class.getName()) == null) {
                ConfirmDialog dialog = ConfirmDialog.newInstance(
                        R.string.dialog_delete_project_title,
                        R.string.dialog_delete_project_message);

                // Setting the target fragment lets the dialog call back onConfirmed on this
                // fragment.
                dialog.setTargetFragment(this, 0);
                dialog.show(requireFragmentManager(), ConfirmDialog.class.getName());
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Edit and delete are shown or hidden together, from one permission check.
        boolean canModifyProjects = (permissions != null && permissions.canModifyProjects());

        menu.findItem(R.ViewIds.edit).setVisible(canModifyProjects);
        menu.findItem(R.ViewIds.delete).setVisible(canModifyProjects);
    }

    @Override
    public boolean onRowAction(InfoRow row, int position) {
        // Only the client row's action is handled, by opening navigation for that client; every
        // other row gets false.
        if (row.equals(clientRow)) {
            startActivity(NavigationActivity.createIntent(requireContext(), clientRow.getClientKey()));
            return true;
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Name, description and status are placed in the first container, the client row in the
        // second and the address row in the third. Each is bound to the reference of one project
        // field for projectKey.
        nameRow = InfoRow.create(firstContainerLayout);
        nameRow.setLabel(R.string.project_name_label);
        nameRow.bind(projectRepository.projectName(projectKey).getReference());
        nameRow.setListener(this);

        descriptionRow = InfoRow.create(firstContainerLayout);
        descriptionRow.setLabel(R.string.project_description_label);
        descriptionRow.bind(projectRepository.projectDescription(projectKey).getReference());
        descriptionRow.setListener(this);

        // Declared as an InfoRow but built by StatusRow, so it shares the listener and release
        // handling of the other rows.
        statusRow = StatusRow.createStatusRow(firstContainerLayout);
        statusRow.setLabel(R.string.project_status_label);
        statusRow.bind(projectRepository.projectStatus(projectKey).getReference());
        statusRow.setListener(this);

        // Unlike the other rows, the client row takes the repository and gets an icon.
        clientRow = ClientRow.createClientRow(secondContainerLayout, projectRepository);
        clientRow.setLabel(R.string.project_client_label);
        clientRow.bind(projectRepository.projectClient(projectKey).getReference());
        clientRow.setIcon(R.drawable.ic_contacts);
        clientRow.setListener(this);

        addressRow = AddressRow.createAddressRow(thirdContainerLayout);
        addressRow.setLabel(R.string.project_address_label);
        addressRow.bind(projectRepository.projectAddress(projectKey).getReference());
        addressRow.setListener(this);
    }
}
