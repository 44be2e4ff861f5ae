/*
 * Shows the days between a start date and an end date for one user and project, and turns a tapped
 * day into a path that the host navigates to. onCreate reads the keys and dates from the
 * arguments. onViewCreated builds a TimesheetSession for loading and a DayList for the
 * RecyclerView adapter, and onDestroyView releases both. loadingListener hides the progress
 * spinner once the session reports that it is loaded.
 */
package com.allator.probuild.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import c9.SessionManager;
import c9.TimesheetActionBuilder;

import com.allator.probuild.R;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.util.DateUtils;
import com.allator.probuild.app.util.FragmentUtils;

import da.DayEntry;
import da.DayList;
import da.TimesheetDataController;
import da.TimesheetSession;

import dc.LoaderListener;

import java.util.Calendar;
import java.util.Date;

import mb.TimesheetAdapter2;

import v9.DataService;

/**
 * Fragment to display the timesheet view.
 */
public class NewTimesheetFragment extends Fragment implements TimesheetAdapter2.DaySelectionListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.progress_layout)
    ProgressBarLayout progressLayout;

    private DataService database;
    private User user;

    private String projectKey;
    private String userKey;
    private Date startDate;
    private Date endDate;

    /**
     * Created for each view in onViewCreated and released in onDestroyView; used to find day
     * entries and the selected day.
     */
    private TimesheetSession dayProvider;
    private DayList dayList;

    private TimesheetCallbacks listener;
    /**
     * Builds the navigation paths and records the last selected day.
     */
    private TimesheetActionBuilder pathBuilder;

    /**
     * Gives the selected day a start time: the start time from the settings of the day's
     * controller if the day has an entry with one, otherwise 8am.
     *
     * @param date The selected date.
     * @return the date that was selected with a time set.
     */
    private Date defaultStartTime(Date date) {
        DayEntry dayEntry = dayProvider.findDayEntry(date);

        TimesheetDataController controller = dayEntry != null
                ? dayEntry.getDataController() : null;

        // Set the time on the selected day.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(date);
        // Clearing every time field first means the 8am branch gives exactly 08:00:00.000. For
        // example, a date at 14:37:12 with no settings becomes 08:00:00.000 on the same day.
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        if (controller != null && controller.getSettings().getStartTime() != null) {
            Calendar defaultCal = Calendar.getInstance();
            defaultCal.setTime(controller.getSettings().getStartTime());

            // Only the hour, minute and second come from the settings time, and its date part is
            // ignored. A setting of 07:30 gives 07:30:00.000 on the selected day.
            startCalendar.set(Calendar.HOUR_OF_DAY, defaultCal.get(Calendar.HOUR_OF_DAY));
            startCalendar.set(Calendar.MINUTE, defaultCal.get(Calendar.MINUTE));
            startCalendar.set(Calendar.SECOND, defaultCal.get(Calendar.SECOND));
        } else {
            // Set to 8am for default.
            startCalendar.set(Calendar.HOUR_OF_DAY, 8);
        }

        return startCalendar.getTime();
    }

    public static NewTimesheetFragment newInstance(String projectKey, String userKey,
                                                Date startDate, Date endDate) {
        NewTimesheetFragment fragment = new NewTimesheetFragment();

        Bundle args = new Bundle();
        args.putString("bareteam.extra.projectKey", projectKey);
        args.putString("bareteam.extra.userKey", userKey);
        // A null date is replaced by the current time, so both longs are always present in the
        // arguments.
        args.putLong("bareteam.extra.startDate",
                startDate != null ? startDate.getTime() : System.currentTimeMillis());
        args.putLong("bareteam.extra.endDate",
                endDate != null ? endDate.getTime() : System.currentTimeMillis());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDaySelected(String userKey, Date selectedDate) {

        String dayPath;

        // If the date is selectable and the session already has a selected day, that day is saved
        // as the last selected and the path is built for the current moment. Otherwise the path
        // uses the tapped date with its default start time. Both branches use this.userKey from
        // the arguments, not the userKey parameter.
        if (DateUtils.isSelectable(getContext(), selectedDate) && dayProvider.hasSelectedDay()) {
            pathBuilder.saveLastSelected(this.userKey, dayProvider.getSelectedDay());
            dayPath = pathBuilder.buildPath(projectKey, this.userKey, new Date());
        } else {
            selectedDate = defaultStartTime(selectedDate);
            dayPath = pathBuilder.buildPath(projectKey, this.userKey, selectedDate);
        }

        listener.navigateTo(dayPath);
    }

    private LoaderListener loadingListener = new LoaderListener() {
        @Override
        public void onDataLoaded() {

            // The progress check makes later calls do nothing once the spinner is hidden.
            if (dayProvider.isLoaded() && progressLayout.isProgressVisible()) {
                progressLayout.setProgressVisible(false);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement TimesheetCallbacks; otherwise this cast throws
        // ClassCastException.
        listener = (TimesheetCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = SessionManager.getInstance().getCurrentUser();
        database = DataService.forUser(user);
        pathBuilder = new TimesheetActionBuilder(database);

        projectKey = FragmentUtils.requireArgs(this).getString("bareteam.extra.projectKey");
        userKey = FragmentUtils.requireArgs(this).getString("bareteam.extra.userKey");

        // Missing date arguments fall back to the current time, as in newInstance.
        long start = FragmentUtils.requireArgs(this).getLong("bareteam.extra.startDate", System.currentTimeMillis());
        long end = FragmentUtils.requireArgs(this).getLong("bareteam.extra.endDate", System.currentTimeMillis());
        startDate = DateUtils.fromMillis(start);
        endDate = DateUtils.fromMillis(end);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_day_list, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both objects are created in onViewCreated, so this relies on that method having run.
        dayList.release();
        dayProvider.release();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        dayProvider = new TimesheetSession(database, user, userKey, startDate, endDate, false);
        // Registers the listener that hides the spinner once this session has loaded.
        dayProvider.addListener(loadingListener);

        dayList = new DayList(startDate, endDate);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter shows dayList and reports taps back through onDaySelected.
        recyclerView.setAdapter(new TimesheetAdapter2(dayList, this));
    }

    public interface TimesheetCallbacks {
        void navigateTo(String path);
    }
}
