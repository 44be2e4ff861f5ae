/*
 * Shows one user's timesheet dates over a range and creates a manual timesheet when a date is
 * picked. onCreate reads the project key, the user key and the range from the arguments and sets
 * up a TimesheetWriter for the user's paths. onViewCreated loads that user's TimesheetList and
 * displays a DateRangeList for the range through DatedItemAdapter. A selection writes a manual
 * timesheet and hands its URL to the host context, which must implement UrlListener.
 */
package app.fragments;

import app.timesheet.periods.ActiveTimesheet;
import app.timesheet.periods.DateRangeList;
import app.timesheet.periods.TimesheetDay;
import app.timesheet.periods.TimesheetList;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.databinding.ProgressListBinding4;
import app.database.TimesheetWriter;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.listeners.ReadyListener;
import com.allator.probuild.app.model.users.User;
import app.ui.adapters.DatedItemAdapter;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.FragmentUtils;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

public class UserTimesheetFragment extends TimesheetBaseFragment implements DatedItemAdapter.DateSelectListener
{

	/**
	 * Implemented by the host context and cast in onAttach; it receives the URL of each manual
	 * timesheet created here.
	 */
	public interface UrlListener
	{
		void onUrlReady(String eventUrl);
	}
	@Inject UserSessionManager repository;
	private ProgressListBinding4 binding;
	private User user;
	private DatabasePaths dataStore;
	private TimesheetWriter helper;
	private Date startDate;
	private Date endDate;
	private String projectKey;
	private String userKey;
	/**
	 * Date rows for the range; it is closed together with timesheetDataSource in onDestroyView.
	 */
	private DateRangeList timesheetAdapter;
	private TimesheetList timesheetDataSource;
	private UrlListener listener;
	private final ReadyListener loadStateListener = new ReadyListener()
	{
		@Override
		public void onReady()
		{
			if (timesheetDataSource.isReady() && binding.progressBar.isProgressVisible()) {
				binding.progressBar.setProgressVisible(false);
			}
		}
	};

	/**
	 * Keeps the selected day but takes the time of day from that day's first clock-in, or 08:00
	 * when there is none. For example, a pick at 14:37 with a first clock-in at 07:45:10 gives
	 * 07:45:10.000 on that day, and with no entry it gives 08:00:00.000.
	 */
	private Date resolveStartTime(Date selectedTime)
	{
		TimesheetDay day = timesheetDataSource.getTimesheetForDate(selectedTime);
		ActiveTimesheet timesheet = day != null
			? day.getFirstEntry()
			: null;

		Calendar startTime = Calendar.getInstance();
		startTime.setTime(selectedTime);
		// Zeroes the time fields first, so milliseconds stay 0 and the 8 o'clock fallback has no
		// leftover minutes.
		startTime.set(Calendar.HOUR_OF_DAY, 0);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);
		startTime.set(Calendar.MILLISECOND, 0);
		if (timesheet == null || timesheet.getSession().getClockIn() == null)
		{
			startTime.set(Calendar.HOUR_OF_DAY, 8);
		}
		else
		{
			Calendar timesheetStart = Calendar.getInstance();
			timesheetStart.setTime(timesheet.getSession().getClockIn());
			startTime.set(Calendar.HOUR_OF_DAY, timesheetStart.get(Calendar.HOUR_OF_DAY));
			startTime.set(Calendar.MINUTE, timesheetStart.get(Calendar.MINUTE));
			startTime.set(Calendar.SECOND, timesheetStart.get(Calendar.SECOND));
		}

		return startTime.getTime();
	}

	public static UserTimesheetFragment newInstance(String projectKey,
													String userKey,
													Date startDate,
													Date endDate)
	{
		final UserTimesheetFragment fragment = new UserTimesheetFragment();
		final Bundle arguments = new Bundle();
		arguments.putString("bareteam.extra.projectKey", projectKey);
		arguments.putString("bareteam.extra.userKey", userKey);
		// A null date defaults to the current time, unlike the payroll fragment, which stores -1.
		arguments.putLong("bareteam.extra.startDate", startDate != null ? startDate.getTime():System.currentTimeMillis());
		arguments.putLong("bareteam.extra.endDate", endDate != null ? endDate.getTime():System.currentTimeMillis());
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onDateSelected(String source, Date date)
	{
		// Today with an active timesheet clocks out the running entries and starts a new one now.
		// Any other date starts at resolveStartTime's time.
		if (DateTimeUtils.isSameDay(getContext(), date)
			&& timesheetDataSource.hasActiveTimesheet())
		{
			helper.clockOutEntries(userKey, timesheetDataSource.getActiveEntries());
			String eventUrl = helper.createManualTimesheet(projectKey, userKey, new Date());
			listener.onUrlReady(eventUrl);
		}
		else {
			Date startTime = resolveStartTime(date);
			String eventUrl = helper.createManualTimesheet(projectKey, userKey, startTime);
			listener.onUrlReady(eventUrl);
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Throws ClassCastException if the host context does not implement UrlListener.
		listener = (UrlListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		user = repository.getCurrentUser();
		dataStore = DatabasePaths.forDocuments(user);
		helper = new TimesheetWriter(dataStore);
		// getArgumentsOrEmpty makes missing keys give null strings and current-time dates instead
		// of failing.
		projectKey = FragmentUtils.getArgumentsOrEmpty(this).getString("bareteam.extra.projectKey");
		userKey = FragmentUtils.getArgumentsOrEmpty(this).getString("bareteam.extra.userKey");
		startDate = DateTimeUtils.dateFromMillis(FragmentUtils.getArgumentsOrEmpty(this).getLong("bareteam.extra.startDate",
																	 System.currentTimeMillis()));
		endDate = DateTimeUtils.dateFromMillis(FragmentUtils.getArgumentsOrEmpty(this).getLong("bareteam.extra.endDate",
																   System.currentTimeMillis()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = ProgressListBinding4.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		timesheetAdapter.close();
		timesheetDataSource.close();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Built per view from the keys read in onCreate, and closed in onDestroyView.
		timesheetDataSource = new TimesheetList(dataStore, user, userKey, startDate, endDate, false);
		timesheetDataSource.addReadyListener(loadStateListener);
		timesheetAdapter = new DateRangeList(startDate, endDate);

		binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		binding.recyclerView.setAdapter(new DatedItemAdapter(timesheetAdapter, this));
	}
}
