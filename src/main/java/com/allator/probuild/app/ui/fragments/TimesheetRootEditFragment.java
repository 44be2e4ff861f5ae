/*
 * Shows one user's timesheet as a scrolling list laid over a map, and turns picker, button and
 * menu events into clock-in, clock-out, project and save actions. The fragment arguments give the
 * user and timesheet keys. A realtime-database listener keeps the TimesheetEntry current and
 * passes it to the adapter and the data controller. A view model supplies the MapController and a
 * LocationTrack, which are drawn as clock-in and clock-out markers and a route polyline through
 * the ProjectHost activity. The loading spinner stays up until the timesheet, the permissions and
 * the attached map are all loaded. A one-shot layout pass then animates the list into place. The
 * overlay moves between a collapsed list view and a full-screen map view.
 */
package com.allator.probuild.app.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import c9.Analytics;
import c9.SessionManager;
import c9.TimesheetActionBuilder;

import ca.TeamEvent;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.R;
import com.allator.probuild.app.ui.ActivityComponent;
import com.allator.probuild.app.controller.viewmodels.TimesheetViewModel;
import com.allator.probuild.app.data.timesheets.Timesheet;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.model.users.TimesheetUser;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.timesheets.services.TimesheetService;
import com.allator.probuild.app.ui.ProjectSelectActivity;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.util.DataMapper;
import com.allator.probuild.app.util.DateUtils;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.TransitionUtils;
import com.allator.probuild.app.util.ViewUtils;

import da.TimesheetDataController;
import da.TimesheetEntry;

import dc.SelectionListener;

import j8.SwipeCallback;

import j9.MapController;

import k9.ChildFragmentHost;
import k9.ItemListener;
import k9.ListItem;

import lb.BackInterceptingFragment;
import lb.DataChangeListener;
import lb.OptionsHost;
import lb.ProjectHost;

import mb.TimesheetAdapter;

import ob.ConfirmDialog;
import ob.DatePickerDialog;
import ob.TimePickerDialog;

import p9.LocationTrack;
import p9.TrackPoint;

import q9.MapMarker;
import q9.MapPolyline;

import qb.MapChildFragment;

import v9.DataService;

import wb.ItemViewHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One fragment acts as listener for the map, the list items, the pickers, the confirm dialog, back
 * presses and clicks. Most callbacks read or write the shared fields declared below, so the order
 * of lifecycle calls matters: views and the map host must exist before any listener fires.
 */
public class TimesheetRootEditFragment extends BaseFragment
        implements OptionsHost,
        MapController.MapListener,
        ItemListener,
        DataChangeListener,
        TimePickerDialog.Listener,
        DatePickerDialog.Listener,
        ActivityComponent.MemberListener,
        SelectionListener,
        View.OnClickListener,
        BackInterceptingFragment,
        ConfirmDialog.Listener {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.overlay)
    View overlay;
    @BindView(R.id.expand_more)
    FloatingActionButton expandMoreFab;
    @BindView(R.id.expand_less)
    FloatingActionButton expandLessFab;
    @BindView(R.id.loading_layout)
    ProgressBarLayout loadingLayout;
    /**
     * Builds and writes every timesheet edit (clock in, clock out, project, save) for the userKey
     * and timesheetKey pair.
     */
    private TimesheetActionBuilder timesheetActions;
    private DataService timesheetRepo;
    /**
     * Reference that gets the value listener in onViewCreated; onDestroyView removes the same
     * listener from it.
     */
    private DatabaseReference timesheetRef;
    /**
     * Latest snapshot of the timesheet, or null when the record does not exist. Most clock
     * handlers do nothing while it is null.
     */
    private TimesheetEntry timesheet;

    private User currentUser;
    private UserPermissions permissions;
    private TimesheetAdapter timesheetAdapter;
    private LinearLayoutManager layoutManager;
    private String userKey;
    private String timesheetKey;

    /**
     * Set from the launch arguments; when true, canEdit requires the map controller to validate
     * before leaving.
     */
    private boolean newTimesheet;
    /**
     * Whether the map currently fills the screen. Its starting value is the launch argument, and
     * onBackPressed compares the two to decide whether back should undo a toggle.
     */
    private boolean fullscreen;
    /**
     * Key of the list item to shake once it scrolls into view; cleared as soon as the highlight
     * runs.
     */
    private String highlightedKey;
    /**
     * Key of the item that holds focus, or null; scrollToFocused hides the keyboard only when this
     * is null.
     */
    private String focusedKey;
    /**
     * Pixel height of the visible map strip, used as the denominator in overlayFraction.
     */
    private float mapHeight;
    /**
     * Decides whether a time from the picker goes to clockOut (true) or clockIn (false). It
     * survives recreation through the saved state.
     */
    private boolean clockOutPending;
    private ProjectHost mapHost;
    /**
     * Map controller that is currently attached, or null between onMapRemoved and onMapAttached.
     * This differs from mapController, which comes from the view model and is always set after
     * onCreate.
     */
    private MapController activeMap;
    private MapController mapController;
    /**
     * Becomes true on the first snapshot and stays true, so the one-time menu refresh and loading
     * check run once.
     */
    private boolean timesheetLoaded;
    /**
     * False until the first global layout. Until then updateOverlayPosition does nothing, because
     * view heights are not yet known.
     */
    private boolean layoutReady;
    private TimesheetDataController timesheetController;
    /**
     * Layout-manager state from a saved bundle, applied once after the map attaches and then
     * cleared.
     */
    private Parcelable savedLayoutState;
    private LocationTrack locationTrack;
    private MapMarker clockInMarker;
    private MapMarker clockOutMarker;
    private MapPolyline routePolyline;
    /**
     * Registered on the view-model map controller from onActivityCreated to onDestroy. That span
     * is longer than the view, so it checks getActivity before refreshing the menu.
     */
    private final MapController.MapListener mapListener = new MapController.MapListener() {
        @Override
        public void onMapAttached(MapController map) {
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        public void onMapRemoved(MapController map) {
        }

        @Override
        public void onItemSelected(MapController map, ListItem item) {
        }
    };
    /**
     * Runs once per database change. It rebuilds the entry, pushes it to the adapter and the
     * controller, and redraws the markers, because the clock-out marker colour depends on whether
     * the timesheet is in progress.
     */
    private ValueEventListener timesheetListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // A missing record gives null, not an empty entry; the adapter and the controller both
            // receive that null.
            timesheet = snapshot.exists() ? new TimesheetEntry(snapshot.getKey(), (Timesheet) DataMapper.readObjectFromSnapshot(snapshot, Timesheet.class)) : null;
            timesheetAdapter.setTimesheet(timesheet);
            timesheetController.setTimesheet(TimesheetRootEditFragment.this.timesheet != null ? TimesheetRootEditFragment.this.timesheet.getTimesheet() : null);
            // The first snapshot is the one that counts toward isReady, so only then is the menu
            // rebuilt and the loading check retried.
            if (!timesheetLoaded) {
                timesheetLoaded = true;
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
                hideLoadingIfReady();
            }
            refreshMarkers();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On a failed read the spinner is hidden directly, whatever the other readiness
            // conditions are, and the database message is shown.
            loadingLayout.setProgressVisible(false);
            Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Keys for the arguments read in onCreate. docTypeKey is passed only to the view model;
     * userKey may be null, in which case onCreate falls back to the signed-in user.
     */
    public static TimesheetRootEditFragment newInstance(String userKey, String docTypeKey, String timesheetKey, boolean newTimesheet, boolean fullscreen) {
        TimesheetRootEditFragment f = new TimesheetRootEditFragment();
        Bundle args = new Bundle();
        args.putString("bareteam.extra.userKey", userKey);
        args.putString("bareteam.extra.documentDefinitionKey", docTypeKey);
        args.putString("bareteam.extra.timesheetKey", timesheetKey);
        args.putBoolean("bareteam.extra.timesheetNew", newTimesheet);
        args.putBoolean("bareteam.extra.fullscreen", fullscreen);
        f.setArguments(args);
        return f;
    }

    /**
     * A future clock-in is refused with a warning, and the clock-in is set to the current time
     * instead.
     */
    private void clockIn(Date newDate, String screenDate) {
        if (newDate.after(new Date())) {
            Toast.makeText(getContext(), R.string.timesheet_warning_clock_in_time_in_future, Toast.LENGTH_LONG).show();
            timesheetActions.setClockIn(userKey, timesheetKey, DateUtils.now());
        } else if (this.timesheet.hasClockOut() && newDate.after(this.timesheet.getClockOutDate())) {
            // Move the clock-out onto the new clock-in day, keeping its time of day
            Calendar newDateCal = Calendar.getInstance();
            newDateCal.setTime(newDate);
            Calendar clockOutCal = Calendar.getInstance();
            clockOutCal.setTime(this.timesheet.getClockOutDate());
            newDateCal.set(11, clockOutCal.get(11));
            newDateCal.set(12, clockOutCal.get(12));
            newDateCal.set(13, 0);
            newDateCal.set(14, 0);
            // Example: clock-out Monday 17:30 and new clock-in Tuesday 08:00 gives a candidate of
            // Tuesday 17:30; 08:00 is not after it, so clock-out becomes Tuesday 17:30. A clock-in
            // of Tuesday 18:00 is after the candidate, so clock-out takes the same value as the
            // clock-in.
            timesheetActions.setClockIn(userKey, timesheetKey, screenDate);
            timesheetActions.setClockOut(userKey, timesheetKey,
                    !newDate.after(newDateCal.getTime()) ? DateUtils.format(newDateCal.getTime()) : screenDate);
        } else {
            timesheetActions.setClockIn(userKey, timesheetKey, screenDate);
        }
    }

    /**
     * Returns whether a clock-out was written. onTimeConfirmed opens the follow-up dialog when
     * this is false.
     */
    private boolean clockOut(Date newDate, String screenDate) {
        // With no clock-in yet, both times are set to the entered value, clock-out first. The
        // timesheet then has a zero-length span instead of being refused.
        if (this.timesheet.getTimesheet().getClockedInAt() == null) {
            timesheetActions.setClockOut(userKey, timesheetKey, screenDate);
            timesheetActions.setClockIn(userKey, timesheetKey, screenDate);
            return true;
        } else if (newDate.before(this.timesheet.getClockInDate())) {
            Toast.makeText(getContext(), R.string.timesheet_warning_clock_out_time_before_in, Toast.LENGTH_LONG).show();
            return false;
        } else if (newDate.after(new Date())) {
            Toast.makeText(getContext(), R.string.timesheet_warning_clock_out_time_in_future, Toast.LENGTH_LONG).show();
            return false;
        } else {
            timesheetActions.setClockOut(userKey, timesheetKey, screenDate);
            return true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with removeMapListener in onDestroy. It uses the view-model controller, which is
        // already set in onCreate.
        mapController().addMapListener(this.mapListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4000 is the request code that pickProject starts ProjectSelectActivity with. A result
        // code of -1 is Activity.RESULT_OK; a cancelled or empty result changes nothing.
        if (requestCode != 4000) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == -1 && data != null) {
            changeProject(data.getStringExtra("bareteam.extra.projectKey"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate. requireArgs is used for each read, so a
        // fragment built without newInstance fails here.
        String docDefKey = FragmentUtils.requireArgs(this).getString("bareteam.extra.documentDefinitionKey");
        this.timesheetKey = FragmentUtils.requireArgs(this).getString("bareteam.extra.timesheetKey");
        super.onCreate(savedInstanceState);
        this.mapHeight = (float) getResources().getDimensionPixelSize(R.dimen.map_visible_height);
        this.currentUser = SessionManager.getInstance().getCurrentUser();
        this.timesheetRepo = DataService.forUser(this.currentUser);
        this.timesheetActions = new TimesheetActionBuilder(this.timesheetRepo);
        // When no userKey argument was given, the signed-in user's own timesheet is edited.
        this.userKey = FragmentUtils.requireArgs(this).getString("bareteam.extra.userKey", this.currentUser.getUserKey());
        // Restores which picker was open, so a time delivered after recreation still goes to the
        // right handler.
        this.clockOutPending = savedInstanceState != null && savedInstanceState.getBoolean("bareteam.state.modifyingClockOut");
        this.newTimesheet = FragmentUtils.requireArgs(this).getBoolean("bareteam.extra.timesheetNew");
        this.fullscreen = FragmentUtils.requireArgs(this).getBoolean("bareteam.extra.fullscreen");
        this.timesheetController = new TimesheetDataController(this, this.timesheetRepo, this.currentUser, this.userKey, this.timesheetKey, null, true);
        TimesheetViewModel timesheetViewModel = (TimesheetViewModel) new ViewModelProvider(this).get(TimesheetViewModel.class);
        timesheetViewModel.init(this.currentUser, this.timesheetRepo, docDefKey, this.userKey, this.timesheetKey);
        // The first track triggers a zoom-out in applyLocations. Later tracks only redraw the
        // markers and route.
        timesheetViewModel.getLocationTrack().observe(this, track -> applyLocations((LocationTrack) track));
        // The controller is fetched per timesheetKey from the view model, so it outlives view
        // recreation. Its listeners and subscriptions are paired with matching removals elsewhere
        // in this class.
        this.mapController = timesheetViewModel.getMapController(this.timesheetKey);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_timesheet_edit, menu);
        DrawableTintHelper.tintMenu(getContext(), menu, R.color.white);
    }

    /**
     * Hook with an empty body, called through the layout manager when the first row moves.
     */
    protected void onLayoutSettled() {
    }

    /**
     * Zooms out only when moving from no track to a track, so later updates keep the user's
     * camera. mapHost must already be set, which onAttach does.
     */
    private void applyLocations(LocationTrack locationTrack2) {
        boolean trackWasNull = this.locationTrack == null;
        this.locationTrack = locationTrack2;
        refreshMarkers();
        if (trackWasNull) {
            this.mapHost.zoomOut();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_document_timesheet_edit, container, false);
        ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapController().removeMapListener(this.mapListener);
        this.timesheetController.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the realtime listener. It is removed in onDestroyView, so each view instance has
        // exactly one listener on this reference.
        this.timesheetRef = this.timesheetRepo.getTimesheetPath(this.userKey, this.timesheetKey).ref();
        this.timesheetRef.addValueEventListener(this.timesheetListener);
        this.timesheetAdapter = new TimesheetAdapter(this);
        // Layout manager that compares the first row's position and top before and after each
        // layout pass.
        this.layoutManager = new LinearLayoutManager(getContext()) {
            private void notifyLayoutSettled() {
                TimesheetRootEditFragment.this.onLayoutSettled();
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Only position 0 is tracked. When row 0 is not the first visible row, its top is
                // treated as 0.
                int firstBeforePos = findFirstVisibleItemPosition();
                View firstBefore = firstBeforePos == 0 ? findViewByPosition(0) : null;
                int firstBeforeTop = firstBefore != null ? firstBefore.getTop() : 0;
                super.onLayoutChildren(recycler, state);
                int firstAfterPos = findFirstVisibleItemPosition();
                View firstAfter = firstAfterPos == 0 ? findViewByPosition(0) : null;
                int firstAfterTop = firstAfter != null ? firstAfter.getTop() : 0;
                // Fires when row 0 appears, disappears or shifts. Example: row 0 moves from top
                // 120 to top 80, so the positions are equal but the tops differ. The callback is
                // posted so it runs after this layout pass ends.
                if ((firstBeforePos == 0 || firstAfterPos == 0) && (firstBeforePos != firstAfterPos || firstBeforeTop != firstAfterTop)) {
                    TimesheetRootEditFragment.this.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyLayoutSettled();
                        }
                    });
                }
            }
        };
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.timesheetAdapter);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is SCROLL_STATE_IDLE. When a smooth scroll from onItemSelected ends, the
                // pending highlight is retried once the target row is on screen.
                if (newState == 0) {
                    TimesheetRootEditFragment.this.highlightPending();
                }
            }
        });
        // Paired with unsubscribe in onDestroyView using the same two filters. Both are read from
        // the controller, so they match as long as it is not replaced.
        this.mapController.subscribe(getUserKeyFilter(), getDocumentKeyFilter(), this);
        if (savedInstanceState != null) {
            this.savedLayoutState = savedInstanceState.getParcelable("bareteam.state.layoutManager");
            // Both values were saved as null in onSaveInstanceState and are passed through as they
            // were read.
            android.support.v4.media.session.b_2.a(savedInstanceState.getSerializable("bareteam.state.itemLinePending"));
            android.support.v4.media.session.b_2.a(savedInstanceState.getSerializable("bareteam.state.itemPhotoPending"));
        }
        new ItemTouchHelper(new SwipeCallback()).attachToRecyclerView(this.recyclerView);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll moves the overlay and the map offset to follow the first row.
                TimesheetRootEditFragment.this.updateOverlayPosition();
            }
        });
        // 4 is View.INVISIBLE. The list is measured but not shown, so its height is known before
        // it is moved off screen and animated in.
        this.recyclerView.setVisibility(4);
        // One-shot listener that removes itself first, so the entrance animation runs once per
        // view.
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TimesheetRootEditFragment.this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                TimesheetRootEditFragment.this.layoutReady = true;
                TimesheetRootEditFragment.this.recyclerView.setVisibility(0);
                // Moves the list down by its full height and the overlay to the bottom edge. Both
                // start below the screen.
                TimesheetRootEditFragment.this.recyclerView.setTranslationY((float) TimesheetRootEditFragment.this.recyclerView.getHeight());
                TimesheetRootEditFragment.this.overlay.setTranslationY((float) (TimesheetRootEditFragment.this.recyclerView.getHeight() - TimesheetRootEditFragment.this.overlay.getHeight()));
                TimesheetRootEditFragment.this.updateOverlayPosition();
                // Launched full screen: the list stays off screen, the map offset is 1, and only
                // the collapse button shows.
                if (TimesheetRootEditFragment.this.fullscreen) {
                    TimesheetRootEditFragment.this.mapHost.setMapOffset(1.0f);
                    TimesheetRootEditFragment.this.expandMoreFab.hide();
                    TimesheetRootEditFragment.this.expandLessFab.show();
                    TimesheetRootEditFragment.this.overlay.setClickable(false);
                    return;
                }
                // Otherwise the list and the overlay slide up to their resting place over an
                // un-offset map.
                TimesheetRootEditFragment.this.recyclerView.animate().translationY(0.0f);
                TimesheetRootEditFragment.this.overlay.animate().translationY(0.0f);
                TimesheetRootEditFragment.this.mapHost.setMapOffset(0.0f);
            }
        });
        this.overlay.setOnClickListener(this);
        this.expandMoreFab.setOnClickListener(this);
        this.expandLessFab.setOnClickListener(this);
        DrawableTintHelper.tint(getContext(), this.expandMoreFab.getDrawable(), R.color.gray_dark);
        DrawableTintHelper.tint(getContext(), this.expandLessFab.getDrawable(), R.color.gray_dark);
        // Paired with removeMemberListener in onDestroyView.
        ActivityComponent.from(getActivity()).addMemberListener(this);
        // The host's map controls are hidden while this editor is shown.
        this.mapHost.setFilterVisible(false);
        this.mapHost.setSearchVisible(false);
        this.mapHost.setFabVisible(false);
    }

    @Override
    public void onProjectChanged(String docRef, Object data) {
        // Only the "projectChanged" marker object refreshes the adapter's project; any other data
        // is ignored.
        if (data != null && data.equals("projectChanged")) {
            this.timesheetAdapter.setProject(this.timesheetController.getProject());
        }
    }

    @Override
    public void onPermissionsLoaded(UserPermissions permissions2) {
        this.permissions = permissions2;
        // Editing in the list follows the user's permission, and multiline notes follow the
        // mandatory-notes rule. Setting permissions fulfils one of the isReady conditions.
        this.timesheetAdapter.setEditable(permissions2.canModifyTimesheets());
        mapController().setAttachmentOption("notesMultiline", permissions2.isTimesheetNotesMandatory());
        hideLoadingIfReady();
    }

    @Override
    public void onTimeEntered(String screenDate) {
        Date newDate = DateUtils.parse(screenDate);
        if (newDate != null && this.timesheet != null) {
            if (this.clockOutPending) {
                clockOut(newDate, screenDate);
            } else {
                clockIn(newDate, screenDate);
            }
        }
    }

    @Override
    public void onTimeConfirmed(String screenDate) {
        Date newDate = DateUtils.parse(screenDate);
        if (newDate != null && this.timesheet != null) {
            // In the clock-out branch, clockOut runs only when a clock-out already exists. With no
            // clock-out yet, the short-circuit skips it and goes straight to the notes dialog. A
            // refused clock-out also opens it.
            if (this.clockOutPending) {
                if (!this.timesheet.hasClockOut() || !clockOut(newDate, screenDate)) {
                    showNotesDialog(screenDate);
                    return;
                }
                return;
            }
            clockIn(newDate, screenDate);
        }
    }

    /**
     * Existing timesheets can always be left. New ones must pass map validation, which is used
     * both for the done button and for back.
     */
    private boolean canEdit() {
        if (this.newTimesheet) {
            return mapController().validate();
        }
        return true;
    }

    /**
     * Returns row 0's view only when it is the first visible row; any other scroll position gives
     * null.
     */
    protected View firstVisibleView() {
        return this.layoutManager.findFirstVisibleItemPosition() == 0 ? this.layoutManager.findViewByPosition(0) : null;
    }

    private void resetOverlay() {
    }

    /**
     * Runs from a post after the focus callback. If another item's focus-gained callback runs
     * before the post, focusedKey is set again and the keyboard stays up.
     */
    private void scrollToFocused() {
        if (this.focusedKey == null) {
            ViewUtils.hideKeyboard(getView());
        }
    }

    /**
     * Applies saved scroll state at most once, then tries to hide the spinner, because by now the
     * map has attached.
     */
    private void restoreLayoutState() {
        Parcelable parcelable = this.savedLayoutState;
        if (parcelable != null) {
            this.layoutManager.onRestoreInstanceState(parcelable);
            this.savedLayoutState = null;
        }
        hideLoadingIfReady();
    }

    private boolean isReady() {
        return this.timesheetLoaded && this.permissions != null;
    }

    /**
     * How far the list has covered the map strip: 1 when row 0 is off screen or at the top.
     * Example: mapHeight 400, row 0 top 100 gives (400 - 100) / 400 = 0.75. A top below mapHeight,
     * such as 500, gives a negative value.
     */
    private float overlayFraction() {
        View firstView = firstVisibleView();
        if (firstView == null || firstView.getTop() <= 0) {
            return 1.0f;
        }
        return (this.mapHeight - ((float) firstView.getTop())) / this.mapHeight;
    }

    /**
     * Does nothing unless full screen. A positive fraction animates the map offset, and a fraction
     * of zero or less resets it. The overlay rises by its height times the fraction, and the list
     * returns to translation 0.
     */
    private void collapseOverlay() {
        if (this.fullscreen) {
            float fraction = overlayFraction();
            if (fraction > 0.0f) {
                this.mapHost.animateMapOffset(-fraction);
            } else {
                this.mapHost.resetMapOffset();
            }
            this.expandLessFab.hide();
            this.expandMoreFab.show();
            this.overlay.animate().translationY(-(((float) this.overlay.getHeight()) * fraction));
            this.overlay.setClickable(true);
            this.recyclerView.animate().translationY(0.0f);
            // Open info windows from the marker-shown callbacks are closed so they do not stay
            // over the collapsed map.
            MapMarker mapMarker = this.clockInMarker;
            if (mapMarker != null) {
                mapMarker.hideInfoWindow();
            }
            MapMarker mapMarker2 = this.clockOutMarker;
            if (mapMarker2 != null) {
                mapMarker2.hideInfoWindow();
            }
            this.fullscreen = false;
        }
    }

    /**
     * Does nothing if already full screen. It pushes the list down by its height, parks the
     * overlay at the bottom and makes the overlay unclickable, so taps reach the map.
     */
    private void expandOverlay() {
        if (!this.fullscreen) {
            this.mapHost.expandMap();
            this.expandMoreFab.hide();
            this.expandLessFab.show();
            this.overlay.animate().translationY((float) (this.recyclerView.getHeight() - this.overlay.getHeight()));
            this.overlay.setClickable(false);
            this.recyclerView.animate().translationY((float) this.recyclerView.getHeight());
            this.fullscreen = true;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed while a new timesheet fails validation, so it cannot be left in an
        // invalid state.
        if (!canEdit()) {
            return true;
        }
        // When the current mode matches the launch argument, or there are no arguments, back goes
        // to the host as normal.
        if (getArguments() == null || this.fullscreen == getArguments().getBoolean("bareteam.extra.fullscreen")) {
            return false;
        }
        // Otherwise back only undoes the toggle, returning to the mode the fragment was launched
        // in.
        if (this.fullscreen) {
            collapseOverlay();
        } else {
            expandOverlay();
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ProjectHost; any other context throws
        // ClassCastException here. Every map drawing and camera call goes through this host.
        this.mapHost = (ProjectHost) context;
    }

    @Override
    public void onClockInMarkerShown() {
        MapMarker mapMarker = this.clockInMarker;
        if (mapMarker != null) {
            mapMarker.showInfoWindow();
            // Zooms the camera to level 20 on the marker, then shows the map full screen so the
            // marker is visible.
            this.mapHost.moveCamera(this.clockInMarker.getPosition(), 20.0f);
        }
        expandOverlay();
    }

    @Override
    public void onClockOutMarkerShown() {
        MapMarker mapMarker = this.clockOutMarker;
        if (mapMarker != null) {
            mapMarker.showInfoWindow();
            this.mapHost.moveCamera(this.clockOutMarker.getPosition(), 20.0f);
        }
        expandOverlay();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.expand_more:
            case R.id.overlay:
                expandOverlay();
                return;
            case R.id.expand_less:
                collapseOverlay();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations from onViewCreated. Markers and route are removed from the
        // host's map, because they live there and not in this view.
        this.timesheetRef.removeEventListener(this.timesheetListener);
        ActivityComponent.from(getActivity()).removeMemberListener(this);
        MapMarker mapMarker = this.clockInMarker;
        if (mapMarker != null) {
            mapMarker.remove();
            this.clockInMarker = null;
        }
        MapMarker mapMarker2 = this.clockOutMarker;
        if (mapMarker2 != null) {
            mapMarker2.remove();
            this.clockOutMarker = null;
        }
        MapPolyline mapPolyline = this.routePolyline;
        if (mapPolyline != null) {
            mapPolyline.remove();
            this.routePolyline = null;
        }
        this.mapController.unsubscribe(getUserKeyFilter(), getDocumentKeyFilter(), this);
        // Adapter resources are released last, after nothing else can call into it.
        this.timesheetAdapter.release();
    }

    @Override
    public void onItemSelected(MapController controller, ListItem item) {
        if (item != null) {
            // Items the adapter does not list (negative position) are ignored. Otherwise the list
            // scrolls there, and the highlight is tried at once in case the row is already
            // visible.
            int position = this.timesheetAdapter.positionOf(item.getKey());
            if (position >= 0) {
                this.highlightedKey = item.getKey();
                this.recyclerView.smoothScrollToPosition(position);
                highlightPending();
            }
        }
    }

    /**
     * Runs only when the target row lies between the first and last visible positions. Otherwise
     * highlightedKey is kept, and the idle-scroll listener tries again later.
     */
    private void highlightPending() {
        final TimesheetRootEditFragment timesheetRootEditFragment = this;
        if (timesheetRootEditFragment.highlightedKey != null) {
            int position = timesheetRootEditFragment.timesheetAdapter.positionOf(timesheetRootEditFragment.highlightedKey);
            if (position >= timesheetRootEditFragment.layoutManager.findFirstVisibleItemPosition() && position <= timesheetRootEditFragment.layoutManager.findLastVisibleItemPosition()) {
                // Cleared before animating, so later idle scrolls do not shake the row again.
                timesheetRootEditFragment.highlightedKey = null;
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                View dateItem = timesheetRootEditFragment.layoutManager.findViewByPosition(position);
                if (dateItem != null) {
                    dateItem.startAnimation(anim);
                    RecyclerView.ViewHolder holder = timesheetRootEditFragment.recyclerView.getChildViewHolder(dateItem);
                    // Only ItemViewHolder rows get the extra highlight; other rows just shake.
                    if (holder instanceof ItemViewHolder) {
                        ((ItemViewHolder) holder).highlight();
                    }
                }
            }
        }
    }

    @Override
    public void onMapRemoved(MapController controller) {
        // Dropping the active map also means hideLoadingIfReady and onChildFragmentReady do
        // nothing until a map attaches again.
        this.activeMap = null;
        this.timesheetAdapter.setMapController(null);
    }

    protected String getUserKeyFilter() {
        return mapController().getUserKey();
    }

    protected String getDocumentKeyFilter() {
        return mapController().getDocumentKey();
    }

    @Override
    public void onItemChanged(ListItem item, Object data) {
    }

    @Override
    public void onItemRemoved(ListItem item) {
    }

    /**
     * With no track or an empty track, both markers are removed. Otherwise each marker is created
     * or moved when its track point exists. A missing point leaves any existing marker as it is.
     * The route is always redrawn afterwards.
     */
    private void refreshMarkers() {
        float b;
        if (this.locationTrack == null || this.locationTrack.isEmpty()) {
            MapMarker mapMarker = this.clockInMarker;
            if (mapMarker != null) {
                mapMarker.remove();
                this.clockInMarker = null;
            }
            MapMarker mapMarker2 = this.clockOutMarker;
            if (mapMarker2 != null) {
                mapMarker2.remove();
                this.clockOutMarker = null;
            }
        } else {
            TrackPoint clockIn = this.locationTrack.getClockInPoint();
            if (clockIn != null) {
                this.clockInMarker = upsertMarker(this.clockInMarker, clockIn.getLatLng(), TransitionUtils.getHue(getContext(), R.color.timesheet_clocked_in), 1.0f, R.string.timesheet_clocked_in_pin_info, clockIn.getStartTime());
            }
            TrackPoint clockOut = this.locationTrack.getClockOutPoint();
            if (clockOut != null) {
                // The clock-out pin uses the green colour while the timesheet is in progress and
                // the clocked-out colour otherwise. This is why each new snapshot calls
                // refreshMarkers.
                if (this.timesheet == null || !this.timesheet.isInProgress()) {
                    b = TransitionUtils.getHue(getContext(), R.color.timesheet_clocked_out);
                } else {
                    b = TransitionUtils.getHue(getContext(), R.color.timesheet_green);
                }
                // z-index 2 draws the clock-out pin above the clock-in pin (z-index 1) when the
                // two overlap.
                this.clockOutMarker = upsertMarker(this.clockOutMarker, clockOut.getLatLng(), b, 2.0f, R.string.timesheet_clocked_out_pin_info, clockOut.getEndTime());
            }
        }
        refreshRoute();
    }

    /**
     * Only while editing and not full screen: the map offset and the overlay follow
     * overlayFraction. Example: overlay height 200 and fraction 0.75 give offset -0.75 and
     * translation -150. At fraction 1 or more they are clamped to -1 and the full overlay height.
     */
    private void updateOverlayPosition() {
        if (this.layoutReady) {
            if (mapController().isEditing() && !this.fullscreen) {
                float fullness = overlayFraction();
                if (fullness < 1.0f) {
                    this.mapHost.setMapOffset(-fullness);
                    this.overlay.setTranslationY(-(((float) this.overlay.getHeight()) * fullness));
                    return;
                }
                this.mapHost.setMapOffset(-1.0f);
                View view = this.overlay;
                view.setTranslationY(-((float) view.getHeight()));
            }
        }
    }

    /**
     * Updates an existing marker in place (position, colour, title, time snippet) and returns it;
     * zIndex is set only when a marker is created. A null time leaves the snippet empty.
     */
    private MapMarker upsertMarker(MapMarker existing, LatLng position, float hue, float zIndex, int titleRes, Date when) {
        String str = null;
        if (existing != null) {
            existing.setPosition(position);
            existing.setIcon(BitmapDescriptorFactory.defaultMarker(hue));
            existing.setTitle(getString(titleRes));
            MapMarker mapMarker = existing;
            if (when != null) {
                str = DateUtils.formatForDisplay(getContext(), when);
            }
            mapMarker.setSnippet(str);
            return existing;
        }
        return this.mapHost.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(hue)).zIndex(zIndex).title(getString(titleRes)).snippet(when != null ? DateUtils.formatForDisplay(getContext(), when) : null));
    }

    /**
     * Removes any old line first, so there is never more than one route. It then rebuilds the line
     * from every track point in order.
     */
    private void refreshRoute() {
        MapPolyline mapPolyline = this.routePolyline;
        if (mapPolyline != null) {
            mapPolyline.remove();
            this.routePolyline = null;
        }
        if (this.locationTrack != null && !this.locationTrack.isEmpty()) {
            PolylineOptions options = new PolylineOptions().width((float) getResources().getDimensionPixelSize(R.dimen.timesheet_map_line_width)).color(ContextCompat.getColor(requireContext(), R.color.color_primary));
            for (TrackPoint point : (List<TrackPoint>) this.locationTrack.getPoints()) {
                options.add(point.getLatLng());
            }
            this.routePolyline = this.mapHost.addPolyline(options);
        }
    }

    @Override
    public void onUserSelected(TimesheetUser user) {
    }

    @Override
    public void onDataLoaded(TeamEvent activity) {
    }

    @Override
    public void onChildFragmentReady(ChildFragmentHost cfh, Bundle state) {
        // The child map fragment is found by tag: the MapChildFragment class name followed by the
        // configured type. It is bound only when a map is attached and the tag resolves to a
        // MapChildFragment.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(MapChildFragment.class.getName() + cfh.getDefinition().getConfiguration().getType());
        MapController mapController = this.activeMap;
        if (mapController != null && (fragment instanceof MapChildFragment)) {
            ((MapChildFragment) fragment).bind(mapController, cfh, state);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done closes the host only when canEdit passes. Delete shows one confirm dialog, and the
        // tag lookup stops a second tap from stacking another.
        if (item.getItemId() != R.id.delete) {
            if (item.getItemId() != R.id.done) {
                return super.onOptionsItemSelected(item);
            }
            if (canEdit()) {
                this.mapHost.close();
            }
            return true;
        } else if (getParentFragmentManager().findFragmentByTag(ConfirmDialog.class.getName()) != null) {
            return true;
        } else {
            ConfirmDialog dialog = ConfirmDialog.newInstance(R.string.dialog_delete_timesheet_title, R.string.dialog_delete_timesheet_message);
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), ConfirmDialog.class.getName());
            return true;
        }
    }

    /**
     * Falls back to the current time when there is no timesheet or no clock-in, so the pickers
     * always get a valid start value.
     */
    private String clockInTimeString() {
        return DateUtils.format((this.timesheet == null || this.timesheet.getTimesheet().getClockedInAt() == null) ? new Date() : this.timesheet.getClockInDate());
    }

    /**
     * Unlike clockInTimeString, this returns null when there is no clock-in instead of falling
     * back to now.
     */
    private String clockedInTimeString() {
        if (this.timesheet != null && this.timesheet.getTimesheet().getClockedInAt() != null) {
            return clockInTimeString();
        }
        return null;
    }

    private String clockOutTimeString() {
        return DateUtils.format((this.timesheet == null || !this.timesheet.hasClockOut()) ? new Date() : this.timesheet.getClockOutDate());
    }

    @Override
    public void onMapAttached(MapController controller) {
        this.activeMap = controller;
        this.timesheetAdapter.setMapController(controller);
        // Restoring scroll state is posted, so the adapter's change from setMapController can lay
        // out first.
        this.loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                TimesheetRootEditFragment.this.restoreLayoutState();
            }
        });
        updateOverlayPosition();
        resetOverlay();
    }

    /**
     * The spinner hides only when it is showing, the active map is loaded, the first snapshot has
     * arrived and permissions are set. Each event that completes one condition calls this again.
     */
    public final void hideLoadingIfReady() {
        if (this.loadingLayout.isProgressVisible()) {
            MapController map = this.activeMap;
            if (map != null && map.isLoaded() && isReady()) {
                this.loadingLayout.setProgressVisible(false);
            }
        }
    }

    @Override
    public void onSaveClicked(int prompt, int mode) {
        // Only acts while the map controller is editing. Editing stops before the save is written,
        // and the host closes only while an activity exists.
        if (mapController().isEditing()) {
            mapController().stopEditing();
            this.timesheetActions.save(this.userKey, this.timesheetKey);
            if (getActivity() != null) {
                ViewUtils.hideKeyboard(getActivity().getCurrentFocus());
                this.mapHost.close();
            }
        }
    }

    @Override
    public void onItemFocused(String key, ItemViewHolder holder, boolean focused) {
        // Losing focus clears the key; gaining focus records it.
        this.focusedKey = focused ? key : null;
        final TimesheetRootEditFragment self = this;
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                self.scrollToFocused();
            }
        });
    }

    protected final MapController mapController() {
        return this.mapController;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both pending-item entries are always written as null.
        outState.putBoolean("bareteam.state.modifyingClockOut", this.clockOutPending);
        outState.putParcelable("bareteam.state.layoutManager", this.layoutManager.onSaveInstanceState());
        outState.putSerializable("bareteam.state.itemLinePending", null);
        outState.putSerializable("bareteam.state.itemPhotoPending", null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void pickProject() {
        startActivityForResult(ProjectSelectActivity.createIntent(getContext()), 4000);
    }

    @Override
    public void showClockOutDialog() {
        if (getParentFragmentManager().findFragmentByTag(DatePickerDialog.class.getName()) == null) {
            // Opens the date picker seeded with the clock-in time. clockOutPending is set false,
            // so the result goes to clockIn. Nothing happens while a date picker is already
            // showing.
            DatePickerDialog dialog = DatePickerDialog.newInstance(clockInTimeString());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), DatePickerDialog.class.getName());
            this.clockOutPending = false;
        }
    }

    @Override
    public void showClockOutPicker() {
        if (getParentFragmentManager().findFragmentByTag(TimePickerDialog.class.getName()) == null) {
            // Opens TimePickerDialog.forClockIn with the clock-in time and the current time. The
            // result is routed to clockIn.
            TimePickerDialog dialog = TimePickerDialog.forClockIn(clockInTimeString(), DateUtils.now());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), TimePickerDialog.class.getName());
            this.clockOutPending = false;
        }
    }

    @Override
    public void showClockInPicker() {
        if (getParentFragmentManager().findFragmentByTag(TimePickerDialog.class.getName()) == null) {
            // Opens TimePickerDialog.forClockOut with the clock-out time, the clock-in time (or
            // null) and now. clockOutPending is set true, so the result goes to clockOut.
            TimePickerDialog dialog = TimePickerDialog.forClockOut(clockOutTimeString(), clockedInTimeString(), DateUtils.now());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), TimePickerDialog.class.getName());
            this.clockOutPending = true;
        }
    }

    @Override
    public void onNotesClicked() {
        showNotesDialog(clockOutTimeString());
    }

    @Override
    public void onClockOutClicked() {
        Analytics.logEvent("timesheet_detailspage_clock_out_button");
        // When editing another user's timesheet, or one that is not running, the clock-out is
        // written directly as now. Only the signed-in user's running timesheet goes through
        // validation and the clock-out service.
        if (!TextUtils.equals(this.currentUser.getUserKey(), this.userKey) || this.timesheet == null || !this.timesheet.isInProgress()) {
            this.timesheetActions.setClockOut(this.userKey, this.timesheetKey, DateUtils.now());
        } else if (mapController().validate()) {
            ViewUtils.closeKeyboard(getActivity());
            TimesheetService.Companion.clockOut(getContext());
        }
    }

    /**
     * Shares the date-picker tag with showClockOutDialog, so the two never stack. Unlike that
     * method, it sets clockOutPending true.
     */
    public void showNotesDialog(String screenDate) {
        if (getParentFragmentManager().findFragmentByTag(DatePickerDialog.class.getName()) == null) {
            DatePickerDialog dialog = DatePickerDialog.newInstance(screenDate);
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), DatePickerDialog.class.getName());
            this.clockOutPending = true;
        }
    }

    private void changeProject(String projectKey) {
        this.timesheetActions.setProject(this.userKey, this.timesheetKey, projectKey);
    }
}
