/*
 * Builds the same kind of company-profile scope as the document screen. It only forwards
 * navigation states into LiveData, with no callback and no channels, and stops observing when
 * cleared.
 */
package app.ui.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.crypto2.StringEncryptor
import app.database.UserSessionManager
import app.teamprofile.viewdata.Navigator
import app.ui2.setValueIfMutable
import app.ui2.toKeys
import com.allator.probuild.app.common.model.api.SavedStateStore
import company.profile.CompanyProfileScope
import company.profile.ProfileOptions
import app.di.DependencyProvider

class ReportViewModel(
    users: UserSessionManager,
    dependencyProvider: DependencyProvider,
    savedStateHandle: SavedStateHandle

) : ViewModel() {

    private val presenter: CompanyProfileScope

    private val disposable: () -> Unit

    /**
     * Typed read-only but assigned a MutableLiveData in init, which forwardState writes through.
     */
    val stateLiveData: LiveData<Navigator>

    private val encryptor: StringEncryptor

    init {

        presenter = CompanyProfileScope(
            global = dependencyProvider,
            handle = SavedStateStore(savedStateHandle),
            user = users.currentUser.toKeys(),
            options = ProfileOptions(
                isStreamingUi = false
            )
        )
        disposable = presenter.observeNavigation(::forwardState)

        stateLiveData = MutableLiveData()

        this.encryptor = users.currentUser.teamDataEncryptor
    }

    private fun forwardState(navigator: Navigator) {
        stateLiveData.setValueIfMutable(navigator)
    }

    override fun onCleared() {
        // Runs the function returned by observeNavigation, the only registration this class holds.
        disposable()
    }
}
