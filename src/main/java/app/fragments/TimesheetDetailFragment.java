/*
 * Shows one timesheet entry as a scrolling list of rows laid over a map, and keeps both in step
 * with the stored entry. A Firebase value listener turns each snapshot of the entry into a
 * ClockSession held in timesheetSnapshot, and passes it to the adapter and to timesheetRoutes.
 * Route clusters from the view model's LiveData become a start marker, an end marker and a
 * polyline, which are drawn through the host's MapController. Clock-in and clock-out edits go
 * through shared date and time pickers: the modifyingClockOut flag decides which checks handle the
 * picked value before TimesheetWriter stores it. The list slides between covering the map and
 * leaving it fullscreen, and its scroll offset sets how much of the map shows.
 */
package app.fragments;

import app.databinding.FragmentTimesheetDetailBinding;
import app.dialog.DatePickerDialogFragment;
import app.dialog.TimePickerFragment;
import app.dialog.TitleMessageDialogFragment;
import app.document.args.DocumentTouchCallback;
import app.documents.elements.AnswerElement;
import app.documents.elements.ConditionListener;
import app.documents.elements.Element;
import app.documents.sync.DocumentSession;
import app.database.Analytics;
import app.database.TimesheetWriter;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.events.TeamSummary;
import app.listeners.ItemChangeListener;
import app.location.clusters.LocationCluster;
import app.location.clusters.LocationClusterList;
import app.maps.cluster.MarkerItem;
import app.maps.cluster.PolylineItem;
import app.timesheet.periods.ActiveTimesheet;
import app.timesheet.periods.ClockSession;
import app.ui.adapters.TimesheetItemAdapter;
import app.ui.injection.BooleanProvider;
import app.ui.injection.BundleInjector;
import app.ui.injection.MainScreenInjector;
import app.ui.injection.MapController;
import x6.DefinitionViewHolder;

import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.R;
import com.allator.probuild.app.controller.viewmodels.TimesheetLocationViewModel;
import com.allator.probuild.app.data.timesheets.Timesheet;
import com.allator.probuild.app.data.users.UserPermissions;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.UserListItem;
import com.allator.probuild.app.timesheets.services.TimesheetService;
import com.allator.probuild.app.ui.AuthActivity;
import com.allator.probuild.app.ui.ProjectSelectActivity;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.app.util.UiUtils;
import com.allator.probuild.app.util.ViewUtils;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

/**
 * The host activity must implement MapController, because onAttach casts the context to it. It
 * must also be an AuthActivity, because the view callbacks register with it through
 * requireAuthActivity.
 */
public class TimesheetDetailFragment extends HiltScreenFragmentBase implements
        BundleInjector, DocumentSession.TimesheetControllerListener,
        ConditionListener, MainScreenInjector,
        DatePickerDialogFragment.ClockInDialogListener,
        TimePickerFragment.Listener, AuthActivity.AuthStateListener,
        ItemChangeListener, View.OnClickListener,
        BooleanProvider, TitleMessageDialogFragment.ConfirmationListener {

    private FragmentTimesheetDetailBinding binding;
    private MapController mapCallbacks;
    private TimesheetItemAdapter timesheetAdapter;

    /**
     * Becomes true on the first snapshot delivery. After that, later snapshots skip the menu
     * rebuild, and hasPermissionsLoaded can pass.
     */
    private boolean timesheetLoaded;
    /**
     * Stays false until the first global layout gives real view heights. updateMapPeek does
     * nothing before then.
     */
    private boolean layoutReady;
    /**
     * True while the list is slid down and the map fills the screen. It starts from the argument,
     * and handleBackPressed compares the current value against that argument.
     */
    private boolean fullscreen;
    private boolean isNewTimesheet;
    /**
     * Routes picker results: true sends them to the clock-out checks, false to recordTime. It is
     * kept in the saved state so a recreated fragment still knows which field the open picker
     * edits.
     */
    private boolean modifyingClockOut;
    /**
     * Pixel height used as the denominator in getPanelFraction.
     */
    private float headerHeight;

    private DatabasePaths dataSource;
    private DocumentSession dataController;
    /**
     * Set only between onSessionAdded and onSessionRemoved. updateProgress keeps the spinner up
     * while it is null.
     */
    private DocumentSession activeController;
    private DatabaseReference timesheetRef;
    private String userKey;
    private String timesheetKey;
    private User currentUser;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the list scroll state restored from the bundle until onBindComplete can apply it, once
     * the adapter has a form to lay out.
     */
    private Parcelable savedLayoutState;

    private MarkerItem startMarker;
    private MarkerItem endMarker;
    private PolylineItem routePolyline;
    /**
     * Stays null until the first LiveData delivery. setRouteData uses that null to zoom the map
     * out only once.
     */
    @Nullable
    private LocationClusterList routeData;
    private ActiveTimesheet timesheetRoutes;
    private TimesheetWriter timesheetWriter;
    private UserPermissions userPermissions;
    /**
     * Element key that should be animated and focused once its row is on screen after a scroll. It
     * is cleared only when that happens.
     */
    private String pendingScrollKey;
    private String focusedItemKey;
    /**
     * Latest stored entry. It is null before the first callback or when the entry does not exist,
     * and every clock handler checks for that.
     */
    private ClockSession timesheetSnapshot;
    @Inject
    UserSessionManager timesheetContext;

    /**
     * Packs the arguments under the same keys that onCreate and handleBackPressed read back.
     */
    public static TimesheetDetailFragment newInstance(String userKey,
                                                      String documentDefinitionKey,
                                                      String timesheetKey, boolean isNewTimesheet,
                                                      boolean isFullscreen) {
        TimesheetDetailFragment fragment = new TimesheetDetailFragment();
        Bundle args = new Bundle();
        args.putString("bareteam.extra.userKey", userKey);
        args.putString("bareteam.extra.documentDefinitionKey", documentDefinitionKey);
        args.putString("bareteam.extra.timesheetKey", timesheetKey);
        args.putBoolean("bareteam.extra.timesheetNew", isNewTimesheet);
        args.putBoolean("bareteam.extra.fullscreen", isFullscreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        timesheetKey = FragmentUtils.getArgumentsOrEmpty(this).getString("bareteam.extra.timesheetKey");
        super.onCreate(savedInstanceState);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_for_map);
        currentUser = timesheetContext.getCurrentUser();
        dataSource = DatabasePaths.forTimesheetDocuments(currentUser);
        timesheetWriter = new TimesheetWriter(dataSource);
        // Falls back to the signed-in user's key when the argument is missing or null.
        userKey = FragmentUtils.getArgumentsOrEmpty(this).getString("bareteam.extra.userKey",
                currentUser.getUserKey());
        // Only a recreated fragment can start in clock-out mode. A fresh one starts with false.
        modifyingClockOut = savedInstanceState != null
                && savedInstanceState.getBoolean("bareteam.state.modifyingClockOut");
        isNewTimesheet = FragmentUtils.getArgumentsOrEmpty(this).getBoolean("bareteam.extra.timesheetNew");
        fullscreen = FragmentUtils.getArgumentsOrEmpty(this).getBoolean("bareteam.extra.fullscreen");
        timesheetRoutes = new ActiveTimesheet(this, dataSource, currentUser, userKey, this.timesheetKey, null, true);
        final TimesheetLocationViewModel locationsModel = new ViewModelProvider(this)
                .get(TimesheetLocationViewModel.class);
        // Observed with the fragment as lifecycle owner. Each emission is cast to
        // LocationClusterList and redraws the route.
        locationsModel.getLocationsLive().observe(this, data -> setRouteData((LocationClusterList) data));
        dataController = locationsModel.getDocument();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTimesheetDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Runs from a post after a session is bound, so the rows exist before the saved scroll state
     * is applied. Clearing the state afterwards stops a later rebind from jumping back to the old
     * position.
     */
    private void onBindComplete() {
        if (savedLayoutState != null) {
            layoutManager.onRestoreInstanceState(savedLayoutState);
            savedLayoutState = null;
        }
        updateProgress();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the removal in onDestroy. This listener only rebuilds the options menu when
        // a session is added.
        getDataController().addObserverForAll(controllerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDataController().removeObserverForAll(controllerListener);
        timesheetRoutes.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One listener is attached per created view and removed in onDestroyView. Every change to
        // the entry then runs timesheetListener.
        timesheetRef = dataSource.timesheetEntry(userKey, timesheetKey).ref();
        timesheetRef.addValueEventListener(timesheetListener);
        timesheetAdapter = new TimesheetItemAdapter(this);
        // Records whether row 0 is visible, and its top, both before and after each layout pass.
        // From that it detects layouts that move the list onto or away from the top without any
        // scroll event.
        layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // We want to watch this for changes from the beginning to the end of the layout
                int firstVisibleBefore = findFirstVisibleItemPosition();
                View firstViewBefore =
                        firstVisibleBefore == 0 ? findViewByPosition(0) : null;
                int firstViewTopBefore = firstViewBefore != null ? firstViewBefore.getTop() : 0;

                super.onLayoutChildren(recycler, state);

                // Now we can compare...
                int firstVisibleAfter = findFirstVisibleItemPosition();
                View firstViewAfter =
                        firstVisibleAfter == 0 ? findViewByPosition(0) : null;
                int firstViewTopAfter = firstViewAfter != null ? firstViewAfter.getTop() : 0;

                // For example, if row 0 was at top 0 before and row 2 is first after, the
                // positions differ and the callback is posted. If row 0 stays at the same top,
                // nothing is posted.
                if (firstVisibleBefore == 0 || firstVisibleAfter == 0) {
                    if (!(firstVisibleBefore == firstVisibleAfter
                            && firstViewTopBefore == firstViewTopAfter)) {

                        // We need to know when we're sitting at the top, one way or another
                        binding.recyclerView.post(this::onScrolledToTopFromLayout);
                    }
                }
            }

            private void onScrolledToTopFromLayout() {
                TimesheetDetailFragment.this.onScrolledToTop();
            }
        };
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(timesheetAdapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A smooth scroll may end with the target row still off screen, so each idle state
                // retries the pending highlight.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollToPendingItem();
                }
            }
        });
        // Registered with the session's own definition and document keys. onDestroyView removes it
        // with the same keys.
        getDataController().addObserver(getDefinitionKeyArg(), getDocumentKeyArg(), this);

        if (savedInstanceState != null) {
            // Only held here. The adapter has no rows until a session is added, and onBindComplete
            // applies it then.
            savedLayoutState = savedInstanceState.getParcelable("bareteam.state.layoutManager");
            savedInstanceState.getSerializable("bareteam.state.itemLinePending");
            savedInstanceState.getSerializable("bareteam.state.itemPhotoPending");
        }

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new DocumentTouchCallback());
        itemTouchHelper.attachToRecyclerView(binding.recyclerView);

        // Every scroll step recomputes how much map shows, from the new top of row 0.
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateMapPeek();
            }
        });

        // This is important for the translation animation
        binding.recyclerView.setVisibility(View.INVISIBLE);
        // Removes itself first so it runs once, at the first layout where heights are known. The
        // list starts pushed down by its own height, with only the peek view at the bottom. It
        // then either stays there in fullscreen mode or slides up to cover the map.
        binding.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutReady = true;
                binding.recyclerView.setVisibility(View.VISIBLE);
                binding.recyclerView.setTranslationY(binding.recyclerView.getHeight());
                binding.peekView.setTranslationY(binding.recyclerView.getHeight() - binding.peekView.getHeight());
                updateMapPeek();
                if (fullscreen) {
                    mapCallbacks.setMapVisibility(1.0f);
                    binding.buttonShowMap.hide();
                    binding.buttonShowList.show();
                    binding.peekView.setClickable(false);
                } else {
                    binding.recyclerView.animate().translationY(0);
                    binding.peekView.animate().translationY(0);
                    mapCallbacks.setMapVisibility(0);
                }
            }
        });

        binding.peekView.setOnClickListener(this);
        binding.buttonShowMap.setOnClickListener(this);
        binding.buttonShowList.setOnClickListener(this);

        DrawableTintUtils.tintDrawable(getContext(),
                binding.buttonShowMap.getDrawable(), R.color.colorIconTabActive);
        DrawableTintUtils.tintDrawable(getContext(),
                binding.buttonShowList.getDrawable(), R.color.colorIconTabActive);
        // Registers for auth and permission updates. onDestroyView removes the registration
        // through the same activity.
        final AuthActivity authActivity = AuthActivity.requireAuthActivity(getActivity());
        authActivity.addStateListener(this);

        mapCallbacks.onFilterChanged(false);
        mapCallbacks.setPrimaryButtonVisible(false);
        mapCallbacks.setSecondaryButtonVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the entry listener so snapshots stop updating a destroyed view.
        timesheetRef.removeEventListener(timesheetListener);
        final AuthActivity authActivity = AuthActivity.requireAuthActivity(getActivity());
        authActivity.removeStateListener(this);

        // Each map item is nulled after notifyChanged. A recreated view then adds new markers
        // through upsertMarker instead of updating these.
        if (startMarker != null) {
            startMarker.notifyChanged();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.notifyChanged();
            endMarker = null;
        }
        if (routePolyline != null) {
            routePolyline.notifyChanged();
            routePolyline = null;
        }
        dataController.removeObserver(getDefinitionKeyArg(), getDocumentKeyArg(), this);
        timesheetAdapter.removeListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement MapController.
        mapCallbacks = (MapController) context;
    }

    /**
     * A missing entry yields a null snapshot, which the adapter and timesheetRoutes also receive.
     */
    private final ValueEventListener timesheetListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            timesheetSnapshot = snapshot.exists() ? new ClockSession(
                    snapshot.getKey(),
                    JsonUtils.fromSnapshot(snapshot, Timesheet.class)) : null;
            timesheetAdapter.setItem(timesheetSnapshot);
            timesheetRoutes.setTimesheet(timesheetSnapshot != null ? timesheetSnapshot.getTimesheet() : null);
            // Only the first delivery rebuilds the options menu and rechecks the progress
            // conditions.
            if (!timesheetLoaded) {
                timesheetLoaded = true;
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
                updateProgress();
            }
            updateMapMarkers();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            if (getContext() != null) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
            // A failed read hides the spinner whether or not the other loading conditions were
            // met.
            binding.progressLayout.setProgressVisible(false);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4000 is the request code that onSelectProject uses. A cancelled pick or missing data
        // leaves the project unchanged.
        switch (requestCode) {
            case 4000:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    setProjectKey(data.getStringExtra("bareteam.extra.projectKey"));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSelectProject() {
        startActivityForResult(
                ProjectSelectActivity.newIntent(getContext()),
                4000);
    }

    private void setProjectKey(String projectKey) {
        timesheetWriter.updateProject(userKey, timesheetKey, projectKey);
    }

    /**
     * Returns true to consume back. A new timesheet that cannot be marked complete blocks leaving.
     * If the sheet is in the state it was opened in, or there are no arguments, the default back
     * runs. Otherwise the sheet returns to its opening state: for example, if it was opened as a
     * list and the user showed the map, back restores the list.
     */
    @Override
    public boolean handleBackPressed() {
        if (!canSaveNow()) return true;
        if (getArguments() == null
                || fullscreen == getArguments().getBoolean("bareteam.extra.fullscreen")) {
            return false;
        }
        if (fullscreen) {
            expandSheet();
        } else {
            collapseSheet();
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_action_delete, menu);
        DrawableTintUtils.tintMenuIcons(getContext(), menu, R.color.tintMenuItemColor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("bareteam.state.modifyingClockOut", modifyingClockOut);
        // The layout manager is null if no view was created. In that case any still-pending
        // restored state is carried forward instead of being lost.
        outState.putParcelable("bareteam.state.layoutManager",
                layoutManager != null ? layoutManager.onSaveInstanceState() : savedLayoutState);
        //noinspection ConstantConditions
        outState.putSerializable("bareteam.state.itemLinePending", null);
        //noinspection ConstantConditions
        outState.putSerializable("bareteam.state.itemPhotoPending", null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete: {
                // The tag lookup stops repeated taps from stacking several delete dialogs.
                if (getParentFragmentManager().findFragmentByTag(TitleMessageDialogFragment.class.getName()) == null) {
                    final TitleMessageDialogFragment dialog = TitleMessageDialogFragment.newInstance(
                            R.string.delete_timesheet_title,
                            R.string.delete_timesheet_instructions);
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getParentFragmentManager(), TitleMessageDialogFragment.class.getName());
                }
                return true;
            }
            case R.id.action_save: {
                // The screen closes only if the data passes canSaveNow. Otherwise it stays open.
                if (canSaveNow()) {
                    mapCallbacks.close();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Existing timesheets always pass. New ones pass only when the session's markDataComplete
     * returns true.
     */
    private boolean canSaveNow() {
        return !isNewTimesheet || getDataController().markDataComplete();
    }

    @Override
    public void onConfirmed(int titleRes, int messageRes) {
        // Does nothing unless the session is attached. The session is closed before the entry is
        // deleted.
        if (getDataController().isAttached()) {
            getDataController().close();
            timesheetWriter.deleteTimesheet(userKey, timesheetKey);
            if (getActivity() != null) {
                ViewUtils.hideKeyboard(getActivity().getCurrentFocus());
                mapCallbacks.close();
            }
        }
    }

    /**
     * Handles three cases. A future time is refused with a toast, and clock-in becomes now. A time
     * after an existing clock-out moves the clock-out onto the picked day, keeping its time of
     * day. For example, with a clock-out at 17:30 and a clock-in moved to 09:00 the next day, the
     * clock-out becomes 17:30 that day. A clock-in of 18:00 instead is past that 17:30, so the
     * clock-out is set equal to it.
     */
    private void recordTime(Date selectedTime, String selectedTimeStr) {
        if (selectedTime.after(new Date())) {
            Toast.makeText(getContext(), R.string.error_time_future, Toast.LENGTH_LONG).show();
            timesheetWriter.updateClockedIn(userKey, timesheetKey,
                    DateTimeUtils.nowIso8601());
        } else if (timesheetSnapshot.isComplete()
                && selectedTime.after(timesheetSnapshot.getClockOut())) {
            Calendar temp = Calendar.getInstance();
            temp.setTime(selectedTime);
            Calendar actual = Calendar.getInstance();
            actual.setTime(timesheetSnapshot.getClockOut());
            temp.set(Calendar.HOUR_OF_DAY, actual.get(Calendar.HOUR_OF_DAY));
            temp.set(Calendar.MINUTE, actual.get(Calendar.MINUTE));
            temp.set(Calendar.SECOND, 0);
            temp.set(Calendar.MILLISECOND, 0);

            timesheetWriter.updateClockedIn(userKey, timesheetKey,
                    selectedTimeStr);

            if (selectedTime.after(temp.getTime())) {
                timesheetWriter.updateClockedOut(userKey, timesheetKey,
                        selectedTimeStr);
            } else {
                timesheetWriter.updateClockedOut(userKey, timesheetKey,
                        DateTimeUtils.formatIso8601(temp.getTime()));
            }
        } else {
            timesheetWriter.updateClockedIn(userKey, timesheetKey,
                    selectedTimeStr);
        }
    }

    /**
     * Returns true only when something was written. A clock-out before the clock-in, or in the
     * future, shows a toast and writes nothing. If there is no clock-in, both times are set to the
     * picked value.
     */
    private boolean recordClockOut(Date selectedTime, String selectedTimeStr) {
        if (timesheetSnapshot.getTimesheet().getClockedInAt() == null) {
            // Yes, this is an error, but we may as well allow
            // it anyway.  It's become a clock-in/clock-out
            timesheetWriter.updateClockedOut(userKey, timesheetKey,
                    selectedTimeStr);
            timesheetWriter.updateClockedIn(userKey, timesheetKey,
                    selectedTimeStr);
            return true;
        } else if (selectedTime.before(timesheetSnapshot.getClockIn())) {
            Toast.makeText(getContext(), R.string.error_clock_out_before_clock_in, Toast.LENGTH_LONG).show();
        } else if (selectedTime.after(new Date())) {
            Toast.makeText(getContext(), R.string.error_clock_out_future, Toast.LENGTH_LONG).show();
        } else {
            timesheetWriter.updateClockedOut(userKey, timesheetKey,
                    selectedTimeStr);
            return true;
        }
        return false;
    }

    @Override
    public void onShowClockOutLocation() {
        // Zooms to level 20 on the end marker and opens its info window. It then slides the list
        // away so the map is visible.
        if (endMarker != null) {
            endMarker.showInfo();
            mapCallbacks.zoomToLocation(endMarker.getPosition(), 20f);
        }
        collapseSheet();
    }

    /**
     * Same as the clock-out version, but for the start marker.
     */
    @Override
    public void onShowClockInLocation() {
        if (startMarker != null) {
            startMarker.showInfo();
            mapCallbacks.zoomToLocation(startMarker.getPosition(), 20f);
        }
        collapseSheet();
    }

    /**
     * For example, with the pending row at position 12 and rows 3 to 9 visible, the key stays
     * pending. After a later idle state shows rows 8 to 14, the row is animated and focused and
     * the key is cleared.
     */
    private void scrollToPendingItem() {
        if (pendingScrollKey != null) {
            final int pos = timesheetAdapter.positionOf(pendingScrollKey);
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (pos >= firstVisibleItemPosition && pos <= lastVisibleItemPosition) {
                pendingScrollKey = null;
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.toast_slide_up);
                View viewToHighlight = layoutManager.findViewByPosition(pos);
                if (viewToHighlight != null) {
                    viewToHighlight.startAnimation(animation);

                    RecyclerView.ViewHolder holder =
                            binding.recyclerView.getChildViewHolder(viewToHighlight);
                    if (holder instanceof DefinitionViewHolder) {
                        holder.itemView.requestFocus();
                    }
                }
            }
        }
    }

    @Override
    public void onItemFocusChanged(String itemKey, DefinitionViewHolder viewHolder,
                                   boolean hasBeenFocused) {
        // The check is posted, so a loss followed by another row's gain in the same pass leaves a
        // key set and keeps the keyboard up. Only a real loss of focus hides it.
        focusedItemKey = hasBeenFocused ? itemKey : null;
        binding.recyclerView.post(this::requestFocusIfIdle);
    }

    private void requestFocusIfIdle() {
        if (focusedItemKey == null) {
            ViewUtils.hideKeyboard(getView());
        }
    }

    /**
     * Only the first non-null delivery zooms the map out. Later ones just redraw.
     */
    private void setRouteData(LocationClusterList data) {
        boolean firstData = routeData == null;
        routeData = data;
        updateMapMarkers();
        if (firstData) {
            mapCallbacks.zoomOut();
        }
    }

    /**
     * An empty or absent route removes both markers. Otherwise the first cluster gives the start
     * and the last gives the end, with z-indexes 1 and 2 so the end is drawn above the start where
     * they overlap. The end marker's colour depends on whether the entry is still clocked in. The
     * polyline is rebuilt every time.
     */
    private void updateMapMarkers() {
        if (routeData == null || routeData.isEmpty()) {
            if (startMarker != null) {
                startMarker.notifyChanged();
                startMarker = null;
            }
            if (endMarker != null) {
                endMarker.notifyChanged();
                endMarker = null;
            }
        } else {
            LocationCluster firstCluster = routeData.getFirstCluster();
            if (firstCluster != null) {
                startMarker = upsertMarker(startMarker, firstCluster.getCenter(),
                        UiUtils.getColorHue(getContext(), R.color.colorPrimary), 1f,
                        R.string.marker_timesheet_start, firstCluster.getStartTime());
            }
            LocationCluster lastCluster = routeData.getLastCluster();
            if (lastCluster != null) {
                endMarker = upsertMarker(endMarker, lastCluster.getCenter(),
                        UiUtils.getColorHue(getContext(),
                                timesheetSnapshot != null && timesheetSnapshot.isClockedIn()
                                        ? R.color.colorDone : R.color.colorPrimaryDark), 2f,
                        R.string.marker_timesheet_end, lastCluster.getEndTime());
            }
        }
        updateRoutePolyline();
    }

    /**
     * An existing marker is updated in place, but its z-index is not reapplied. Only a null marker
     * causes a new one to be added through mapCallbacks, and that new marker is returned.
     */
    private MarkerItem upsertMarker(MarkerItem marker, LatLng center, float hue,
                                    float zIndex, int titleRes, Date snippetDate) {
        if (marker != null) {
            marker.setPosition(center);
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(hue));
            marker.setTitle(getString(titleRes));
            marker.setSnippet(snippetDate != null ?
                    DateTimeUtils.formatDateTime(getContext(), snippetDate) : null);
            return marker;
        }
        return mapCallbacks.addMarker(new MarkerOptions()
                .position(center)
                .icon(BitmapDescriptorFactory.defaultMarker(hue))
                .zIndex(zIndex)
                .title(getString(titleRes))
                .snippet(snippetDate != null ?
                        DateTimeUtils.formatDateTime(getContext(), snippetDate) : null));
    }

    /**
     * Always removes the old line before drawing, so an empty route leaves no line. Points follow
     * cluster order.
     */
    private void updateRoutePolyline() {
        if (routePolyline != null) {
            routePolyline.notifyChanged();
            routePolyline = null;
        }
        if (routeData == null || routeData.isEmpty()) return;

        PolylineOptions options = new PolylineOptions()
                .width(getResources().getDimensionPixelSize(R.dimen.polyline_width))
                .color(ContextCompat.getColor(requireContext(), R.color.routeLine));
        for (LocationCluster locationCluster : routeData.getClusters()) {
            options.add(locationCluster.getCenter());
        }
        routePolyline = mapCallbacks.addPolyline(options);
    }

    /**
     * Does nothing before the first layout, while the session is detached, or in fullscreen. For
     * example, with headerHeight 200 and row 0 at top 150, the fraction is 0.25: map visibility
     * becomes -0.25 and the peek view rises by a quarter of its height. At a fraction of 1 or
     * more, both are clamped to their full values.
     */
    private void updateMapPeek() {
        if (layoutReady && getDataController().isAttached() && !fullscreen) {
            float fraction = getPanelFraction();
            if (fraction < 1f) {
                mapCallbacks.setMapVisibility(-fraction);
                binding.peekView.setTranslationY(-(fraction * binding.peekView.getHeight()));
            } else {
                mapCallbacks.setMapVisibility(-1f);
                binding.peekView.setTranslationY(-binding.peekView.getHeight());
            }
        }
    }

    /**
     * Only acts from fullscreen, and brings the list back over the map. A positive fraction
     * animates the map to the matching partial state. Otherwise the map is collapsed fully. Any
     * open marker info windows are closed.
     */
    private void expandSheet() {
        if (fullscreen) {
            float fraction = getPanelFraction();
            if (fraction > 0f) {
                mapCallbacks.animateMapVisibility(-fraction);
            } else {
                mapCallbacks.collapseMap();
            }
            binding.buttonShowList.hide();
            binding.buttonShowMap.show();
            binding.peekView.animate().translationY(-(fraction * binding.peekView.getHeight()));
            binding.peekView.setClickable(true);
            binding.recyclerView.animate().translationY(0);
            if (startMarker != null) {
                startMarker.hideInfo();
            }
            if (endMarker != null) {
                endMarker.hideInfo();
            }
            fullscreen = false;
        }
    }

    /**
     * Only acts when not fullscreen. Slides the list down by its own height and the peek view to
     * the bottom edge, then expands the map.
     */
    private void collapseSheet() {
        if (!fullscreen) {
            mapCallbacks.expandMap();
            binding.buttonShowMap.hide();
            binding.buttonShowList.show();
            binding.peekView.animate().translationY(binding.recyclerView.getHeight() - binding.peekView.getHeight());
            binding.peekView.setClickable(false);
            binding.recyclerView.animate().translationY(binding.recyclerView.getHeight());
            fullscreen = true;
        }
    }

    /**
     * Row 0's top against headerHeight. For example, with headerHeight 200, a top of 200 gives 0
     * and a top of 50 gives 0.75. If row 0 is scrolled off or its top is 0 or less, the result is
     * 1. A top above headerHeight gives a negative value.
     */
    private float getPanelFraction() {
        View firstVisibleView = getFirstVisibleView();
        return firstVisibleView != null && firstVisibleView.getTop() > 0 ?
                (headerHeight - firstVisibleView.getTop()) / headerHeight : 1f;
    }

    /**
     * Falls back to the current time when there is no snapshot or no clock-in.
     */
    private String getClockedInTimeText() {
        return DateTimeUtils.formatIso8601(timesheetSnapshot != null
                && timesheetSnapshot.getTimesheet().getClockedInAt() != null ?
                timesheetSnapshot.getClockIn() : new Date());
    }

    /**
     * Uses the stored clock-out only when the entry is complete. Otherwise it uses the current
     * time.
     */
    private String getNowTimeText() {
        return DateTimeUtils.formatIso8601(timesheetSnapshot != null && timesheetSnapshot.isComplete() ?
                timesheetSnapshot.getClockOut() : new Date());
    }

    /**
     * Opens the date picker seeded with the clock-in time and passes the current time as its
     * second argument. Clearing modifyingClockOut makes onDateSelected use recordTime. Nothing
     * changes if a picker with this tag is already showing.
     */
    @Override
    public void onEditClockInDate() {
        if (getParentFragmentManager().findFragmentByTag(DatePickerDialogFragment.class.getName()) == null) {
            final DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(getClockedInTimeText(),
                    DateTimeUtils.nowIso8601());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), DatePickerDialogFragment.class.getName());
            modifyingClockOut = false;
        }
    }

    /**
     * Unparseable text, or a missing snapshot, is ignored. In clock-out mode a complete entry
     * first tries a direct save. If that is refused, or the entry has no clock-out yet, a time
     * picker opens seeded with the picked date.
     */
    @Override
    public void onDateSelected(String isoDate) {
        final Date selectedTime = DateTimeUtils.parseIso8601OrNull(isoDate);
        if (selectedTime != null && timesheetSnapshot != null) {
            if (modifyingClockOut) {
                if (timesheetSnapshot.isComplete()) {
                    if (recordClockOut(selectedTime, isoDate)) return;
                }
                showClockOutDialog(isoDate);
            } else {
                recordTime(selectedTime, isoDate);
            }
        }
    }

    @Override
    public void onEditClockInTime() {
        // Shares its tag with the clock-out time picker, so only one of them can be open at a
        // time.
        if (getParentFragmentManager().findFragmentByTag(TimePickerFragment.class.getName()) == null) {
            final TimePickerFragment dialog = TimePickerFragment.newInstance(
                    getClockedInTimeText());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), TimePickerFragment.class.getName());
            modifyingClockOut = false;
        }
    }

    @Override
    public void onEditClockOutTime() {
        // Seeded with the stored clock-out, or with the current time if there is none.
        showClockOutDialog(getNowTimeText());
    }

    /**
     * Same routing as onDateSelected, except that a refused clock-out just leaves the toast, with
     * no further picker.
     */
    @Override
    public void onTimeSelected(String isoDate) {
        final Date selectedTime = DateTimeUtils.parseIso8601OrNull(isoDate);
        if (selectedTime != null && timesheetSnapshot != null) {
            if (modifyingClockOut) {
                recordClockOut(selectedTime, isoDate);
            } else {
                recordTime(selectedTime, isoDate);
            }
        }
    }

    @Override
    public void onElementChanged(Element element, Object newValue) {

    }

    @Override
    public void onUpdate(String property, Object value) {
        // Only the value "projectChanged" updates the adapter, using the project that
        // timesheetRoutes reports.
        if (value != null && value.equals("projectChanged")) {
            timesheetAdapter.setProject(timesheetRoutes.getProject());
        }
    }

    @Override
    public void onTeamDataChanged(TeamSummary teamSummary) {
    }

    @Override
    public void onUserAccountChanged(UserListItem user) {
    }

    /**
     * Stored so that hasPermissionsLoaded can pass. Editing is enabled from the permission, and
     * the notes field's required flag follows it.
     */
    @Override
    public void onPermissionsChanged(UserPermissions userPermissions) {
        this.userPermissions = userPermissions;
        timesheetAdapter.setAllowEdit(userPermissions.canModifyTimesheets());
        // The multiline notes child is required whenever notes are mandatory.
        this.getDataController().setForcedRequired(
                "notesMultiline",
                userPermissions.isTimesheetNotesMandatory());
        updateProgress();
    }

    /**
     * Once hidden, the spinner stays hidden, because of the early return. It is called after each
     * of the three conditions can change, since any of them may be the last to arrive.
     */
    public final void updateProgress() {
        if (!binding.progressLayout.isProgressVisible()) return;
        if (activeController != null && activeController.isLoaded() && hasPermissionsLoaded()) {
            binding.progressLayout.setProgressVisible(false);
        }
    }

    private boolean hasPermissionsLoaded() {
        return timesheetLoaded && userPermissions != null;
    }

    @Override
    public void onClockOut() {
        Analytics.logEvent3("timesheet_detailspage_clock_out_button");
        // Only the current user's own clocked-in entry goes through validation and the clock-out
        // service. Any other case writes the current time as the clock-out directly.
        if (TextUtils.equals(currentUser.getUserKey(), userKey)
                && timesheetSnapshot != null && timesheetSnapshot.isClockedIn()) {
            if (getDataController().markDataComplete()) {
                ViewUtils.hideKeyboardFromActivity(getActivity());
                TimesheetService.Companion.sendClockOut(getContext());
            }
        } else {
            timesheetWriter.updateClockedOut(userKey, timesheetKey,
                    DateTimeUtils.nowIso8601());
        }
    }

    @Override
    public void onClick(View v) {
        // The map button and the peek view both collapse the list.
        switch (v.getId()) {
            case R.id.button_show_list: {
                expandSheet();
                break;
            }
            case R.id.button_show_map:
            case R.id.peek_view: {
                collapseSheet();
                break;
            }
        }
    }

    @Override
    public void onEditClockOutDate() {
        // Opens the date picker ranged from the clock-in time, or null if there is none, to the
        // current time. It then switches to clock-out mode.
        if (getParentFragmentManager().findFragmentByTag(DatePickerDialogFragment.class.getName()) == null) {
            final DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstanceWithRange(
                    getNowTimeText(), getClockedInTime(), DateTimeUtils.nowIso8601());
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), DatePickerDialogFragment.class.getName());
            modifyingClockOut = true;
        }
    }

    /**
     * Also used from onDateSelected to pick the time after a date. Sets clock-out mode only when
     * the dialog is actually shown.
     */
    public void showClockOutDialog(String isoDate) {
        if (getParentFragmentManager().findFragmentByTag(TimePickerFragment.class.getName()) == null) {
            final TimePickerFragment dialog = TimePickerFragment.newInstance(
                    isoDate);
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), TimePickerFragment.class.getName());
            modifyingClockOut = true;
        }
    }

    @Override
    public void onLineItemResult(AnswerElement lineItem, Bundle extras) {
    }

    @Override
    public void onElementRemoved(Element item) {
    }

    @Override
    public void onElementChanged(DocumentSession controller, @Nullable Element item) {
        // Elements that are not in the adapter are ignored. The immediate scrollToPendingItem call
        // covers rows that are already visible. Rows off screen are highlighted when the scroll
        // goes idle.
        if (item != null) {
            int pos = timesheetAdapter.positionOf(item.getElementKey());
            if (pos >= 0) {
                pendingScrollKey = item.getElementKey();
                binding.recyclerView.smoothScrollToPosition(pos);
                scrollToPendingItem();
            }
        }
    }

    @Override
    public void onSessionAdded(DocumentSession controller) {
        // Binding a session fills the adapter. The post lets the rows exist before the scroll
        // state is restored and progress is rechecked.
        this.activeController = controller;
        timesheetAdapter.setForm(controller);
        binding.progressLayout.post(this::onBindComplete);
        updateMapPeek();
        onControllerBound();
    }

    private void onControllerBound() {
    }

    @Override
    public void onSessionRemoved(DocumentSession controller) {
        // Clearing activeController keeps updateProgress from treating a removed session as
        // loaded.
        this.activeController = null;
        timesheetAdapter.setForm(null);
    }

    /**
     * Unlike getClockedInTimeText, returns null instead of the current time when there is no
     * clock-in, so the date picker gets no lower bound.
     */
    private String getClockedInTime() {
        if (timesheetSnapshot != null && timesheetSnapshot.getTimesheet().getClockedInAt() != null) {
            return getClockedInTimeText();
        }

        return null;
    }

    /**
     * Returns a view only for row 0. Any later first row counts as scrolled past the header.
     */
    protected View getFirstVisibleView() {
        return layoutManager.findFirstVisibleItemPosition() == 0 ?
                layoutManager.findViewByPosition(0) : null;
    }

    @Nullable
    protected String getDefinitionKeyArg() {
        return getDataController().getDefinitionKey();
    }

    @Nullable
    protected String getDocumentKeyArg() {
        return getDataController().getDocumentKey();
    }

    protected final DocumentSession getDataController() {
        return dataController;
    }

    protected void onScrolledToTop() {
    }

    /**
     * Separate from the fragment's own session callbacks. It only rebuilds the options menu when
     * any session is added.
     */
    private final DocumentSession.TimesheetControllerListener controllerListener =
            new DocumentSession.TimesheetControllerListener() {
                @Override
                public void onSessionRemoved(DocumentSession controller) {

                }

                @Override
                public void onSessionAdded(DocumentSession controller) {
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }

                @Override
                public void onElementChanged(DocumentSession controller, Element item) {

                }
            };
}
