/*
 * Renders ClockInViewModel's state as a title, a start button, a location line, a radio list of
 * projects and an optional confirmation dialog. The start button calls clockIn(true), and the
 * dialog's confirm button calls clockIn(false). Each location event from the view model binds
 * TimesheetService on the application context and passes it the event's project key and start
 * location. The fragment then unbinds and finishes its activity. users and dependencyProvider must
 * be set before onViewCreated, because the view model factory reads them there.
 */
package com.allator.probuild.app.timesheets.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.clockin.ClockInStart
import app.clockin.ClockInViewData
import app.clockin2.ClockInViewModel
import app.database.UserSessionManager
import app.di.DependencyProvider
import com.allator.probuild.R
import com.allator.probuild.app.timesheets.services.TimesheetService

/**
 * The clock-in screen, the dashboard graph's start: the user picks one of the in-progress
 * projects (or none) and starts the clock; the start goes to TimesheetService and the screen
 * closes. Its fields are set by the component (ClockInFragmentBinder).
 */
class ClockInFragment : BaseHiltFragment() {

    /**
     * Lateinit: reading either field before it is set throws, and onViewCreated reads both.
     */
    lateinit var users: UserSessionManager
    lateinit var dependencyProvider: DependencyProvider

    private lateinit var viewModel: ClockInViewModel
    /**
     * Tracks the one skip dialog on screen, so repeated states do not stack copies of it.
     */
    private var skipDialog: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_clock_in, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val application = requireActivity().application
        // ViewModelProvider returns the instance already stored for this fragment, so this factory
        // only runs when no ClockInViewModel exists yet.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ClockInViewModel(application, users, dependencyProvider) as T
        })[ClockInViewModel::class.java]
        view.findViewById<Button>(R.id.clockInStartButton).setOnClickListener { viewModel.clockIn(true) }
        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed.
        viewModel.uiState.observe(viewLifecycleOwner) { show(view, it) }
        viewModel.locationEvents.observe(viewLifecycleOwner) { start(it) }
    }

    private fun show(view: View, state: ClockInViewData) {
        view.findViewById<TextView>(R.id.clockInTitle).text = state.title
        view.findViewById<Button>(R.id.clockInStartButton).text = state.startButtonText
        val map = state.clockInLocation.map
        // With location services off, this shows the disabled text. With no fix yet, it shows the
        // label alone. Otherwise it shows the label plus coordinates to five places, e.g. "Here:
        // 45.50170, -73.56730". format uses the default locale, so the decimal separator can be a
        // comma.
        view.findViewById<TextView>(R.id.clockInLocation).text = when {
            !map.isLocationServicesEnabled -> map.disabledText
            map.location == null -> state.clockInLocation.label
            else -> "${state.clockInLocation.label}: %.5f, %.5f".format(map.location.latitude(), map.location.longitude())
        }
        val group = view.findViewById<RadioGroup>(R.id.clockInProjects)
        // The list is rebuilt on every state. Clearing it first keeps old buttons from piling up,
        // and each click reports the entry's key to the view model.
        group.removeAllViews()
        state.projectSelection.projects.forEach { entry ->
            group.addView(RadioButton(requireContext()).apply {
                text = entry.name.text
                isChecked = entry.isSelected
                setOnClickListener { viewModel.selectProject(entry.key) }
            })
        }
        val dialog = state.projectSelectionSkipDialog
        // A null dialog in the state dismisses any shown one. A non-null one is shown only if none
        // is open, and an open one keeps its texts.
        if (dialog == null) {
            skipDialog?.dismiss()
            skipDialog = null
        } else if (skipDialog == null) {
            skipDialog = AlertDialog.Builder(requireContext())
                .setTitle(dialog.title)
                .setMessage(dialog.message)
                .setNegativeButton(dialog.cancelButtonText) { _, _ -> viewModel.dismissNoProjectDialog() }
                .setPositiveButton(dialog.confirmButtonText) { _, _ ->
                    viewModel.dismissNoProjectDialog()
                    // The dialog is dismissed in the view model before the confirmed
                    // clockIn(false) runs.
                    viewModel.clockIn(false)
                }
                .setOnCancelListener { viewModel.dismissNoProjectDialog() }
                .show()
        }
    }

    /** Hands the start to the timesheet service, then closes the screen. */
    private fun start(start: ClockInStart) {
        // The application context keeps the binding alive after this fragment's activity finishes
        // a few lines below.
        val context = requireContext().applicationContext
        context.bindService(Intent(context, TimesheetService::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                (service as TimesheetService.LocalBinder).getService().clockIn(start.projectKey, start.startLocation)
                // Unbinds right after handing over the start, so each location event makes one
                // short binding.
                context.unbindService(this)
            }

            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        // Runs at once, without waiting for the service connection.
        activity?.finish()
    }
}
