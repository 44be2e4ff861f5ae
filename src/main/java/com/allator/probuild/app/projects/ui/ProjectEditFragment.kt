/*
 * Shows the project edit screen as a Compose view, feeding the fragment-scoped
 * ProjectListViewModel's state, presenter and events into ProjectEditScreen and
 * ProjectEditEventDispatch. User actions leave the screen through this fragment: changing the
 * client starts an activity for a result, and changing the address navigates to the location
 * picker. Both answers come back into the presenter cast to EditPresenter. When the event stream
 * reports a created project, the host activity's result is set and navigation clears back past the
 * project list.
 */
package com.allator.probuild.app.projects.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.location.ui.LocationPickerFragment
import projects.ui.components.ProjectEditEventDispatch
import projects.ui.components.ProjectEditScreen
import app.ui2.getClientRecord
import app.ui2.navigateSafely
import coil.ImageLoader
import app.gates.IntentLauncher
import javax.inject.Inject
import model.ListEntry
import app.actions.EditPresenter
import app.lifecycle2.SerializableResultChannel
import app.database.UserSessionManager
import app.devicestorage.FileStore
import app.data2.ProbuildTheme
import app.projects.viewmodel.ProjectListViewModel

class ProjectEditFragment : ProjectEditBaseFragment() {

  @Inject
  lateinit var navigationHelper: UserSessionManager

  @Inject
  lateinit var dataStore: FileStore
  @Inject
  lateinit var imageLoader: ImageLoader

  private val viewModel by viewModels<ProjectListViewModel>()
  /**
   * The launcher is registered as a field initializer, because the Activity Result API needs
   * registration before the fragment is started. Only RESULT_OK with a client record changes the
   * client key; a cancel or a missing record leaves it unchanged.
   */
  private val navigationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
    if (result.resultCode == Activity.RESULT_OK) {
      val clientRecord = result.getClientRecord() ?: return@registerForActivityResult
      (this.viewModel.dependencies.presenter as EditPresenter).setClientKey(clientRecord.clientKey)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Registered in onCreate so the listener exists each time the fragment is created. The result
    // is cast to ListEntry, and any other type throws. When latLng is null the text is still set,
    // with null latitude and longitude.
    SerializableResultChannel(LocationPickerFragment::class).observe(parentFragmentManager, this) { result ->
      val location = result as ListEntry
      (this.viewModel.dependencies.presenter as EditPresenter).setLocation(location.text, location.latLng?.latitude, location.latLng?.longitude)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
    return ComposeView(requireContext()).apply {
      setContent {
        ProbuildTheme(this@ProjectEditFragment, imageLoader) {

          // data is null while the state LiveData holds no value, and ProjectEditScreen receives
          // it as is.
          val data by this@ProjectEditFragment.viewModel.state.observeAsState()
          // remember keeps one SnackbarHostState across recompositions. The screen and the event
          // dispatcher share it, so dispatched messages appear in the screen's snackbar host.
          val snackbarHostState = remember { SnackbarHostState() }

          ProjectEditScreen(snackbarHostState,
                            data,
                            presenter = this@ProjectEditFragment.viewModel.dependencies.presenter as EditPresenter,
                            onClientOpen = this@ProjectEditFragment::openClient,
                            onChangeClient = ::openCreateClient,
                            onAddressOpen = { IntentLauncher(requireContext()).openUrl(it) },
                            onMapLocationOpen = { IntentLauncher(requireContext()).openInMaps(it) },
                            onChangeAddress = { openLocationPicker() })
          // A navigate-to-member-list event is routed to openNewProjectEdit with that event's
          // project key.
          ProjectEditEventDispatch(viewModel.events,
                                   snackbarHostState,
                                   onNavigateToMemberList = { projectKey -> openNewProjectEdit(projectKey) })
        }
      }
    }
  }

  private fun openCreateClient() {
    val intent = NavigationActivity.createClientListIntent(this.requireContext(), true)
    // Launched through navigationLauncher so the picked client comes back to the presenter.
    // openClient below uses plain startActivity and expects nothing back.
    navigationLauncher.launch(intent)
  }

  private fun openClient(clientKey: String) {
    val intent = NavigationActivity.createClientIntent(this.requireContext(), clientKey)
    startActivity(intent)
  }

  private fun openLocationPicker() {
    this.navigateSafely(ProjectEditFragmentDirections.toLocationPicker())
  }

  private fun openMemberList() {
    this.navigateSafely(ProjectEditFragmentDirections.toProjectMemberList())
  }

  private fun openNewProjectEdit(projectKey: String) {
    // Mark that a new project was created
    this@ProjectEditFragment.requireActivity().setResult(4)
    // setPopUpTo with inclusive true removes the project list destination and everything above it.
    // Pressing back from the member list editor therefore returns to neither this editor nor the
    // list.
    this.navigateSafely(ProjectEditFragmentDirections.toProjectMemberListEdit(projectKey, true)) {
      setPopUpTo(R.id.projectListFragment, true)
    }
  }
}
