/*
 * Edits an existing project, or collects input for a new one when no project key was passed in. In
 * edit mode each field widget is bound to its database reference. In create mode, values survive
 * re-creation through onSaveInstanceState and restoreState, and saveProject creates the project
 * through ProjectService before opening it. Client and address choices come back through
 * onActivityResult with request codes 1 to 3. Permissions arrive later through ActivityComponent
 * and refresh the menu and client options.
 */
package com.allator.probuild.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import core.ProjectService;
import core.SessionManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.allator.probuild.R;
import com.allator.probuild.app.common.NavigationActivity;
import com.allator.probuild.app.data.global.AddressLocation;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.model.users.TimesheetUser;
import com.allator.probuild.app.ui.ActivityComponent;
import com.allator.probuild.app.ui.dialogs.UnsavedChangesDialog;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.ErrorUtils;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.ViewUtils;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import clients.ClientLocation;
import database.DataService;
import dialogs.ClientOptionsDialog;
import dialogs.ConfirmDialog;
import dialogs.StatusPickerDialog;
import events.TeamEvent;
import fields.AddressField;
import fields.ClientField;
import fields.PickerField;
import fields.StatusField;
import fields.TextField;
import navigation.BackInterceptingFragment;
import storage.FileStore;
import validators.EmptyFieldValidator;

public class ProjectEditFragment extends BaseFragment implements ActivityComponent.MemberListener, BackInterceptingFragment, ClientOptionsDialog.Listener, TextField.Listener, AddressField.Listener, ClientField.Listener, PickerField.Listener, StatusPickerDialog.Listener, ConfirmDialog.DeleteConfirmListener, UnsavedChangesDialog.DialogListener {

    /**
     * Saved-state keys, written and read only in create mode.
     */
    private static final String EXTRA_PROJECT_KEY = "bareteam.extra.projectKey";
    private static final String STATE_PROJECT_STATUS = "bareteam.state.projectStatus";
    private static final String STATE_PROJECT_CLIENT_KEY = "bareteam.state.projectClientKey";
    private static final String STATE_PROJECT_ADDRESS = "bareteam.state.projectAddress";
    private static final String STATE_PROJECT_LAT_LNG = "bareteam.state.projectLatLng";

    /**
     * A null or empty key means create mode; every mode check uses TextUtils.isEmpty(projectKey).
     */
    public static ProjectEditFragment newInstance(String projectKey) {
        ProjectEditFragment fragment = new ProjectEditFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PROJECT_KEY, projectKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passed to ProjectService in onCreate, so it has to be injected by then.
     */
    @Inject
    FileStore projectRepository;

    @BindView(R.id.progress_layout) ProgressBarLayout progressLayout;
    @BindView(R.id.name_layout) TextInputValidatorLayout nameLayout;
    @BindView(R.id.description_layout) TextInputValidatorLayout descriptionLayout;
    @BindView(R.id.status_layout) View statusLayout;
    @BindView(R.id.client_layout) View clientLayout;
    @BindView(R.id.map_layout) View mapLayout;

    private ProjectEditListener listener;
    private DataService database;
    /**
     * Replaced by saveProject with the new project's key, after which every check treats the
     * fragment as editing.
     */
    private String projectKey;
    private ProjectService projectService;
    private TextField nameField;
    private TextField descriptionField;
    private StatusField statusField;
    private ClientField clientField;
    private AddressField mapField;
    /**
     * Null until onPermissionsLoaded; each permission check treats null as having no permission.
     */
    private UserPermissions permissions;

    /**
     * Counts name, description, address and client; status is not checked, so picking only a
     * status does not trigger the discard dialog.
     */
    private boolean hasUnsavedInput() {
        return !TextUtils.isEmpty(nameField.getText())
                || !TextUtils.isEmpty(descriptionField.getText())
                || mapField.getAddressLocation() != null
                || clientField.getClientKey() != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement ProjectEditListener.
        this.listener = (ProjectEditListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.database = DataService.getInstance(SessionManager.getInstance().getTeamKey());
        this.projectKey = FragmentUtils.requireArgs(this).getString(EXTRA_PROJECT_KEY);
        // Needs both the injected store and the team database set above.
        this.projectService = new ProjectService(projectRepository, database);

        setHasOptionsMenu(true);

        // Registers for permission and member callbacks; onDestroy removes the same registration.
        ActivityComponent.from(getActivity()).addListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_project_edit, menu);
        DrawableTintHelper.tintMenuIcons(getContext(), menu, R.color.white);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_edit, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityComponent.from(getActivity()).removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fields are created anew in each onViewCreated, so each one is released together with its
        // view.
        nameField.release();
        descriptionField.release();
        statusField.release();
        clientField.release();
        mapField.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // With no key nothing is stored yet, so delete means leave: the discard dialog appears
            // only when hasUnsavedInput finds input.
            case R.id.delete:
                if (TextUtils.isEmpty(projectKey)) {
                    if (hasUnsavedInput()) {
                        // Show dialog
                        showDiscardDialog();
                    } else {
                        // Close fragment
                        listener.deleteProject(projectKey);
                    }
                } else {
                    // Delete
                    showDeleteDialog();
                }
                return true;
            // Both items save; onPrepareOptionsMenu shows next for a new project and done for an
            // existing one.
            case R.id.done:
            case R.id.next:
                // Save
                saveProject();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Example: a new project shows only next; an existing one shows done, plus delete once
        // permissions are loaded and canModifyProjects is true.
        boolean isExistingProject = !TextUtils.isEmpty(projectKey);
        menu.findItem(R.id.next).setVisible(!isExistingProject);
        menu.findItem(R.id.done).setVisible(isExistingProject);
        menu.findItem(R.id.delete).setVisible(isExistingProject && permissions != null && permissions.canModifyProjects());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only create-mode status, client and address are saved; name and description are not
        // written here.
        if (TextUtils.isEmpty(projectKey)) {
            outState.putString(STATE_PROJECT_STATUS, statusField.getValue());
            outState.putString(STATE_PROJECT_CLIENT_KEY, clientField.getClientKey());
            // Address text and LatLng are stored separately; restoreState rebuilds the location
            // only when both come back.
            outState.putString(STATE_PROJECT_ADDRESS, mapField.getAddressLocation() != null ? mapField.getAddressLocation().getAddress() : null);
            outState.putParcelable(STATE_PROJECT_LAT_LNG, mapField.getLatLng());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final boolean editing = !TextUtils.isEmpty(projectKey);

        // Setup name field
        nameLayout.addValidator(new EmptyFieldValidator(R.string.project_name_empty));
        nameField = new TextField(nameLayout);
        // In create mode null is passed because no project exists to bind to.
        nameField.bind(editing ? database.projectName(projectKey).getReference() : null);
        nameField.setListener(this);

        // Setup description
        descriptionField = new TextField(descriptionLayout);
        descriptionField.bind(editing ? database.projectDescription(projectKey).getReference() : null);
        descriptionField.setListener(this);

        // Setup status
        statusField = new StatusField(statusLayout);
        statusField.setLabel(R.string.project_status_label);
        // The default status applies only to new projects.
        statusField.setUseDefaultValue(!editing);
        statusField.bind(editing ? database.projectStatus(projectKey).getReference() : null);
        statusField.setListener(this);

        // Setup client
        clientField = new ClientField(clientLayout, database);
        clientField.bind(editing ? database.projectClient(projectKey).getReference() : null);
        clientField.setClientListener(this);

        // Setup map
        mapField = new AddressField(mapLayout);
        mapField.bind(editing ? database.projectAddress(projectKey).getReference() : null);
        mapField.setListener(this);

        // Must follow construction of every field, since it sets values on them.
        restoreState(savedInstanceState);

        progressLayout.setProgressVisible(false);
    }

    // Restore state

    private void restoreState(Bundle savedInstanceState) {
        // Example: rotating while creating restores status, client and address; in edit mode the
        // bundle is ignored.
        if (savedInstanceState != null && TextUtils.isEmpty(projectKey)) {
            String status = savedInstanceState.getString(STATE_PROJECT_STATUS);
            String clientKey = savedInstanceState.getString(STATE_PROJECT_CLIENT_KEY);
            String address = savedInstanceState.getString(STATE_PROJECT_ADDRESS);
            LatLng latLng = savedInstanceState.getParcelable(STATE_PROJECT_LAT_LNG);

            statusField.setValue(status);
            clientField.setValue(clientKey);

            if (latLng != null && address != null) {
                AddressLocation addressLocation = new AddressLocation();
                addressLocation.setAddress(address);
                addressLocation.setLat(latLng.latitude);
                addressLocation.setLng(latLng.longitude);

                mapField.setValue(addressLocation);
            }
        }
    }

    private void saveProject() {
        // Proceeds only when validation passes, including the empty-name check added in
        // onViewCreated.
        if (ErrorUtils.validate(nameLayout, descriptionLayout)) {
            ViewUtils.hideKeyboard(getActivity());

            // Create only when no key is present
            if (TextUtils.isEmpty(projectKey)) {
                String name = nameField.getText();
                String description = descriptionField.getText();
                String status = statusField.getSelectedStatus();
                AddressLocation address = mapField.getAddressLocation();
                String clientKey = clientField.getClientKey();

                // Storing the returned key means a later save skips creation and only reopens the
                // project.
                projectKey = projectService.createProject(name, description, status, address, clientKey);
            }

            // In edit mode no values are gathered here; the project is simply opened.
            listener.openProject(projectKey);
        }
    }

    // Add client

    @Override
    public void pickClient() {
        // Request code 1, handled in onActivityResult together with the client list's code 2.
        Intent intent = NavigationActivity.createClientEditIntent(getContext(), null);
        startActivityForResult(intent, 1);
    }

    // Options

    private void showDeleteDialog() {
        // The tag lookup keeps repeated taps from stacking a second dialog.
        if (getFragmentManager() != null && getFragmentManager().findFragmentByTag(ConfirmDialog.class.getName()) == null) {
            ConfirmDialog dialog = ConfirmDialog.newInstance(R.string.dialog_delete_project_title, R.string.dialog_delete_project_message);
            // Targeting this fragment routes the dialog's result to the listener methods here.
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), ConfirmDialog.class.getName());
        }
    }

    private void showDiscardDialog() {
        if (getFragmentManager() != null && getFragmentManager().findFragmentByTag(UnsavedChangesDialog.class.getName()) == null) {
            UnsavedChangesDialog dialog = UnsavedChangesDialog.newInstance();
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), UnsavedChangesDialog.class.getName());
        }
    }

    // Confirmation

    @Override
    public void onConfirmDelete() {
        listener.deleteProject(projectKey);
    }

    // Activity results

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes: 1 from pickClient's client editor, 2 from openNavigation's client list, 3 from
        // startPlacePicker's autocomplete.
        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    ClientLocation clientLocation = (ClientLocation) data.getSerializableExtra("EXTRA_CLIENT_RECORD");
                    if (clientLocation != null) {
                        clientField.setValue(clientLocation.getClientKey());
                        // Prefill address
                        if (mapField.getAddressLocation() == null && clientLocation.getAddress() != null) {
                            AddressLocation addressLocation = new AddressLocation();
                            addressLocation.setAddress(clientLocation.getAddress());
                            addressLocation.setLat(clientLocation.getLat() != null ? clientLocation.getLat() : 0.0);
                            addressLocation.setLng(clientLocation.getLng() != null ? clientLocation.getLng() : 0.0);
                            mapField.setValue(addressLocation);
                        }
                    }
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // If the place has no LatLng, the address is kept with the location's default
                    // coordinates.
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    AddressLocation address = new AddressLocation();
                    address.setAddress(place.getAddress());
                    if (place.getLatLng() != null) {
                        address.setLat(place.getLatLng().latitude);
                        address.setLng(place.getLatLng().longitude);
                    }
                    mapField.setValue(address);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Field callbacks

    @Override
    public void startPlacePicker(AddressField addressField) {
        // Place picker
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        // These fields limit what the returned Place holds; code 3 reads the address and LatLng.
        Intent placePickerIntent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(requireActivity());
        startActivityForResult(placePickerIntent, 3);
    }

    @Override
    public void onFieldUpdated(String fieldKey, String value) {
        // The picked status arrives as fieldKey. A new project keeps it locally; an existing one
        // writes it through the service at once.
        if (TextUtils.isEmpty(projectKey)) {
            statusField.setValue(fieldKey);
        } else {
            projectService.updateStatus(projectKey, fieldKey);
        }
    }

    @Override
    public void onClientFieldClick(ClientField field) {
        ViewUtils.hideKeyboard(getActivity());
        // With client permission an options dialog offers choices; otherwise the client list opens
        // directly.
        if (permissions != null && permissions.canModifyClients()) {
            if (requireFragmentManager().findFragmentByTag(ClientOptionsDialog.class.getName()) == null) {
                ClientOptionsDialog dialog = ClientOptionsDialog.newInstance();
                dialog.setTargetFragment(this, 0);
                dialog.show(requireFragmentManager(), ClientOptionsDialog.class.getName());
            }
        } else {
            openNavigation();
        }
    }

    private void openNavigation() {
        // The true flag and request code 2 make the list return a client record to
        // onActivityResult.
        startActivityForResult(NavigationActivity.createClientListIntent(requireContext(), true), 2);
    }

    @Override
    public void openClientDetail(ClientField field) {
        startActivity(NavigationActivity.createClientDetailIntent(getContext(), field.getClientKey()));
    }

    @Override
    public void onClientChanged(ClientField field) {

    }

    @Override
    public void onTextFieldChanged(TextField field) {

    }

    @Override
    public boolean shouldInterceptField(TextField field) {
        return false;
    }

    @Override
    public void onMapFieldChanged(AddressField field) {

    }

    @Override
    public void onStatusChanged(PickerField field) {

    }

    @Override
    public void onStatusFieldClick(PickerField field) {
        ViewUtils.hideKeyboard(getActivity());
        // Only the status field opens the picker, preselected with its current value.
        if (field.equals(statusField)) {
            StatusPickerDialog dialog = StatusPickerDialog.newInstance(statusField.getValue());
            dialog.setTargetFragment(this, 0);
            dialog.show(requireFragmentManager(), StatusPickerDialog.class.getName());
        }
    }

    @Override
    public void onPermissionsLoaded(UserPermissions permissions) {
        this.permissions = permissions;
        // Invalidating the menu reruns onPrepareOptionsMenu, so delete can appear once permissions
        // allow it.
        FragmentUtils.invalidateMenu(this);
    }

    @Override
    public void onMemberSelected(TeamEvent teamEvent) {

    }

    @Override
    public void onRecordSelected(TimesheetUser timesheetUser) {

    }

    @Override
    public void onAddClientRequested() {
        openNavigation();
    }

    @Override
    public boolean handleBackPressed() {
        // Consumes back only for a new project with input; returning false lets normal back
        // handling run.
        if (TextUtils.isEmpty(projectKey) && hasUnsavedInput()) {
            showDiscardDialog();
            return true;
        }

        return false;
    }

    @Override
    public void onDeleteFinished(int requestCode, int resultCode) {
        // Removes the project through the service, then tells the host so it can close this
        // screen.
        projectService.deleteProject(projectKey);
        listener.deleteProject(projectKey);
    }

    /**
     * Implemented by the host activity; onAttach casts the context to it.
     */
    public interface ProjectEditListener {
        void openProject(String projectKey);

        void deleteProject(String projectKey);
    }
}
