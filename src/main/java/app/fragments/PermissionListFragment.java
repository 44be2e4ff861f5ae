/*
 * Shows a list of permissions built from a RoleMap and a PermissionMap, both made from the current
 * user's DatabasePaths. The fragment is a ready listener of both maps and hides its progress only
 * once both report ready. Tapping a permission opens PermissionActivity for a result, and an OK
 * result shows a confirmation snackbar. The maps and the adapter are created with each view and
 * released in onDestroyView. sessionManager must be injected before onCreate.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.allator.probuild.R;
import com.allator.probuild.app.data.global.Permission;
import com.allator.probuild.app.model.global.PermissionMap;
import com.allator.probuild.app.model.global.RoleMap;
import com.allator.probuild.app.ui.PermissionActivity;
import com.allator.probuild.app.util.ViewUtils;

import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.databinding.ProgressRecyclerBinding;
import app.listeners.ReadyListener;
import app.ui.adapters.PermissionListAdapter;

public class PermissionListFragment extends BaseListFragment implements ReadyListener, PermissionListAdapter.PermissionSelectListener {

    public static PermissionListFragment newInstance() {
        
        Bundle args = new Bundle();
        
        PermissionListFragment fragment = new PermissionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * Package-private so PermissionFragmentFieldInjector can set it; it is read in onCreate.
	 */
	UserSessionManager sessionManager;
	
    private DatabasePaths databasePaths;
    private PermissionListAdapter permissionAdapter;
    private RoleMap roleMap;
    private PermissionMap permissionMap;
    private ProgressRecyclerBinding binding;


    @Override
    public void onPermissionSelected(String key, Permission permission) {
        
        Intent intent = PermissionActivity.newIntent(getContext(), key,
                permission.getName(), permission.getDescription());
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onReady() {
        
        // Either map may call this first. It returns until the second one is ready too, so the
        // progress hides once, when the data is complete.
        if (!roleMap.isReady() || !permissionMap.isReady()) return;
        binding.progressLayout.setProgressVisible(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            Snackbar.make(binding.progressLayout, R.string.message_role_changed_success,
                    Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databasePaths = DatabasePaths.forDocuments(sessionManager.getCurrentUser());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        binding = ProgressRecyclerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each step undoes one setup step from onViewCreated. The maps and adapter are rebuilt
        // there, so each new view gets fresh instances.
        roleMap.removeReadyListener(this);
        roleMap.close();
        permissionMap.removeReadyListener(this);
        permissionMap.close();
        permissionAdapter.stopObserving();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        roleMap = new RoleMap(databasePaths);
        roleMap.addReadyListener(this);
        permissionMap = new PermissionMap(databasePaths);
        permissionMap.addReadyListener(this);
        permissionAdapter = new PermissionListAdapter(view.getContext(), roleMap, permissionMap, this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(permissionAdapter);
        ViewUtils.disableFocus(binding.recyclerView);
    }
}
