/*
 * Lets a user compose a new project post or edit an existing one, with message text, role
 * visibility, and either photos or one attached document. The project and post keys come from the
 * fragment arguments, and an empty post key means a new post. For an existing post, a database
 * listener loads the post and binds the header, roles and document, then refreshes the bottom bar
 * and options menu. Photos pass through uploadManager under a shared request code and become
 * pending photos in the adapter, while stored photos marked for removal are kept in the photo
 * store. Submitting validates the input, creates or updates the post through the project saver,
 * and reports the outcome to the host activity through PostEditListener.
 */
package com.allator.probuild.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.R;
import com.allator.probuild.app.AppContext;
import com.allator.probuild.app.common.NavigationActivity;
import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog;
import com.allator.probuild.app.core.AppComponent;
import com.allator.probuild.app.core.ProjectUserSaver;
import com.allator.probuild.app.core.ThumbnailStyler;
import com.allator.probuild.app.core.documents.FileStore;
import com.allator.probuild.app.core.photos.PhotoListItem;
import com.allator.probuild.app.core.photos.PhotoListManager;
import com.allator.probuild.app.core.profiles.TeamProfile;
import com.allator.probuild.app.core.store.ChatRoom;
import com.allator.probuild.app.core.store.MediaUtils;
import com.allator.probuild.app.core.upload.PhotoUploadAction;
import com.allator.probuild.app.data.projects.Post;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.database.files.FileDatabase;
import com.allator.probuild.app.documents.ui.DocumentActivity;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserKeyEntry;
import com.allator.probuild.app.records.model.DocumentRecord;
import com.allator.probuild.app.ui.AuthActivity;
import com.allator.probuild.app.ui.BackHandledFragment;
import com.allator.probuild.app.ui.StoragePhotoPagerActivity;
import com.allator.probuild.app.ui.adapters.PhotoAdapter;
import com.allator.probuild.app.ui.adapters.PhotoSelectionListener;
import com.allator.probuild.app.ui.controllers.DocumentAttachmentView;
import com.allator.probuild.app.ui.controllers.PostHeaderController;
import com.allator.probuild.app.ui.controllers.PostTextController;
import com.allator.probuild.app.ui.controllers.VisibilityController;
import com.allator.probuild.app.ui.dialogs.ConfirmationDialog;
import com.allator.probuild.app.ui.dialogs.CreateOptionType;
import com.allator.probuild.app.ui.dialogs.ItemCreateOptionListDialog;
import com.allator.probuild.app.ui.dialogs.OptionSelectedListener;
import com.allator.probuild.app.ui.dialogs.UnsavedChangesDialog;
import com.allator.probuild.app.ui.dialogs.VisibilityDialog;
import com.allator.probuild.app.ui.validation.RequiredTextRule;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout;
import com.allator.probuild.app.util.DialogLauncher;
import com.allator.probuild.app.util.DrawableTinter;
import com.allator.probuild.app.util.ErrorViews;
import com.allator.probuild.app.util.SnapshotParser;
import com.allator.probuild.app.util.ViewUtils;
import com.allator.probuild.barestorage.ActiveFileListener;
import com.allator.probuild.barestorage.ActiveFileStatus;
import com.allator.probuild.barestorage.FileStatusRegistry;

import g.a.b.d_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a new project post or edits an existing one
 */
public class PostEditFragment extends AppFragment implements
        AuthActivity.PostEditHost,
        BackHandledFragment,
        View.OnClickListener,
        PostTextController.Listener,
        PhotoSelectionListener,
        UnsavedChangesDialog.UnsavedChangesListener,
        VisibilityDialog.Listener,
        OptionSelectedListener,
        ConfirmationDialog.Listener {
    /**
     * Obtained once when the class loads. onStart, onStop and addPendingPhotos all pass this same
     * value to uploadManager, so the callback registered in onStart matches the actions queued
     * later.
     */
    private static final int uploadRequestCode = AppContext.getInstance().nextRequestCode();
    private static final Logger LOG = LoggerFactory.getLogger(PostEditFragment.class);

    /**
     * The host activity, cast in onAttach. A host that does not implement PostEditListener makes
     * that cast throw ClassCastException.
     */
    private PostEditListener postListener;

    /**
     * The user viewing the post
     */
    private UserKeyEntry userSession;

    /**
     * The current user
     */
    private User currentUser;

    /**
     * The user's permissions
     */
    private UserPermissions userPermissions;

    /**
     * The progress bar shown while the post is loading
     */
    @BindView(R.id.progress_layout)
    ProgressBarLayout progressLayout;

    /**
     * Tapping it opens either the photo picker or the create-options dialog, and updateBottomBar
     * sets its text and visibility.
     */
    @BindView(R.id.bottom_bar)
    View bottomBar;

    @BindView(R.id.bottom_bar_icon)
    ImageView bottomBarIcon;

    @BindView(R.id.bottom_bar_text)
    TextView bottomBarText;

    /**
     * The name of the post's creator
     */
    @BindView(R.id.name)
    TextView nameText;

    /**
     * The roles the post is visible to
     */
    @BindView(R.id.visibility)
    TextView visibilityText;

    /**
     * The profile image of the post's creator
     */
    @BindView(R.id.thumbnail)
    ImageView thumbnailView;

    /**
     * The message of the post
     */
    @BindView(R.id.post)
    EditText postText;

    /**
     * Wraps postText. A RequiredTextRule is added in onViewCreated, and updateBottomBar turns
     * validation off once a document or photo is present.
     */
    @BindView(R.id.post_text_layout)
    TextInputValidatorLayout postTextLayout;

    /**
     * The layout containing the post's document data
     */
    @BindView(R.id.document_layout)
    View documentLayout;

    /**
     * The layout holding the post's document data
     */
    @BindView(R.id.document_layout_container)
    View documentLayoutContainer;

    /**
     * Opens the attached document read-only. edit_document opens it for editing, and
     * delete_document clears the attachment.
     */
    @BindView(R.id.view_document)
    ImageView viewDocument;

    @BindView(R.id.edit_document)
    ImageView editDocument;

    @BindView(R.id.delete_document)
    ImageView deleteDocument;

    /**
     * The post's photos
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * The post's key
     */
    private String postKey;

    /**
     * True if an existing post is being edited
     */
    private boolean editingExistingPost;

    /**
     * The post being edited
     */
    private Post post;

    /**
     * Read from the arguments and null if they are missing. It is passed unchanged to every
     * repository call and listener callback.
     */
    private String projectKey;

    /**
     * Creates, updates and deletes posts. It is built in onCreate over the shared ChatRoom.
     */
    private ProjectUserSaver postRepository;

    /**
     * Attaches a chosen document to the project before a document post is created or updated.
     */
    private FileStore documentRepository;

    /**
     * The ChatRoom for the current user, shared by both repositories, the photo store and the view
     * controllers.
     */
    private ChatRoom repository;

    /**
     * Created in onCreate from this fragment and used with uploadRequestCode in onStart, onStop
     * and addPendingPhotos.
     */
    private d_2 uploadManager;

    private PostTextController postTextController;

    private PostHeaderController postHeaderController;

    private VisibilityController visibilityController;

    private DocumentAttachmentView documentAttachment;

    private PhotoAdapter photoAdapter;

    h.b.a.b.b.f.d.a databaseAccess;

    /**
     * Tracks the post's stored photos and the keys queued for deletion. It is created in onCreate
     * and released in onDestroy, so it outlives a recreated view.
     */
    private PhotoListManager photoStore;

    /**
     * Set only when an existing post is edited, which is why onDestroyView checks it for null
     * before removing the listener.
     */
    private DatabaseReference postQuery;

    /**
     * Registered with ImageRequestDialog in onCreate. Its Boolean result decides whether
     * launchPhotoPicker hides the keyboard.
     */
    private Function1<Boolean, Boolean> photoPickerLauncher;

    /**
     * Keeps the edited post in sync with the database
     */
    private final ValueEventListener postValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A null result while editing an existing post closes the host activity. Binding still
            // runs afterwards, and for a null post it clears the roles and the document.
            post = SnapshotParser.parse(dataSnapshot, Post.class);
            if(post == null && editingExistingPost && getActivity() != null) {
                getActivity().finish();
            }
            bindPostData();
            updateBottomBar();

            // Save and delete visibility depend on the loaded post and its creator, so the menu is
            // rebuilt after each delivery.
            DialogLauncher.invalidateOptionsMenu(PostEditFragment.this);

            // Hidden after each delivery or failure; a new post hides the progress bar in
            // onViewCreated instead.
            progressLayout.setProgressVisible(false);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On failure the post field keeps its previous value, so the bottom bar and menu stay
            // as they were.
            LOG.warn("Failed to load post: " + databaseError.getMessage());
            progressLayout.setProgressVisible(false);
            Toast.makeText(getContext(), R.string.project_post_not_loaded, Toast.LENGTH_SHORT).show();
        }
    };

    private final ActiveFileListener storageListener = new ActiveFileListener() {
        @Override
        public void onStatusChanged(ActiveFileStatus status) {
            // Only a finished, successful file change is handled. If its owner key matches the
            // user shown in the header, the header reloads.
            if(status.isFinished() && status.isSuccessful()) {
                String owner = status.getOwnerKey();
                if (TextUtils.equals(postHeaderController.getUserKey(), owner)) {
                    postHeaderController.refresh();
                }
            }
        }
    };

    /**
     * Implemented by the host activity. postKey is null for a cancelled new post, and for a
     * submitted new post it is the key returned by the repository.
     */
    public interface PostEditListener {
        void onPostSubmit(String projectKey, String postKey);

        /**
         * Called after the post has been deleted
         */
        public void onPostUpdated(String projectKey, String postKey);

        /**
         * Called when editing was cancelled
         */
        void onPostCancelled(String projectKey, String postKey);
    }

    @Override
    public void onPhotoSelected(String projectKey, String postKey, Uri photoUri) {
        // The pending photo is dropped from the adapter, and its file and pending-file row are
        // deleted in the background before the bar is refreshed.
        photoAdapter.removePendingPhoto(photoUri);
        deletePendingPhoto(photoUri);
        updateBottomBar();
    }

    @Override
    public void onPhotoDeleted(String projectKey, String postKey, String photoKey) {
        // The key goes to photoStore, whose deleting list is later checked by hasUnsavedChanges
        // and passed to updatePhotoPost on save.
        photoStore.deletePhoto(photoKey);
        updateBottomBar();
    }

    /**
     * Show a photo when it is tapped
     */
    @Override
    public void onPhotoItemClick(View view, String projectKey, String postKey, String photoKey) {
        // The tapped stored photo's URI sets the pager's start position, and an unknown key passes
        // null. Request code 7 routes removals made in the pager to onActivityResult.
        PhotoListItem listItem = photoStore.getItem(photoKey);
        Uri photoUri = listItem != null? listItem.getFile().getUri() : null;

        //view the post photos as a slideshow (pager)
        startActivityForResult(StoragePhotoPagerActivity.createIntent(getContext(), photoAdapter.getPhotoUris(), photoUri, null, true), 7);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 5, 6 and 7 are started by this fragment. Any other code goes to the parent
        // implementation.
        switch (requestCode) {
            //document created from this post
            case 6:
                // Result code 3 from the document creator carries the key of the new document,
                // which becomes the attachment.
                if(resultCode == 3) {
                    String documentKey = data.getStringExtra("EXTRA_DOCUMENT_KEY");
                    documentAttachment.setDocumentKey(documentKey);
                    updateBottomBar();
                }
                break;
            //existing document picked
            case 5:
                if(resultCode == Activity.RESULT_OK) {
                    // A picked record replaces any current attachment, and a null record is
                    // ignored.
                    DocumentRecord documentRecord = (DocumentRecord) data.getSerializableExtra("EXTRA_DOCUMENT_RECORD");
                    if(documentRecord != null) {
                        documentAttachment.setDocumentKey(documentRecord.getKey());
                        updateBottomBar();
                    }
                }
                break;
            //photo removed in the pager
            case 7:
                // Result code 2 means a photo was removed in the pager.
                if(resultCode == 2) {
                    final Uri contentUri = data.getParcelableExtra("EXTRA_CONTENT_URI");
                    if(contentUri != null) {
                        // A URI from the app's storage provider is a stored photo, so it is
                        // removed by its file key through the photo store. Any other authority is
                        // a pending local photo, which is dropped from the adapter and deleted.
                        if(TextUtils.equals(contentUri.getAuthority(), "com.allator.probuild.barestorage.provider")) {
                            MediaUtils mediaUtils = MediaUtils.fromUri(contentUri);
                            photoStore.deletePhoto(mediaUtils.getFileKey());
                        } else {
                            photoAdapter.removePendingPhoto(contentUri);
                            deletePendingPhoto(contentUri);
                            updateBottomBar();
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancelEdits() {

        //delete photos already added to avoid junk files
        for(Uri uri : photoAdapter.getPendingPhotos()) {
            deletePendingPhoto(uri);
        }

        // Notifies the host after the pending files are cleaned up. postKey is null here for a new
        // post.
        postListener.onPostCancelled(projectKey, postKey);
    }

    @Override
    public void onPostDone(int request, int result) {
        // Runs when the delete confirmation is accepted. request and result are ignored, and
        // nothing happens for a new post or before the post has loaded.
        if(editingExistingPost && post != null) {

            //the user confirmed deleting the post
            postRepository.deletePost(projectKey, postKey, post);

            postListener.onPostUpdated(projectKey, postKey);
        }
    }

    @Override
    public void onUserLoaded(UserKeyEntry userKeyEntry) {
        // The session arrives asynchronously. The menu is rebuilt because save and delete depend
        // on isAdmin, and finishIfNotOwner then checks ownership against the post as loaded at
        // this moment.
        this.userSession = userKeyEntry;

        DialogLauncher.invalidateOptionsMenu(this);

        finishIfNotOwner();
    }

    @Override
    public void onAddOptionSelected(CreateOptionType item) {
        // NEW_INVOICE and NEW_ESTIMATE open the document creator with a fixed type string, and its
        // result returns with code 6. CHOOSE_DOCUMENT opens the picker, whose result returns with
        // code 5, and then reaches the default break.
        switch (item) {
            case NEW_IMAGE:
                launchPhotoPicker();
                break;
            case NEW_INVOICE:
                openDocumentCreator("V4_invoiceGeneric");
                break;
            case NEW_ESTIMATE:
                openDocumentCreator("V4_estimateGeneric");
                break;
            case CHOOSE_DOCUMENT:
                startActivityForResult(NavigationActivity.Companion.createPickerIntent(requireContext(), true), 5);
            default:
                break;
        }
    }

    @Override
    public void onRolesSelected(int requestCode, ArrayList<String> selectedRoles) {
        // Replaces the roles with the dialog's selection. The request code is not checked.
        visibilityController.setRoles(selectedRoles);
    }

    @Override
    public void onPermissionsChanged(UserPermissions permissions) {
        // Permissions decide whether document options and the bar appear for document posts, so
        // the bar is refreshed.
        userPermissions = permissions;
        updateBottomBar();
    }

    @Override
    public void onDocumentPicked(TeamProfile entityProfile) {

    }


    /**
     * A null or empty postKey makes this a new post. contentUris and documentKey are applied only
     * on first creation, because restoreState reads saved state instead when it exists.
     */
    public static PostEditFragment newInstance(String projectKey, String postKey, ArrayList<Uri> contentUris, String documentKey) {
        PostEditFragment fragment = new PostEditFragment();
        Bundle args = new Bundle();
        args.putString("bareteam.extra.projectKey", projectKey);
        args.putString("bareteam.extra.postKey", postKey);
        args.putParcelableArrayList("bareteam.extra.contentUris", contentUris);
        args.putString("bareteam.extra.documentKey", documentKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //cache a reference to the host activity
        postListener = (PostEditListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onStart registers the upload callback.
        uploadManager = d_2.h(this);

        //load the signed in user
        AppComponent appComponent = AppComponent.getInstance();
        // Chooses the ChatRoom and is compared with the post creator in onPrepareOptionsMenu.
        currentUser = appComponent.getCurrentUser();

        repository = ChatRoom.getInstance(currentUser);

        postRepository = new ProjectUserSaver(repository);
        documentRepository = new FileStore(repository);

        // Missing arguments leave both keys null, which is handled as a new post.
        projectKey = getArguments() != null ? getArguments().getString("bareteam.extra.projectKey") : null;

        postKey = getArguments() != null ? getArguments().getString("bareteam.extra.postKey") : null;
        // Decided once here. submitPost later assigns postKey for a new post, but
        // editingExistingPost stays false.
        editingExistingPost = !TextUtils.isEmpty(postKey);

        // Built in onCreate with both keys, so its deletion list survives view recreation.
        photoStore = new PhotoListManager(repository, projectKey, postKey);

        //we have a custom options menu for this fragment
        setHasOptionsMenu(true);

        // Registers with the AuthActivity host. The registration is undone in onDestroy.
        AuthActivity.from(getActivity()).register(this);

        //this fragment listens to changes to stored files
        FileStatusRegistry.getInstance().addListener(storageListener);

        // Picked URIs go through addPendingPhotos and uploadManager rather than straight into the
        // adapter.
        photoPickerLauncher = ImageRequestDialog.Companion.register(getParentFragmentManager(), this, uris -> {
            addPendingPhotos(uris.toArray(new Uri[0]));
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_post_edit, menu);
        DrawableTinter.tintMenu(getContext(), menu, R.color.white);
    }

    /**
     * Create the view that displays the post's content
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_post_edit, container, false);

        //butter knife binds the post views
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases what onCreate acquired: the photo store, the AuthActivity registration and the
        // file status listener.
        photoStore.release();

        AuthActivity.from(getActivity()).unregister(this);

        //stop listening for stored file changes
        FileStatusRegistry.getInstance().removeListener(storageListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view-bound controllers are released here because onViewCreated builds them again.
        // The post listener is removed so later deliveries stop touching destroyed views.
        postHeaderController.release();
        visibilityController.release();
        postTextController.release();
        photoAdapter.release();
        documentAttachment.release();

        if(postQuery != null) {
            postQuery.removeEventListener(postValueListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                // The tag lookup keeps repeated taps from stacking a second dialog, and
                // confirmation ends in onPostDone.
                if(getParentFragmentManager().findFragmentByTag(ConfirmationDialog.class.getName()) == null) {
                    //show a dialog to delete the post
                    ConfirmationDialog dialog = ConfirmationDialog.newInstance(R.string.dialog_delete_post_title, R.string.dialog_delete_post_message);
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getParentFragmentManager(), ConfirmationDialog.class.getName());
                }
                return true;
            // post is the item for a new post and save is the item for an existing one; both
            // submit.
            case R.id.post:
            case R.id.save:
                submitPost();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Derived from postKey. For example, an admin session on another user's existing post
        // shows save and delete, while a new post shows only post.
        boolean newPost = TextUtils.isEmpty(postKey);

        //only admins and the post's creator can save or delete an existing post
        boolean canEditPost = !newPost && post != null &&
                this.userSession != null &&
                (
                        this.userSession.isAdmin() ||
                        TextUtils.equals(post.getCreatedBy(), currentUser.getUserKey())
                );

        menu.findItem(R.id.post).setVisible(newPost);
        menu.findItem(R.id.save).setVisible(canEditPost);
        menu.findItem(R.id.delete).setVisible(canEditPost);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The three keys written here must match those read back in restoreState: pending photo
        // URIs, stored photo keys marked for deletion, and the document key.
        outState.putParcelableArrayList("bareteam.extra.pendingPhotos", photoAdapter.getPendingPhotos());
        outState.putStringArrayList("bareteam.extra.deletingPhotos", photoStore.getDeletingPhotos());
        outState.putString("bareteam.extra.documentKey", documentAttachment.getDocumentKey());
    }

    @Override
    public void onStart() {
        super.onStart();

        // When the condition tested on the action holds and URIs are present, each URI is added as
        // a pending photo and the bar refreshes. The callback is cleared again in onStop.
        uploadManager.r(uploadRequestCode, new d_2.e_2<Void, Uri[]>() {
            @Override
            public void b(g.a.b.a action, Uri ...uris) {
                if (action.q() && uris != null) {
                    for(Uri uri : uris) {
                        photoAdapter.addPendingPhoto(uri);
                    }
                    updateBottomBar();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        uploadManager.t(uploadRequestCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A new post shows the current user in the header at once, while an existing post leaves
        // it empty until bindPostData sets the creator.
        postHeaderController = new PostHeaderController(repository, nameText, thumbnailView);
        postHeaderController.setUserKey(editingExistingPost? null : repository.getUserKey());

        visibilityController = new VisibilityController(repository, visibilityText);
        // Default roles apply only to a new post; an existing post gets its roles from
        // bindPostData.
        visibilityController.setUseDefaultRoles(!editingExistingPost);

        documentAttachment = new DocumentAttachmentView(databaseAccess, currentUser, documentLayoutContainer);

        postTextLayout.addValidator(new RequiredTextRule(R.string.project_post_value_required));
        postTextController = new PostTextController(postText);
        // For an existing post, the message is read from the repository here, so the text shows
        // before the listener delivers the post.
        postTextController.setText(editingExistingPost? repository.postMessage(projectKey, postKey).get() : null);
        postTextController.setEditable(true);
        postTextController.setListener(this);

        // Nested scrolling is off so the photo grid scrolls with its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.post_photo_column_count)));
        photoAdapter = new PhotoAdapter(repository, projectKey, postKey, photoStore, this);
        recyclerView.setAdapter(photoAdapter);

        visibilityText.setOnClickListener(this);
        viewDocument.setOnClickListener(this);
        editDocument.setOnClickListener(this);
        deleteDocument.setVisibility(View.VISIBLE);
        deleteDocument.setOnClickListener(this);
        documentLayout.setOnClickListener(this);
        bottomBar.setOnClickListener(this);

        // Only existing posts are loaded. A new post has nothing to load, so the progress bar is
        // hidden at once.
        if (editingExistingPost) {
            postQuery = repository.post(projectKey, postKey).get();
            postQuery.addValueEventListener(postValueListener);
        } else {
            progressLayout.setProgressVisible(false);
        }

        // Runs before restoreState, so a document or photos passed in the arguments are not yet
        // counted when this decides to open the keyboard.
        if(isNewPostEmpty()) {
            DialogLauncher.showKeyboard(this);
        }

        // Must follow the creation of photoAdapter and documentAttachment, which it fills.
        restoreState(savedInstanceState);

        DrawableTinter.tintDrawables(getContext(), visibilityText.getCompoundDrawablesRelative(), R.color.color_primary);
        ThumbnailStyler.apply(nameText, thumbnailView);

        updateBottomBar();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.visibility:
                // The dialog opens only once roles are known. getRoles is null while an existing
                // post loads, and after a null post.
                if(getParentFragmentManager().findFragmentByTag(VisibilityDialog.class.getName()) == null && visibilityController.getRoles() != null) {
                    VisibilityDialog dialog = VisibilityDialog.newInstance(0, visibilityController.getRoles());
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getParentFragmentManager(), VisibilityDialog.class.getName());
                }
                break;
            case R.id.delete_document:
                // For a new post, clearing the key turns it back into a photo post. An existing
                // document post stays one, because isDocumentPost also checks the post type.
                documentAttachment.setDocumentKey(null);
                updateBottomBar();
                break;
            case R.id.document_layout:
            case R.id.view_document:
                // The layout and the view button open the document read-only (false), whereas
                // edit_document passes true.
                if(documentAttachment.getDocument() != null) {
                    startActivity(DocumentActivity.Companion.createIntent(
                            requireContext(),
                            documentAttachment.getDocument().getDocumentType(),
                            documentAttachment.getDocumentKey(),
                            null,
                            false,
                            projectKey
                    ));
                }
                break;
            case R.id.edit_document:
                if(documentAttachment.getDocument() != null) {
                    startActivity(DocumentActivity.Companion.createIntent(
                            requireContext(),
                            documentAttachment.getDocument().getDocumentType(),
                            documentAttachment.getDocumentKey(),
                            null,
                            true,
                            projectKey
                    ));
                }
                break;
            case R.id.bottom_bar:
                handleBottomBarClick();
                break;
        }
    }

    private void handleBottomBarClick() {
        // Trace: a new post with no items and permission to modify documents opens the options
        // dialog with photo options; once an item exists, the picker opens directly. A document
        // post opens the dialog without photo options, and without permission the tap does
        // nothing.
        final boolean showingPhotoOptions = !isDocumentPost();
        if (canModifyDocuments() &&
                (isDocumentPost() || !editingExistingPost && photoAdapter.getItemCount() == 0)) {
            showItemCreateOptions(showingPhotoOptions);
        } else if(showingPhotoOptions) {
            launchPhotoPicker();
        }
    }

    /**
     * True if the user may attach or change documents
     */
    private boolean canModifyDocuments() {
        // Null until onPermissionsChanged runs, so document options stay hidden until then.
        return userPermissions != null && userPermissions.canModifyDocuments();
    }

    /**
     * Saves the edited post, or creates a new post if there is no existing key
     */
    private void submitPost() {
        // An existing post with no unsaved changes skips saving but still reports submit. Failed
        // validation returns without notifying the host.
        if(!editingExistingPost || hasUnsavedChanges()) {
            if (editingExistingPost) {
                if (canSubmitPost())
                    savePostChanges();
                else
                    return;
            } else {
                if (canSubmitPost()) {

                    //upload the new post to the database
                    postKey = buildPostContent();
                } else {
                    return;
                }
            }
        }

        ViewUtils.hideKeyboard(getView());
        postListener.onPostSubmit(projectKey, postKey);
    }

    private void showItemCreateOptions(boolean photos) {
        if(getParentFragmentManager().findFragmentByTag(ItemCreateOptionListDialog.class.getName()) == null) {
            ItemCreateOptionListDialog dialog = ItemCreateOptionListDialog.newInstance(false, photos, true);
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), ItemCreateOptionListDialog.class.getName());

            ViewUtils.hideKeyboard(getView());
        }
    }

    private void launchPhotoPicker() {
        if(photoPickerLauncher.invoke(true)) {
            ViewUtils.hideKeyboard(getView());
        }
    }

    /**
     * Creates a new post and returns its key
     */
    private String buildPostContent() {
        // For a document post, the document is attached to the project first and a document post
        // is created with its key and team key. Otherwise the pending photo URIs go to
        // createPhotoPost. The returned key becomes postKey.
        if(isDocumentPost()) {
            String documentKey = documentAttachment.getDocumentKey();
            String documentTeamKey = documentAttachment.getDocument() != null ? documentAttachment.getDocument().getTeamKey() : null;
            documentRepository.attachToProject(documentAttachment.getDocumentKey(), projectKey);
            return postRepository.createDocumentPost(projectKey, visibilityController.getRoles(), postTextController.getText(), documentKey, documentTeamKey);
        } else {
            return postRepository.createPhotoPost(projectKey, visibilityController.getRoles(), postTextController.getText(), photoAdapter.getPendingPhotos());
        }
    }

    @Override
    public void onPhotoPreview(View view, String projectKey, String postKey, Uri contentUri) {
        // Opens the same pager with code 7, so removing a pending photo there deletes its file
        // through onActivityResult.
        startActivityForResult(StoragePhotoPagerActivity.createIntent(getContext(), photoAdapter.getPhotoUris(), contentUri, null, true),
                7);
    }

    private void updateBottomBar() {
        // The order of checks matters. An existing post still loading hides the bar, and a
        // document post without permission hides it. A document post shows the change-document
        // text, a post with photos shows add-photo, and anything else shows the add-options text.
        if(editingExistingPost && post == null) {
            bottomBar.setVisibility(View.GONE);
        } else if(isDocumentPost() && !canModifyDocuments()) {
            bottomBar.setVisibility(View.GONE);
        } else if(isDocumentPost()) {
            bottomBarText.setText(R.string.project_post_change_document_title);
            bottomBar.setVisibility(View.VISIBLE);
        } else if (hasPostContent()) {
            bottomBarText.setText(R.string.project_post_add_photo_title);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBarText.setText(R.string.project_post_add_options_title);
            bottomBar.setVisibility(View.VISIBLE);
        }

        //the text is optional once a document or photo is attached
        boolean showPostText = documentAttachment.getDocumentKey() != null ||
                photoStore.getPhotoCount() > 0 ||
                photoAdapter.getPendingPhotos().size() > 0;
        // With a document key, stored photo or pending photo present, the required-text rule is
        // turned off.
        postTextLayout.setValidateDisabled(showPostText);
    }

    /**
     * True if the post is a photo post or has pending photos
     */
    private boolean hasPostContent() {
        // True for a loaded existing post of the basic type, or when any pending photo exists.
        return (editingExistingPost && post != null && post.isBasicType()) ||
                photoAdapter.getPendingPhotos().size() > 0;
    }

    /**
     * True if the post comes with a document
     */
    private boolean isDocumentPost() {
        // True through the loaded post's type or through a non-empty attachment key. An existing
        // document post therefore stays one even after its key is cleared.
        return (editingExistingPost && post != null && post.isDocumentType()) ||
            !TextUtils.isEmpty(documentAttachment.getDocumentKey());
    }

    private boolean isNewPostEmpty() {
        // True only for a new post with no pending photo and no document key.
        return !editingExistingPost &&
                photoAdapter.getPendingPhotos().isEmpty()&&
                documentAttachment.getDocumentKey() == null;
    }

    /**
     * Asks the user before leaving with unsaved changes
     */
    @Override
    public boolean handleBackPressed() {
        if(hasUnsavedChanges()) {
            if(getParentFragmentManager().findFragmentByTag(UnsavedChangesDialog.class.getName()) == null) {
                UnsavedChangesDialog dialog = UnsavedChangesDialog.newInstance();
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), UnsavedChangesDialog.class.getName());
            }
            return true; //we will handle the back if the user has unsaved edits
        }

        //we don't want to override the default handling
        return false;
    }

    /**
     * Compares the post with the current input to determine if the post has unsaved changes
     * @return true if any field has unsaved changes
     */
    private boolean hasUnsavedChanges() {
        // An existing post that has not loaded falls through to false. For example, an existing
        // photo post where the user only marks a stored photo for deletion counts as changed
        // through photosChanged. A new post counts as changed with any text, document key or
        // pending photo.
        if(editingExistingPost) {
            if(post != null) {
                boolean rolesChanged = postRepository.rolesChanged(post, visibilityController.getRoles());
                boolean postTextChanged = !TextUtils.equals(postTextController.getText(), post.getMessage());
                boolean documentChanged = isDocumentPost() && documentAttachment.hasChanged();
                boolean photosChanged = !isDocumentPost() && (!photoAdapter.getPendingPhotos().isEmpty() || (!photoStore.getDeletingPhotos().isEmpty()));
                return postTextChanged || rolesChanged || documentChanged || photosChanged;
            }
        } else {
            return !TextUtils.isEmpty(postTextController.getText()) ||
                    (isDocumentPost() && documentAttachment.getDocumentKey() != null) ||
                    (!isDocumentPost() && (!photoAdapter.getPendingPhotos().isEmpty() || !photoStore.getDeletingPhotos().isEmpty()));
        }

        return false;
    }

    /**
     * Validates the user's input before the post is saved
     */
    private boolean canSubmitPost() {
        // Null roles mean the visibility data is not ready, so submission is refused with the same
        // not-loaded message.
        if((editingExistingPost && post == null) ||
                visibilityController.getRoles() == null) {
            Toast.makeText(getContext(), R.string.project_post_not_loaded, Toast.LENGTH_SHORT).show();
            return false;
        }

        if(isDocumentPost()) {
            // Short-circuit order: a document key, a stored photo or a pending photo lets the post
            // pass without running ErrorViews.validate, so the text is checked only when nothing
            // is attached.
            return documentAttachment.getDocumentKey() != null || ErrorViews.validate(postTextLayout);
        } else {
            return photoStore.getPhotoCount() > 0 || photoAdapter.getPendingPhotos().size() > 0 || ErrorViews.validate(postTextLayout); //post must contain photo or text
        }
    }

    /**
     * Saves the changes made to an existing post
     */
    private void savePostChanges() {
        // As in buildPostContent, the document is attached to the project before the update. The
        // local documentKey holds the document's type, and the attachment key is passed
        // separately.
        if(isDocumentPost()) {
            String documentKey = documentAttachment.getDocument() != null ? documentAttachment.getDocument().getDocumentType() : null;
            String documentTeamKey = documentAttachment.getDocument() != null ? documentAttachment.getDocument().getTeamKey() : null;
            documentRepository.attachToProject(documentAttachment.getDocumentKey(), projectKey);
            postRepository.updateDocumentPost(projectKey, postKey, post,
                    visibilityController.getRoles(), postTextController.getText(),
                    documentKey, documentAttachment.getDocumentKey(), documentTeamKey);
        } else {
            // Pending photo URIs and stored photo keys marked for deletion go to the repository
            // together in one update.
            postRepository.updatePhotoPost(projectKey, postKey, post,
                    visibilityController.getRoles(), postTextController.getText(),
                    photoAdapter.getPendingPhotos(), photoStore.getDeletingPhotos());
        }
    }

    private void deletePendingPhoto(Uri uri) {
        // A null URI or one without a path is skipped. On AsyncTask's thread pool, the
        // pending-file row is removed by the URI string and then the file at the URI path is
        // deleted; a failed deletion is only logged.
        if(uri != null && uri.getPath() != null) {
            //delete the photo file off the main thread
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                FileDatabase.getInstance().pendingFileDao().deleteByUri(uri.toString());

                if (new File(uri.getPath()).delete()) {
                    LOG.info("Deleted pending photo: " + uri);
                } else {
                    LOG.warn("Failed to delete pending photo: " + uri);
                }
            });
        }
    }

    private void finishIfNotOwner() {
        // Every condition must hold: an existing post, a loaded session and post, a non-admin
        // user, and a creator key that differs from the session's.
        if(editingExistingPost &&
                this.userSession != null &&
                !this.userSession.isAdmin() &&
                this.post != null &&
                !TextUtils.equals(this.post.getCreatedBy(), this.userSession.getUserKey()) &&
                getActivity() != null) {
            //users who are not admins cannot edit other users' posts
            getActivity().finish();
        }
    }

    @Override
    public void onTextChanged(PostTextController postTextController) {
    }

    @Override
    public boolean shouldValidateText(PostTextController postTextController) {
        return false;
    }

    private void bindPostData() {
        // A loaded post sets the header to its creator, the roles to the keys of its roles map,
        // and the attachment. A null post clears the roles and switches to default roles.
        if(post != null) {
            postHeaderController.setUserKey(post.getCreatedBy());
            visibilityController.setRoles(new ArrayList<>(post.getRoles().keySet()));
            documentAttachment.setAttachment(post.getDocumentAttachment());
        } else {
            visibilityController.setRoles(null);
            visibilityController.setUseDefaultRoles(true);
            documentAttachment.setAttachment(null);
        }
    }

    /**
     * Restores the pending photos and the document from the arguments or the saved state
     * @param savedInstanceState the saved state, null on first creation
     */
    private void restoreState(Bundle savedInstanceState) {
        // First creation takes photos and the document from the arguments. Recreation uses the
        // saved state, so argument photos are not added a second time.
        if(savedInstanceState == null) {
            //add the photos passed in the arguments
            ArrayList<Uri> postUris = DialogLauncher.requireArguments(this).getParcelableArrayList("bareteam.extra.contentUris");
            if(postUris != null) {
                addPendingPhotos(postUris.toArray(new Uri[0]));
            }

            //use the document passed in the arguments
            String documentKey = DialogLauncher.requireArguments(this).getString("bareteam.extra.documentKey");
            documentAttachment.setDocumentKey(documentKey);
        } else {
            photoAdapter.setPendingPhotos(Objects.requireNonNull(savedInstanceState.getParcelableArrayList("bareteam.extra.pendingPhotos")));
            photoStore.setDeletingPhotos(savedInstanceState.getStringArrayList("bareteam.extra.deletingPhotos"));
            documentAttachment.setDocumentKey(savedInstanceState.getString("bareteam.extra.documentKey"));
        }
    }

    private void addPendingPhotos(Uri[] uris) {
        // A PhotoUploadAction with the URIs is queued under the shared request code only when
        // uploadManager.l returns false for that code. Results come back through the callback
        // registered in onStart.
        if (!uploadManager.l(uploadRequestCode)) {
            g.a.b.a action = new PhotoUploadAction(getContext());
            action.f(uris);
            uploadManager.q(uploadRequestCode, action);
        }
    }

    private void openDocumentCreator(String docType) {
        // Opens DocumentActivity in edit mode for the given type with no document key. Request
        // code 6 routes the created document's key back to onActivityResult.
        Intent intent = DocumentActivity.Companion.createIntent(
                requireContext(),
                docType,
                null,
                null,
                true,
                projectKey
        );
        startActivityForResult(intent, 6);
    }
}
