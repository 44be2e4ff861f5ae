/*
 * Lists permissions using two loaders, which onViewCreated creates with the user's DataService and
 * hands to the adapter. The fragment listens to both loaders and hides the spinner only when both
 * report that they are loaded. Tapping a permission opens PermissionActivity for that user and
 * permission with request code 1, and an OK result shows a snackbar. onDestroyView detaches and
 * releases both loaders and clears the adapter.
 */
package com.allator.probuild.app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import c9.SessionManager;

import com.google.android.material.snackbar.Snackbar;
import com.allator.probuild.R;
import com.allator.probuild.app.data.global.Permission;
import com.allator.probuild.app.model.global.PermissionStore;
import com.allator.probuild.app.model.global.PhotoSyncManager;
import com.allator.probuild.app.ui.PermissionActivity;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.util.ViewUtils;

import dc.LoaderListener;

import mb.PermissionAdapter;

import v9.DataService;

/**
 * A fragment representing a list of Permission objects.
 */
public class PermissionListFragment extends Fragment implements LoaderListener,
        PermissionAdapter.PermissionClickListener {

    @BindView(R.id.progress_layout)
    ProgressBarLayout progressLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private PhotoSyncManager permissionLoader;
    private PermissionStore groupLoader;
    private DataService database;
    private PermissionAdapter permissionAdapter;

    /**
     * The argument bundle is empty, and nothing reads from it.
     */
    public static PermissionListFragment newInstance() {
        PermissionListFragment fragment = new PermissionListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPermissionClicked(String userKey, Permission permission) {
        Intent intent = PermissionActivity.createIntent(getContext(), userKey, permission.getName(), permission.getDescription());
        // Request code 1 is the value that onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code, or a cancelled result, shows nothing.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Snackbar.make(progressLayout, R.string.permissions_changed, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = DataService.forUser(SessionManager.getInstance().getCurrentUser());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed before release so that no load callback reaches the fragment
        // after its views are gone.
        permissionLoader.removeListener(this);
        permissionLoader.release();
        groupLoader.removeListener(this);
        groupLoader.release();
        permissionAdapter.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        permissionLoader = new PhotoSyncManager(database);
        permissionLoader.addListener(this);
        groupLoader = new PermissionStore(database);
        groupLoader.addListener(this);

        // The adapter gets both loaders, with this fragment as its click listener.
        permissionAdapter = new PermissionAdapter(view.getContext(), permissionLoader, groupLoader, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(permissionAdapter);
        ViewUtils.applyScrollBehavior(recyclerView);
    }

    @Override
    public void onDataLoaded() {

        // Either loader can call this; the spinner stays until both are loaded, whichever one
        // finishes first.
        if(permissionLoader.isLoaded() && groupLoader.isLoaded()) {
            progressLayout.setProgressVisible(false);
        }
    }
}
