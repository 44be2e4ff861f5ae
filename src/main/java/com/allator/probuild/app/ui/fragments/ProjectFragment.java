/*
 * Shows one project's post feed in a list that slides over a map area managed by the host
 * activity, and routes every feed, menu and dialog action to the right activity, dialog or project
 * write. The project record listener and the permissions callback both call checkAccess, which
 * sends users who are neither members nor admins out, and otherwise calls markLastRead; the
 * last-posts query also calls markLastRead. Scroll events feed computeMapFraction, whose result
 * moves the host sheet and the overlay, while expandMap and collapseMap switch to and from a full
 * map view. Sharing a document takes two steps: an activity result stores a pending document key
 * and name, kept across recreation in the saved state, and a role dialog then supplies the values
 * that sendPendingDocument posts. Listeners are paired by lifecycle: the project reference in
 * onCreate and onDestroy, the repository in onViewCreated and onDestroyView, and the last-posts
 * query in onStart and onStop.
 */
package com.allator.probuild.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import core.Analytics;
import core.ProjectActions;
import core.SessionManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.R;
import com.allator.probuild.app.common.NavigationActivity;
import com.allator.probuild.app.common.data.FilePreviewOptions;
import com.allator.probuild.app.common.data.FileReference;
import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog;
import com.allator.probuild.app.data.global.AddressLocation;
import com.allator.probuild.app.data.projects.Post;
import com.allator.probuild.app.data.projects.Project;
import com.allator.probuild.app.data.projects.ProjectUserState;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.documents.ui.DocumentActivity;
import com.allator.probuild.app.model.global.PhotoSyncManager;
import com.allator.probuild.app.model.users.TimesheetUser;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserList;
import com.allator.probuild.app.posts.model.PostViewModel;
import com.allator.probuild.app.projects.model.ProjectViewModel;
import com.allator.probuild.app.ui.ActivityComponent;
import com.allator.probuild.app.ui.PostActivity;
import com.allator.probuild.app.ui.PostEditActivity;
import com.allator.probuild.app.ui.ProjectEditActivity;
import com.allator.probuild.app.ui.ProjectInfoActivity;
import com.allator.probuild.app.ui.ProjectUserListActivity;
import com.allator.probuild.app.ui.StoragePhotoPagerActivity;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.util.DataMapper;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.IntentUtils;
import com.allator.probuild.app.util.ViewUtils;
import com.allator.probuild.barestorage.BareFileProvider;

import loader.LoaderListener;

import filestore.FileStore;

import documentpicker.DocumentRecord;

import app.di.DependencyProvider;

import posts.PostRepository;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import projecthost.BackInterceptingFragment;
import projecthost.ProjectHost;

import postlist.PostCallbacks;
import postlist.ProjectAdapter;

import dialogs.ConfirmDialog;
import dialogs.DocumentOptionsDialog;
import dialogs.DocumentRolesDialog;
import dialogs.ProjectAction;
import dialogs.ProjectDetailsListener;
import dialogs.ProjectInfoDialog;
import dialogs.ProjectPanelListener;
import dialogs.RoleSelectDialog;
import dialogs.StatusDialog;

import photos.PhotoBatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import teamevents.TeamEvent;

import callbacks.ProjectAccessCallbacks;
import callbacks.UserCallbacks;

import dataservice.DataService;

import clientpicker.ClientLocation;

import tracking.AnalyticsTracker;

import projectdata.PhotoEntry;
import projectdata.ProjectData;
import projectdata.ProjectHeader;
import projectdata.ProjectRepository;

import storage.StoragePhoto;

/**
 * The many listener interfaces let the adapter, the host activity and the dialogs (which reach
 * this fragment through setTargetFragment) all call back into this one object.
 */
public class ProjectFragment extends BaseFragment implements LoaderListener,
        ActivityComponent.MemberListener, ProjectAccessCallbacks.ProjectAccessListener,
        StatusDialog.Listener, UserCallbacks.UserListener, PostCallbacks,
        ProjectDetailsListener, ProjectPanelListener, View.OnClickListener,
        ProjectInfoDialog.Listener, ConfirmDialog.Listener,
        BackInterceptingFragment, RoleSelectDialog.Listener {

    private static final Logger LOG = LoggerFactory.getLogger(ProjectFragment.class);

    /**
     * Read in onCreate; if the fragment has no arguments, projectKey is null and every project
     * reference is built from that null key.
     */
    private static final String ARG_PROJECT_KEY = "bareteam.extra.projectKey";

    /**
     * Each request code below is matched in onActivityResult; any other code falls through to the
     * superclass there.
     */
    private static final int REQUEST_EDIT_POST = 3001;
    private static final int REQUEST_VIEW_POST = 3000;
    private static final int REQUEST_ADD_LOCATION = 3004;
    private static final int REQUEST_SELECT_CLIENT = 3005;
    /**
     * Used both for new documents from a template and for opening existing documents, so results
     * from either path reach the same branch in onActivityResult.
     */
    private static final int REQUEST_SELECT_DOCUMENT_TEMPLATE = 3006;

    /**
     * Bundle keys for the document waiting for a role choice, so a rotation between the picker
     * result and the role dialog does not lose it.
     */
    private static final String STATE_PENDING_DOCUMENT_KEY = "STATE_PENDING_DOCUMENT_KEY";
    private static final String STATE_PENDING_DOCUMENT_NAME = "STATE_PENDING_DOCUMENT_NAME";

    private static final int REQUEST_DOCUMENT_PICKER = 3003;

    /**
     * Passed to RoleSelectDialog and checked in onRoleSelected; it is a dialog request code, not
     * an activity request code, so it never reaches onActivityResult.
     */
    private static final int REQUEST_ROLE_SELECT = 100;

    private String projectKey;
    private LinearLayoutManager layoutManager;
    private ProjectActions projectActions;
    private PostRepository postRepository;
    /**
     * Pixel height of the map strip above the list; computeMapFraction divides by it, so it must
     * be non-zero.
     */
    private float mapVisibleHeight;
    private DatabaseReference projectRef;
    /**
     * Key of the newest post in the last-posts window that the server has already received; null
     * when there is none, in which case markLastRead writes nothing.
     */
    private String lastPostKey;

    /**
     * False until the first global layout; before then view heights are zero, so
     * updateOverlayPosition does nothing.
     */
    private boolean layoutReady;
    private PhotoSyncManager globalRepository;
    private DataService database;
    private User currentUser;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.progress)
    ProgressBarLayout progressBarLayout;

    @BindView(R.id.overlay)
    View overlay;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.expand_more)
    FloatingActionButton expandMoreFab;

    @BindView(R.id.expand_less)
    FloatingActionButton expandLessFab;

    @BindView(R.id.map_layout)
    ViewGroup mapLayout;
    /**
     * Built in onCreate against the parent fragment manager; pickImages invokes it, and picked
     * images arrive in onImagesPicked.
     */
    private Function1<Boolean, Unit> imagePickerCallback;

    /**
     * True while the map fills the screen; updateOverlayPosition stops moving the sheet then, so
     * scroll events do not fight the expanded state. It is not saved to the bundle, only kept on
     * the fragment instance.
     */
    private boolean mapExpanded;

    private ProjectViewModel viewModel;
    private Query lastMessagesQuery;

    private ProjectHost host;
    private Project project;

    /**
     * Separates "not loaded yet" from "loaded but null": checkAccess waits in the first case and
     * denies access in the second.
     */
    private boolean projectLoaded;

    /**
     * The project key travels in the arguments bundle so the fragment can be recreated by the
     * framework with the same key.
     */
    public static ProjectFragment newInstance(String projectKey) {
        ProjectFragment fragment = new ProjectFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PROJECT_KEY, projectKey);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Both are read in onCreate to build ProjectActions and ProjectRepository, so they must be set
     * before onCreate runs.
     */
    FileStore storageHelper;
    DependencyProvider fileHelper;

    private ProjectAdapter adapter;
    private UserPermissions userPermissions;
    /**
     * Document key chosen in the delete-post action; the confirm dialog only returns a message id,
     * so onDialogConfirmed reads this field to know what to delete.
     */
    private String deletePostKey;
    private ProjectRefreshListener refreshListener;
    private UserList userRepository;
    private ProjectRepository projectRepository;
    /**
     * Pending document awaiting roles; set by promptForDocumentRole and cleared by
     * sendPendingDocument whether or not a post was created.
     */
    private String pendingDocumentKey;
    private String pendingDocumentName;

    /**
     * Fires on every change to the project record for as long as it is attached (from onCreate to
     * onDestroy), so access is rechecked whenever membership changes.
     */
    private final ValueEventListener projectListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // If the mapped project is null, checkAccess below treats it as no access and exits.
            project = DataMapper.toObject(dataSnapshot, Project.class);
            projectLoaded = true;
            checkAccess();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Needs both the project and the permissions; whichever of the two callbacks arrives second
     * does the real check, the first one returns without effect. A finishing activity is skipped
     * so a second Toast and exit are not triggered during teardown.
     */
    private void checkAccess() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (projectLoaded && userPermissions != null) {
            // Access is granted when the current user's key is in the project's users map, or when
            // the user is an admin; a null project denies access.
            if (project == null || !(project.getUsers().containsKey(currentUser.getUserKey()) ||
                    userPermissions.isAdmin())) {
                Toast.makeText(getContext(), R.string.project_no_access, Toast.LENGTH_SHORT).show();

                host.exitAccessDenied();
            } else {
                markLastRead();
            }
        }
    }

    /**
     * Attached in onStart and removed in onStop, so reads are only marked while the project is on
     * screen.
     */
    private final ValueEventListener lastMessageListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
            LOG.error("Failed to get last message for chat.", databaseError.toException());
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Reset before scanning so a window with no server-received posts leaves the key null
            // instead of keeping an older value.
            lastPostKey = null;
            if (snapshot.exists()) {
                for (DataSnapshot s : snapshot.getChildren()) {
                    Post post = DataMapper.toObject(s, Post.class);
                    // skip posts not yet received by the server
                    if (post == null || post.getReceivedServerSide() == null) {
                        continue;
                    }
                    // Firebase returns the children in key order, oldest first, so the last post
                    // that passes the check overwrites earlier ones and ends up as the newest
                    // received post.
                    lastPostKey = s.getKey();
                }
            }
            markLastRead();
        }
    };

    /**
     * Creates a post carrying the pending document, addressed to the keys chosen in the role
     * dialog. The post key comes from push(), which generates a new unique key on the client; the
     * post is only created when the document key, name and new key are all non-null.
     */
    private void sendPendingDocument(ArrayList<String> userKeys) {
        String documentKey = pendingDocumentKey;
        String documentName = pendingDocumentName;
        String newPostKey = database.postsOf(projectKey).reference().push().getKey();
        if (documentKey != null && documentName != null && newPostKey != null) {
            PostViewModel.PostDocumentData documentData = new PostViewModel.PostDocumentData(documentKey, null, documentName);
            postRepository.registerDocument(documentKey, projectKey);
            projectActions.createPost(projectKey, newPostKey, userKeys, null, documentData);
        }
        // Cleared in every case so a later role selection cannot resend the same document.
        pendingDocumentKey = null;
        pendingDocumentName = null;
    }

    /**
     * Repeats the access rule of checkAccess so a user without access never writes a read marker.
     */
    private void markLastRead() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!projectLoaded || project == null || userPermissions == null ||
                !(project.getUsers().containsKey(currentUser.getUserKey()) || userPermissions.isAdmin())) {
            return;
        }
        ProjectUserState userState = project.getUserStates().get(currentUser.getUserKey());
        if (lastPostKey != null) {
            // Push keys sort in creation order, so a plain string comparison means the marker only
            // moves forward: if the stored key is the newer one, compareTo is negative and nothing
            // is written. A missing state or missing stored key always gets the new value.
            if (userState == null || userState.getLastReadPostKey() == null ||
                    lastPostKey.compareTo(userState.getLastReadPostKey()) > 0) {
                database
                        .userStateOf(projectKey, currentUser.getUserKey())
                        .reference()
                        .setValue(lastPostKey);
            }
        }
    }

    /**
     * The activity must implement both ProjectHost and ProjectRefreshListener; otherwise these
     * casts throw ClassCastException when the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (ProjectHost) context;
        refreshListener = (ProjectRefreshListener) context;
    }

    /**
     * The order of steps matters: currentUser is needed by DataService.forUser, and the database
     * is needed by every repository and by the references built below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mapVisibleHeight = getResources().getDimensionPixelSize(R.dimen.map_visible_height);

        currentUser = SessionManager.getInstance().getCurrentUser();

        database = DataService.forUser(currentUser);

        postRepository = new PostRepository(database);
        projectActions = new ProjectActions(storageHelper, database);

        // The project key must be read before the repositories and references are built, since all
        // of them are scoped to it.
        projectKey = getArguments() != null ? getArguments().getString(ARG_PROJECT_KEY) : null;
        projectRepository = new ProjectRepository(fileHelper, database, currentUser.getTeamKey(),
                currentUser.getUserKey(), projectKey);
        userRepository = new UserList(currentUser, database);
        globalRepository = new PhotoSyncManager(database);

        projectRef = database.projectOf(projectKey).reference();
        // Attached here, not in onStart, so the access check keeps running while the view is
        // destroyed; it is removed in onDestroy.
        projectRef.addValueEventListener(projectListener);

        // Only the last six posts are checked: if none of them has reached the server yet,
        // lastPostKey stays null and no read marker is written.
        lastMessagesQuery = database.postsOf(projectKey).reference().limitToLast(6);

        setHasOptionsMenu(true);

        // Registers for permission and user callbacks from the activity; removed again in
        // onDestroy.
        ActivityComponent.from(getActivity()).addMemberListener(this);

        // Restores a document that was waiting for the role dialog when the fragment was
        // recreated.
        if (savedInstanceState != null) {
            pendingDocumentKey = savedInstanceState.getString(STATE_PENDING_DOCUMENT_KEY);
            pendingDocumentName = savedInstanceState.getString(STATE_PENDING_DOCUMENT_NAME);
        }

        viewModel = new ViewModelProvider(this)
                .get(ProjectViewModel.class);

        // Created in onCreate so the picker registration exists before the fragment starts; picked
        // images are routed to onImagesPicked.
        imagePickerCallback = ImageRequestDialog.Companion.create(getParentFragmentManager(),
                this, this::onImagesPicked);
    }

    /**
     * Returns Unit.INSTANCE because the method reference is used as a Kotlin Function1.
     */
    private Unit onImagesPicked(List insertInfos) {
        startPostEdit(insertInfos);
        return Unit.INSTANCE;
    }

    private void startPostEdit(List insertInfos) {
        startActivityForResult(PostEditActivity.createImagePostIntent(getContext(), projectKey, null,
                insertInfos), REQUEST_EDIT_POST);
    }

    /**
     * Releases the repositories built in onCreate and detaches the project listener; the
     * view-level listener is removed earlier, in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        projectRepository.release();
        userRepository.release();
        globalRepository.release();
        projectRef.removeEventListener(projectListener);

        ActivityComponent.from(getActivity()).removeMemberListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_project, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    /**
     * Builds the adapter on each new view, because onDestroyView releases the previous adapter.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        adapter = new ProjectAdapter(currentUser, database, projectKey, projectRepository,
                userRepository, globalRepository, this);
        adapter.setListener(this);
        adapter.setSecondaryListener(this);
        adapter.setUser(ActivityComponent.from(getActivity()).getTimesheetUser());
        adapter.setPermissions(ActivityComponent.from(getActivity()).getPermissions());

        // Repository loads call back into onDataLoaded; unregistered in onDestroyView.
        projectRepository.registerListener(this);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                updateOverlayPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page only when scrolling stops with the last item visible and the
                // repository reports more data, so a single fling asks for at most one page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 &&
                            projectRepository.hasMore()) {
                        projectRepository.loadMore();
                    }
                }
            }
        });

        // Kept hidden until the first layout, when the list height is known and it can start fully
        // below the screen and slide up.
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so this setup runs only on the first layout pass.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutReady = true;
                recyclerView.setVisibility(View.VISIBLE);
                // Translating by the full height puts the list just out of view; the overlay is
                // placed so its bottom edge sits at the list's bottom.
                recyclerView.setTranslationY(recyclerView.getHeight());
                overlay.setTranslationY(recyclerView.getHeight() - overlay.getHeight());
                updateOverlayPosition();

                if (projectRepository.isLoaded()) {
                    progressBarLayout.setProgressVisible(false);
                }

                // mapExpanded is kept on the fragment instance, so a view recreated on the same
                // instance restores the full map state instead of sliding the list in.
                if (mapExpanded) {
                    fab.hide();
                    host.setSheetOffset(1);
                    expandMoreFab.hide();
                    expandLessFab.show();
                    overlay.setClickable(false);
                } else {
                    // Animates the list and overlay from their off-screen positions to zero,
                    // giving the slide-in effect.
                    recyclerView.animate().translationY(0);
                    overlay.animate().translationY(0);
                    host.setSheetOffset(0);
                }
                ViewUtils.updateLayout(recyclerView);
            }
        });

        overlay.setOnClickListener(this);
        fab.setOnClickListener(this);
        expandMoreFab.setOnClickListener(this);
        expandLessFab.setOnClickListener(this);

        DrawableTintHelper.tintDrawable(getContext(), expandMoreFab.getDrawable(), R.color.gray_dark);
        DrawableTintHelper.tintDrawable(getContext(), expandLessFab.getDrawable(), R.color.gray_dark);

        // Configures the host for this screen; the host's own floating button and back button are
        // turned off because this fragment shows its own.
        host.setProjectKey(projectKey);
        host.setToolbarEnabled(true);
        host.setFabEnabled(false);

        host.setBackEnabled(false);

        // Observed with the view lifecycle owner so the observer stops with the view and never
        // calls the released adapter.
        viewModel.getPhotoState()
                .observe(getViewLifecycleOwner(), this::submitPhotos);
    }

    private void submitPhotos(PhotoBatch batch) {
        adapter.setPhotos(batch);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_project_edit, menu);

        DrawableTintHelper.tintMenuIcons(getContext(), menu, R.color.white);
    }

    /**
     * userPermissions is null until onPermissionsLoaded, so the delete item stays hidden until the
     * permissions arrive and allow project changes.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.done).setVisible(false);
        menu.findItem(R.id.next).setVisible(false);

        menu.findItem(R.id.delete).setVisible(userPermissions != null && userPermissions.canModifyProjects());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            // The tag check prevents a second dialog from a double tap.
            if (getParentFragmentManager().findFragmentByTag(ConfirmDialog.class.getName()) == null) {
                ConfirmDialog dialog = ConfirmDialog.newInstance(R.string.dialog_delete_project_title,
                        R.string.dialog_delete_project_message);
                // The dialog reports back through onDialogConfirmed, where the title resource id
                // passed here tells a project delete from a post delete.
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), ConfirmDialog.class.getName());
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Mirrors onViewCreated: the repository stops calling this fragment and the adapter is
     * released together with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        projectRepository.unregisterListener(this);
        adapter.release();
    }

    /**
     * Stores the permissions, passes them to the adapter and refreshes the fragment, then runs
     * checkAccess, which may now be the second of its two required inputs.
     */
    @Override
    public void onPermissionsLoaded(UserPermissions permissions) {
        userPermissions = permissions;
        adapter.setPermissions(permissions);

        FragmentUtils.refresh(this);
        checkAccess();
    }

    @Override
    public void onProjectDetailsRequested() {
        startActivity(NavigationActivity.createProjectMembersIntent(requireContext(), projectKey));
    }

    /**
     * Looks the post up by document key and opens the attachment's own document key in edit mode;
     * nothing opens if the post or attachment is missing.
     */
    @Override
    public void onDocumentOpenRequested(String postKey, String documentKey) {
        ProjectData project = projectRepository.getProject(documentKey);
        if (project != null && project.getPost() != null && project.getPost().getDocumentAttachment() != null) {
            openDocument(project.getPost().getDocumentAttachment().getDocumentKey(), null, true);
        }
    }

    /**
     * Builds the full photo list of the post so the pager can swipe between photos, with the
     * clicked photo as the start item; nothing opens if the photo key is not found in the post's
     * storage.
     */
    @Override
    public void onPhotoClicked(View v, String postKey, String documentKey, String photoKey) {
        ProjectData project = projectRepository.getProject(documentKey);

        if (project != null) {
            ArrayList<FileReference> fileList = new ArrayList<>();

            for (StoragePhoto photo : project.getPhotoStorage().getPhotos()) {
                fileList.add(new FileReference.StorageFileReference(photo.getStoragePath(), photo.getFileName()));
            }

            PhotoEntry entry = project.getPhotoStorage().findEntry(photoKey);

            StoragePhoto photo = entry != null ? entry.getPhoto() : null;

            if (photo != null) {
                startActivity(StoragePhotoPagerActivity.createIntent(requireContext(), fileList,
                        new FileReference.StorageFileReference(photo.getStoragePath(), photo.getFileName()),
                        new FilePreviewOptions(false, true, false)));
            }
        }
    }

    /**
     * Shows the roles dialog with the post's current user roles, only when the post is found and
     * no roles dialog is already showing.
     */
    @Override
    public void onDocumentRolesRequested(String postKey, String documentKey) {
        ProjectData project = projectRepository.getProject(documentKey);

        if (project != null) {
            if (getParentFragmentManager().findFragmentByTag(DocumentRolesDialog.class.getName()) == null) {
                DocumentRolesDialog dialog = DocumentRolesDialog.newInstance(postKey, documentKey,
                        project.getUserRoles());
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), DocumentRolesDialog.class.getName());
            }
        }
    }

    @Override
    public void onDocumentRemoved(String documentKey, String postKey) {
        projectActions.removeDocument(projectKey, documentKey);
    }

    @Override
    public void onEditProject(ProjectHeader projectHeader) {
        startActivity(ProjectEditActivity.createIntentForProject(getContext(), projectKey));
    }

    /**
     * Moves the host sheet and the overlay by the map fraction while the list scrolls. Example:
     * map height 300, first item top at 120 gives a fraction of (300 - 120) / 300 = 0.6, so the
     * sheet offset is -0.6 and the overlay moves up by 0.6 of its height. A fraction of 1 or more
     * clamps both to the full value.
     */
    private void updateOverlayPosition() {
        if (!layoutReady || !projectRepository.isLoaded() || mapExpanded) {
            return;
        }
        float offset = computeMapFraction();
        if (offset < 1f) {
            host.setSheetOffset(-offset);
            overlay.setTranslationY(-offset * overlay.getHeight());
        } else {
            host.setSheetOffset(-1f);
            overlay.setTranslationY(-overlay.getHeight());
        }
    }

    /**
     * Returns 1 when the first item is off screen or its top is at or above zero; otherwise the
     * share of the map strip covered by the list. With a height of 300, a top of 300 gives 0, and
     * a top of 450 gives (300 - 450) / 300 = -0.5.
     */
    private float computeMapFraction() {
        View v = null;

        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            v = layoutManager.findViewByPosition(0);
        }

        return v != null && v.getTop() > 0.f ? (mapVisibleHeight - v.getTop()) / mapVisibleHeight : 1.f;
    }

    /**
     * Back first collapses an expanded map; returning false lets the host handle back as usual.
     */
    @Override
    public boolean onBackPressed() {
        if (expandLessFab.isShown()) {
            collapseMap();
            return true;
        }

        return false;
    }

    /**
     * Restores the scroll-linked state: with a positive fraction the host overlay is set to that
     * offset, otherwise it is reset, and the overlay and list animate back to their scrolled
     * positions.
     */
    private void collapseMap() {
        if (expandLessFab.isShown()) {
            float offset = computeMapFraction();
            if (offset > 0.f) {
                host.setOverlayOffset(-offset);
            } else {
                host.resetOverlay();
            }

            fab.show();
            expandLessFab.hide();
            expandMoreFab.show();

            overlay.animate().translationY(-offset * overlay.getHeight());
            overlay.setClickable(true);
            recyclerView.animate().translationY(0.f);

            // Cleared last so updateOverlayPosition resumes moving the sheet on the next scroll.
            mapExpanded = false;
        }
    }

    /**
     * Only runs when the expand button is visible, which prevents a second expand; the list and
     * overlay slide down by the list height so the map fills the screen.
     */
    private void expandMap() {
        if (expandMoreFab.isShown()) {
            host.expandOverlay();
            fab.hide();
            expandMoreFab.hide();
            expandLessFab.show();

            overlay.animate().translationY(recyclerView.getHeight() - overlay.getHeight());
            overlay.setClickable(false);
            recyclerView.animate().translationY(recyclerView.getHeight());

            mapExpanded = true;
        }
    }

    /**
     * False until the project is loaded, so a client result arriving before the project record
     * never writes a location.
     */
    private boolean isLocationMissing() {
        return projectLoaded && project != null && project.isLocationMissing();
    }

    /**
     * Opens the new-client screen; its result is handled together with client selection in
     * onActivityResult.
     */
    @Override
    public void onRequestAddPhotos() {
        startActivityForResult(NavigationActivity.createNewClientIntent(requireContext(), null),
                REQUEST_ADD_LOCATION);
    }

    @Override
    public void onAddPhotosRequested() {
        pickImages();
    }

    /**
     * The dialog only opens once the repository has loaded and when none is showing; its third
     * flag is false while permissions are still null or do not allow document changes.
     */
    @Override
    public void onAddDocumentRequested() {
        if (projectRepository.isLoaded() && getParentFragmentManager()
                .findFragmentByTag(DocumentOptionsDialog.class.getName()) == null) {

            boolean isAdmin = userPermissions != null && userPermissions.canModifyDocuments();

            DocumentOptionsDialog dialog = DocumentOptionsDialog.newInstance(
                    true,
                    true,
                    isAdmin);

            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), DocumentOptionsDialog.class.getName());
        }
    }

    /**
     * Maps a menu choice from the options dialog to the matching flow; each choice ends in a new
     * post, an image pick, or a document result handled in onActivityResult.
     */
    @Override
    public void onNewItemSelected(ProjectAction action) {
        switch (action) {
            case NEW_TEXT:
                onNewPostRequested();
                break;

            case NEW_IMAGE:
                pickImages();
                break;

            // The template name is passed to DocumentActivity, which creates a new document from
            // it in edit mode.
            case NEW_ESTIMATE:
                openDocumentTemplate("V4_estimateGeneric");
                break;

            case NEW_INVOICE:
                openDocumentTemplate("V4_invoiceGeneric");
                break;

            // The picker result comes back as a DocumentRecord under REQUEST_DOCUMENT_PICKER.
            case CHOOSE_DOCUMENT:
                startActivityForResult(
                        NavigationActivity.FACTORY.createDocumentPickerIntent(requireContext(), true),
                        REQUEST_DOCUMENT_PICKER
                );
                break;
        }
    }

    /**
     * Opens an existing document by key in DocumentActivity; its result comes back under the same
     * code as template documents.
     */
    private void openDocument(String key, String name, boolean editMode) {
        Intent intent = DocumentActivity.FACTORY.createIntent(
                requireContext(), null, key, null, editMode, projectKey
        );

        startActivityForResult(intent, REQUEST_SELECT_DOCUMENT_TEMPLATE);
    }

    /**
     * Same lookup as onDocumentOpenRequested, but opens the document read-only.
     */
    @Override
    public void onOpenDocumentInPreview(String postKey, String documentKey) {
        ProjectData project = projectRepository.getProject(documentKey);
        if (project != null && project.getPost() != null && project.getPost().getDocumentAttachment() != null) {
            openDocument(project.getPost().getDocumentAttachment().getDocumentKey(), null, false);
        }
    }

    @Override
    public void onSelectClientRequested() {
        startActivityForResult(NavigationActivity.createClientPickerIntent(requireContext(), true),
                REQUEST_SELECT_CLIENT);
    }

    @Override
    public void onUsersListRequested(ProjectHeader projectHeader) {
        startActivity(ProjectUserListActivity.createIntent(
                getContext(), projectHeader.getProjectKey()));
    }

    @Override
    public void onMembersRequested(ProjectHeader projectHeader) {
        startActivity(ProjectUserListActivity.createIntent(
                getContext(), projectHeader.getProjectKey()));
    }

    @Override
    public void onProjectInfoRequested(ProjectHeader projectHeader) {
        startActivity(ProjectInfoActivity.createIntent(getContext(), projectKey));
    }

    @Override
    public void onTeamEvent(TeamEvent teamEvent) {
    }

    @Override
    public void onClientMapRequested(String clientKey, String clientName, String clientAddress) {
        startActivity(NavigationActivity.createClientMapIntent(getContext(), clientAddress));
    }

    /**
     * Opens the post under the view-post code; onPostOpened differs only in the last flag passed
     * to PostActivity.
     */
    @Override
    public void onPostViewRequested(String postKey, String documentKey) {
        startActivityForResult(PostActivity.createIntent(getContext(), postKey, documentKey, false),
                REQUEST_VIEW_POST);
    }

    @Override
    public void onPostOpened(String postKey, String documentKey) {
        startActivityForResult(PostActivity.createIntent(getContext(), postKey, documentKey, true),
                REQUEST_VIEW_POST);
    }

    @Override
    public void onNewPostRequested() {
        startActivityForResult(PostEditActivity.createIntent(getContext(), projectKey,
                null), REQUEST_EDIT_POST);
    }

    /**
     * Handles the per-post menu; every branch looks posts up by documentKey rather than postKey.
     */
    @Override
    public void onPostActionSelected(String postKey, String documentKey, ProjectAction action) {
        switch (action) {
            case VIEW_COMMENTS:
                startActivityForResult(PostActivity.createIntent(getContext(), postKey, documentKey, false),
                        REQUEST_VIEW_POST);
                break;

            case EDIT_POST:
                startActivityForResult(PostEditActivity.createIntent(getContext(), projectKey,
                        documentKey), REQUEST_EDIT_POST);
                break;

            case DELETE_POST:
                if (getParentFragmentManager().findFragmentByTag(ConfirmDialog.class.getName()) == null) {
                    // Stored before the dialog opens because the confirmation only returns the
                    // message id.
                    deletePostKey = documentKey;
                    ConfirmDialog dialog = ConfirmDialog.newInstance(R.string.dialog_delete_post_title,
                            R.string.dialog_delete_post_message);
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getParentFragmentManager(), ConfirmDialog.class.getName());
                }
                break;

            case SEND_PHOTOS:
                Analytics.logEvent("post_share_photos");
                // Gets content URIs from BareFileProvider; the read-permission flag lets the
                // receiving app open them.
                ArrayList<Uri> uris = getPhotoUris(documentKey);

                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("image/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(shareIntent, getString(R.string.project_post_action_send_photos)));
                break;

            case SEND_EMAIL:
                // Needs the loaded project for the subject line; without it, or without the post
                // data, nothing is sent.
                if (project != null) {
                    Analytics.logEvent("post_send_email");
                    ProjectData data = projectRepository.getProject(documentKey);
                    if (data == null) {
                        break;
                    }
                    String subject = getString(R.string.project_post_action_email_subject, project.getName());
                    String content = data.getPost().getMessage();
                    ArrayList<Uri> photoUris = getPhotoUris(documentKey);
                    // A mailto URI with no address is used to query email apps; queryEmailIntents
                    // returns one prepared intent per app.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
                    List<Intent> targetedShareIntents = IntentUtils
                            .queryEmailIntents(getContext(), intent, subject, content, photoUris);
                    if (!targetedShareIntents.isEmpty()) {
                        // The last intent becomes the chooser's main target and the rest become
                        // initial intents. Example: three intents give the third as main and the
                        // first two as extras, so all three are listed.
                        Intent chooserIntent = Intent.createChooser(
                                targetedShareIntents.remove(targetedShareIntents.size() - 1),
                                getString(R.string.project_post_action_send_email));
                        chooserIntent.putExtra(
                                Intent.EXTRA_INITIAL_INTENTS,
                                targetedShareIntents.toArray(new LabeledIntent[targetedShareIntents.size()]));
                        startActivity(chooserIntent);
                    }
                }
                break;
        }
    }

    /**
     * Returns an empty list when the post is not found, so a share still opens, just with no
     * attachments.
     */
    private ArrayList<Uri> getPhotoUris(String documentKey) {
        ArrayList<Uri> uris = new ArrayList<>();
        ProjectData project = projectRepository.getProject(documentKey);
        if (project != null) {
            for (String path : project.getPhotoStorage().getPaths()) {
                Uri uri = BareFileProvider.getUri(path);
                uris.add(uri);
            }
        }
        return uris;
    }

    /**
     * Refreshes the adapter and stored roles when the user record changes, then refreshes the
     * fragment.
     */
    @Override
    public void onUserUpdated(TimesheetUser timesheetUser) {
        adapter.setUser(timesheetUser);
        projectRepository.updateRole(timesheetUser.getUserKey(), timesheetUser.getUser().getRole());

        FragmentUtils.refresh(this);
    }

    /**
     * Opens client details only when the header has a client; otherwise a short message is shown.
     */
    @Override
    public void onClientRequested(ProjectHeader projectHeader) {
        if (projectHeader.getClient() != null) {
            startActivity(NavigationActivity.createClientDetailIntent(getContext(),
                    projectHeader.getProject().getClientKey()));
        } else {
            Toast.makeText(getContext(), R.string.project_client_not_set, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShowInfoDialog(ProjectHeader item) {
        if (getParentFragmentManager().findFragmentByTag(ProjectInfoDialog.class.getName()) == null) {
            ProjectInfoDialog dialog = ProjectInfoDialog.newInstance();
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), ProjectInfoDialog.class.getName());
        }
    }

    /**
     * The current status is passed when known, or null before the project is loaded.
     */
    @Override
    public void onStatusRequested(ProjectHeader project) {
        if (getParentFragmentManager().findFragmentByTag(StatusDialog.class.getName()) == null) {
            String status = project.getProject() != null ? project.getProject().getStatus() : null;
            StatusDialog dialog = StatusDialog.newInstance(status);
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), StatusDialog.class.getName());
        }
    }

    /**
     * Told apart by the title resource id given when each confirm dialog was created.
     */
    @Override
    public void onDialogConfirmed(int messageId, int which) {
        switch (messageId) {
            case R.string.dialog_delete_post_title:
                if (deletePostKey != null) {
                    // The post is fetched again at confirmation time; if it has vanished
                    // meanwhile, nothing is deleted.
                    ProjectData project = projectRepository.getProject(deletePostKey);
                    if (project != null && project.getPost() != null) {
                        projectActions.deletePost(projectKey, deletePostKey, project.getPost());
                    }
                }
                break;

            case R.string.dialog_delete_project_title:
                // After deleting, the host exits the same way as for lost access.
                projectActions.deleteProject(projectKey);
                host.exitAccessDenied();
                break;

            default:
                break;
        }
    }

    /**
     * Hides the progress bar and places the overlay only once the repository reports a full load.
     */
    @Override
    public void onDataLoaded() {
        if (projectRepository.isLoaded()) {
            progressBarLayout.setProgressVisible(false);
            updateOverlayPosition();
        }
    }

    /**
     * The overlay and the expand button both expand the map; the main button opens the document
     * options dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                onAddDocumentRequested();
                break;

            case R.id.expand_more:
            case R.id.overlay:
                expandMap();
                break;

            case R.id.expand_less:
                collapseMap();
                break;

            default:
                break;
        }
    }

    /**
     * Routes each returned result by request code; codes not listed go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_VIEW_POST:
                // Result codes 2 and 3 trigger a refresh; other results from the post screen do
                // not.
                if (resultCode == 2 || resultCode == 3) {
                    refreshListener.refreshProject(projectKey);
                }
                break;

            case REQUEST_EDIT_POST:
                if (resultCode == Activity.RESULT_OK) {
                    refreshListener.refreshProject(projectKey);
                }
                break;

            case REQUEST_DOCUMENT_PICKER:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked record moves on to the role dialog; a missing record is ignored.
                    DocumentRecord documentRecord = (DocumentRecord) data.getSerializableExtra("EXTRA_DOCUMENT_RECORD");
                    if (documentRecord != null) {
                        promptForDocumentRole(documentRecord.getKey(), documentRecord.getName());
                    }
                }
                break;

            case REQUEST_SELECT_CLIENT:
            case REQUEST_ADD_LOCATION:
                if (resultCode == Activity.RESULT_OK) {
                    ClientLocation location =
                            (ClientLocation) data.getSerializableExtra("EXTRA_CLIENT_RECORD");
                    if (location != null) {
                        // The chosen client is always set; the client's address becomes the
                        // project location only when the project has none, with a missing latitude
                        // or longitude stored as 0.
                        projectActions.setClient(projectKey, location.getClientKey());

                        if (isLocationMissing() && location.getAddress() != null) {
                            AddressLocation addressLocation = new AddressLocation();
                            addressLocation.setAddress(location.getAddress());
                            addressLocation.setLat(location.getLat() != null ? location.getLat()
                                    : 0.);
                            addressLocation.setLng(location.getLng() != null ? location.getLng()
                                    : 0.);

                            projectActions.setLocation(projectKey, addressLocation);
                        }
                    }
                }
                break;
            case REQUEST_SELECT_DOCUMENT_TEMPLATE:
                // Only result codes 3 and 4 carry a document to share; the key and name from the
                // intent move on to the role dialog.
                if (resultCode == 3 || resultCode == 4) {

                    String documentKey = data.getStringExtra("EXTRA_DOCUMENT_KEY");
                    String documentName = data.getStringExtra("EXTRA_DOCUMENT_NAME");

                    promptForDocumentRole(documentKey, documentName);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Stores the pending document before opening the dialog so it is kept even if the fragment is
     * recreated meanwhile. If a role dialog is already showing, only the pending document is
     * replaced.
     */
    private void promptForDocumentRole(String key, String name) {
        pendingDocumentKey = key;
        pendingDocumentName = name;

        if (getParentFragmentManager().findFragmentByTag(RoleSelectDialog.class.getName()) == null) {
            ArrayList<String> roles = new ArrayList<>();
            // The two role names offered in the dialog; the chosen list goes on as the recipients
            // in sendPendingDocument.
            roles.add("admin");
            roles.add("manager");

            RoleSelectDialog dialog = RoleSelectDialog.newInstance(REQUEST_ROLE_SELECT, roles);
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), RoleSelectDialog.class.getName());
        }
    }

    /**
     * Opens a new document from a template in edit mode, scoped to this project.
     */
    private void openDocumentTemplate(String templateFileName) {
        Intent intent = DocumentActivity.FACTORY.createIntent(
                requireContext(), templateFileName, null, null, true, projectKey
        );

        startActivityForResult(intent, REQUEST_SELECT_DOCUMENT_TEMPLATE);
    }

    /**
     * Only the code this fragment passed in is handled, so other role dialogs do not send the
     * pending document.
     */
    @Override
    public void onRoleSelected(int requestCode, ArrayList<String> roles) {
        if (requestCode == REQUEST_ROLE_SELECT) {
            sendPendingDocument(roles);
        }
    }

    /**
     * Implemented by the host activity (cast in onAttach) and called after a post is viewed or
     * edited.
     */
    public interface ProjectRefreshListener {
        void refreshProject(String projectKey);
    }

    /**
     * Saves the pending document so onCreate can restore it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_PENDING_DOCUMENT_KEY, pendingDocumentKey);
        outState.putString(STATE_PENDING_DOCUMENT_NAME, pendingDocumentName);
    }

    /**
     * Opens the image picker; the picked images go on through onImagesPicked.
     */
    private void pickImages() {
        imagePickerCallback.invoke(true);
    }

    /**
     * Starts listening for the newest posts and records project open and presence entry while the
     * screen is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        lastMessagesQuery.addValueEventListener(lastMessageListener);

        AnalyticsTracker.getInstance().getProjectTracker().trackOpen(currentUser, projectKey);
        AnalyticsTracker.getInstance().getPresenceTracker().trackEnter(currentUser, projectKey);
    }

    /**
     * Mirrors onStart so no read markers are written and presence ends while the screen is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        lastMessagesQuery.removeEventListener(lastMessageListener);
        AnalyticsTracker.getInstance().getProjectTracker().trackClose(currentUser, projectKey);
        AnalyticsTracker.getInstance().getPresenceTracker().trackLeave(currentUser, projectKey);
    }
}
