/*
 * Backs a screen that asks the server to change a team user's phone number, and publishes one
 * combined view state for it. Localization, team info, the edited team user and the team's public
 * user list each call updateResult when they change. updateResult publishes a
 * PhoneNumberChangeAddResult only once all of them are ready. startPhoneNumberChange marks the
 * attempt as in progress, checks its inputs, posts the request and maps the response to a
 * ChangeResult. It also stores a dialog state that consumeUiState hands out once, and each of
 * these state changes publishes the result again.
 */
package app.phonechange

import app.user.AppUser
import app.auth.AuthTokenProvider
import app.environment.EnvironmentConfig
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DatabasePath
import auth.token.FirebaseBearerTokenProvider
import app.lifecycle.Lifecycle
import app.list2.CollectionList
import app.list2.SearchableLiveList
import app.locale.LocaleSyncer
import localize.Localizer
import app.core.Logger2
import api.client.ApiConfig
import api.client.AuthorizedApiClient
import app.observe.Observable
import app.observe.Observer
import users.data.api.PhoneNumberChangeCreateRequest
import users.data.api.PhoneNumberChangeCreateResponse
import app.invite.presenter.PhoneNumberErrorCode
import app.country.PhoneNumberFacade
import app.dialog.InfoDialog
import app.observable.ObservableValue
import app.observable.ResultSource
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.observers.ReactiveKeyValueStore
import app.observers.StorageKey
import app.team.resource.TeamResourceManager
import app.welvanex.TeamInfoModel
import timezone.sync.TeamTimeZoneSync
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.common.EmailValidation

class PhoneNumberChangeViewModel(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    aesCrypto: AesCrypto,
    phoneNumbers: PhoneNumberFacade,
    teamResourcesFileStorage: TeamResourceManager,
    environment: EnvironmentConfig,
    private val analytics: AnalyticsTracker,
    private val keyValueStorage: ReactiveKeyValueStore,
    firebaseAuth: AuthTokenProvider,
    locale: LocaleSyncer,
    timeZone: TeamTimeZoneSync,
    savedState: SavedStateRegistry,
    private val appUser: AppUser,
    private val userKey: String,
    private val localize: Localizer = Localizer(lifecycle, locale, timeZone),
    httpClientFactory: io.ktor.client.engine.HttpClientEngine? = null
) : ResultSource,
    Observable {

    /**
     * A null addState means no attempt has started yet. updateResult reads this state to set the
     * progress flag and to decide whether to flag the phone number.
     */
    sealed class AddState {
        data class AddAttempted(val result: ChangeResult) : AddState()
        data object AddInProgress : AddState()
    }

    /**
     * These are the outcomes of one attempt. InvalidPhoneNumber and AlreadyExistPhoneNumber keep
     * the submitted number, so updateResult can compare it with the current input.
     */
    sealed class ChangeResult {
        data class AlreadyExistPhoneNumber(val phoneNumber: String) : ChangeResult()
        data object AuthError : ChangeResult()
        data object ClockSkewError : ChangeResult()
        data class InvalidPhoneNumber(val phoneNumber: String) : ChangeResult()
        data object MissingRequiredField : ChangeResult()
        data object NetworkConnectionError : ChangeResult()
        data class Success(val businessEmail: String) : ChangeResult()
        data object UnknownError : ChangeResult()
    }

    /**
     * This observer is kept as a field and passed to teamStore.observe in init.
     */
    private val teamInfoObserver = object : Observer {
        override fun onChanged() {
            updateResult()
        }
    }
    /**
     * This observer is passed to addController.observe in init.
     */
    private val teamUserObserver = object : Observer {
        override fun onChanged() {
            updateResult()
        }
    }
    private val tokenProvider = FirebaseBearerTokenProvider(firebaseAuth)
    private val phoneNumberApi = AuthorizedApiClient(tokenProvider, environment, httpClientFactory)
    /**
     * updateResult is passed as the callback to the saved-state helper. Its hasChanges result also
     * counts as a pending request in hasPendingRequest.
     */
    private val savedStateDelegates =
        SavedStateDelegates(savedState, ResourceKey.TeamSummaryKey(appUser.teamKey)) { updateResult() }
    override val result: ObservableValue<PhoneNumberChangeAddResult> = ObservableValue(null)
    /**
     * newPhoneNumber is read from saved state and falls back to null when nothing is stored.
     */
    var newPhoneNumber: String? by savedStateDelegates.stateWithFallback { null }
    private var addState: AddState? = null
    private var uiState: InfoDialog? = null
    /**
     * teamStore supplies trimmedEmail, which is needed both for the request and for the published
     * result.
     */
    private val teamStore = TeamInfoModel(lifecycle, aesCrypto, collectionStore, savedState, appUser.teamKey)
    /**
     * addController is the user being edited, identified by userKey. Its published details supply
     * the current phone number.
     */
    private val addController = TeamUserViewModel(
        lifecycle,
        analytics,
        collectionStore,
        phoneNumbers,
        aesCrypto,
        savedState,
        teamResourcesFileStorage,
        false,
        appUser,
        userKey
    )
    /**
     * changeController lists every user under the team's public path with no limit. Only its
     * isLoadingItems flag is used here, and it holds back publication while items load.
     */
    private val changeController = SearchableLiveList(
        lifecycle,
        CollectionList(
            lifecycle,
            collectionStore,
            DatabasePath.UsersPublic(appUser.teamKey, aesCrypto),
            limit = null,
        ),
        null,
        modelCreator = { itemLifecycle, itemUserKey ->
            TeamUserViewModel(
                itemLifecycle,
                analytics,
                collectionStore,
                phoneNumbers,
                aesCrypto,
                savedState,
                teamResourcesFileStorage,
                false,
                appUser,
                itemUserKey
            )
        }
    )

    /**
     * Every subscription here funnels into updateResult, so the result is rebuilt whenever any
     * source changes.
     */
    init {
        localize.result.observe { updateResult() }
        teamStore.observe(teamInfoObserver)
        addController.observe(teamUserObserver)
        changeController.state.observe { updateResult() }
    }

    /**
     * result is only ever set to non-null values in this class, so once true this stays true.
     */
    override fun hasResult(): Boolean = result.value != null

    /**
     * Each change of result is forwarded to the observer, and the function returned by
     * result.observe is passed back to the caller.
     */
    override fun observe(observer: Observer): () -> Unit {
        return result.observe { observer.onChanged() }
    }

    /** Returns the pending UI state once and clears it. */
    fun consumeUiState(): InfoDialog? {
        val currentState = uiState
        // The value is cleared through setUiState, so the published result drops the dialog too. A
        // second call returns null.
        setUiState(null)
        return currentState
    }

    /**
     * Each setter publishes again when its value changes. A successful run therefore publishes the
     * in-progress state, then the dialog while still in progress, and then the attempted state.
     */
    suspend fun startPhoneNumberChange(): ChangeResult {
        setAddState(AddState.AddInProgress)
        val changeResult = getChangeResult()
        setUiState(toUiState(changeResult))
        setAddState(AddState.AddAttempted(changeResult))
        return changeResult
    }

    private fun toUiState(result: ChangeResult): InfoDialog? =
        when (result) {
            is ChangeResult.Success -> InfoDialog.Success(result.businessEmail)
            ChangeResult.AuthError -> InfoDialog.AuthError
            ChangeResult.ClockSkewError -> InfoDialog.ClockSkew
            ChangeResult.NetworkConnectionError -> InfoDialog.NetworkError
            is ChangeResult.AlreadyExistPhoneNumber -> InfoDialog.AlreadyExists
            // InvalidPhoneNumber has no InfoDialog. updateResult reports it through the phone-number
            // error flag instead.
            ChangeResult.MissingRequiredField, ChangeResult.UnknownError -> InfoDialog.Unknown
            is ChangeResult.InvalidPhoneNumber -> null
        }

    private suspend fun getChangeResult(): ChangeResult {
        Logger2.debug("Starting PhoneNumberChangeRequest attempt...")
        // The inputs are checked in this order, and the first one missing returns before any
        // network call is made.
        val authUserKey = keyValueStorage.getString(StorageKey.AuthUserKey)
            ?: return ChangeResult.MissingRequiredField
        val localizeResult = localize.result.value ?: return ChangeResult.MissingRequiredField
        // A null or blank number returns InvalidPhoneNumber(""), so the error flag shows only
        // while the input is still blank.
        val phoneNumber = newPhoneNumber?.takeUnless { it.isBlank() }
            ?: return ChangeResult.InvalidPhoneNumber("")
        // The business email must be present even though only the Success result uses it.
        val businessEmail = teamStore.trimmedEmail ?: return ChangeResult.MissingRequiredField

        // The POST is scoped to the team's path and sends the team locale, the signed-in auth user
        // key, the edited userKey and the number.
        val response = phoneNumberApi.request<PhoneNumberChangeCreateRequest, PhoneNumberChangeCreateResponse>(
            "phone_number_change/teams/${appUser.teamKey}/create_request",
            PhoneNumberChangeCreateRequest(localizeResult.teamLocale, authUserKey, userKey, phoneNumber),
            ApiConfig.HttpMethod.POST
        )

        return when (response) {
            is AuthorizedApiClient.Response.Success -> {
                analytics.trackEvent(AnalyticsEvent.USER_PHONE_NUMBER_CHANGE_INITIATED)
                ChangeResult.Success(businessEmail)
            }
            is AuthorizedApiClient.Response.AuthError -> {
                Logger2.error(
                    "An auth error occurred while attempting to change phone number. This should never happen.",
                    Exception("PhoneNumberChangeAddAuthError")
                )
                ChangeResult.AuthError
            }
            is AuthorizedApiClient.Response.ClockSkewError -> ChangeResult.ClockSkewError
            is AuthorizedApiClient.Response.NetworkError -> {
                analytics.trackEvent(AnalyticsEvent.USER_PHONE_NUMBER_CHANGE_NETWORK_ERROR)
                ChangeResult.NetworkConnectionError
            }
            is AuthorizedApiClient.Response.ApiError -> when (PhoneNumberErrorCode.fromName(response.errorCode())) {
                null -> {
                    Logger2.error(
                        "An unknown error (" + response.errorCode() +
                            ") occurred while attempting to change phone number. This should never happen.",
                        Exception("PhoneNumberChangeAddUnknownError")
                    )
                    ChangeResult.UnknownError
                }
                // The rejected number is kept, so the error flag clears as soon as the user edits
                // the input.
                PhoneNumberErrorCode.phone_number_invalid -> ChangeResult.InvalidPhoneNumber(phoneNumber)
                PhoneNumberErrorCode.phone_number_already_exists -> ChangeResult.AlreadyExistPhoneNumber(phoneNumber)
            }
        }
    }

    private fun updateResult() {
        // Publish only once localization, the team user and the team info are loaded
        // and the team user list is not loading.
        val localizeResult = localize.result.value ?: return
        val teamUserState = addController.result.value ?: return
        if (teamStore.hasResult()) {
            val listState = changeController.state.value
            if (listState == null || !listState.isLoadingItems) {
                val currentAddState = addState
                // A blank number is flagged only after an attempt has started. For example, with
                // addState null and newPhoneNumber null the flag is false, but after a submit with
                // "" it is true.
                val phoneNumberMissing = currentAddState != null && newPhoneNumber.isNullOrBlank()
                // This flag stays set only while the input equals the rejected number. For
                // example, if "555" is rejected it is flagged, and after editing to "5556" it is
                // false until that number is submitted.
                val submittedPhoneNumberInvalid =
                    currentAddState is AddState.AddAttempted &&
                        currentAddState.result is ChangeResult.InvalidPhoneNumber &&
                        currentAddState.result.phoneNumber == newPhoneNumber
                val businessEmail = teamStore.trimmedEmail
                // The formatted number falls back to the raw one, and a blank email is published
                // as null. The validity flag is computed from trimmedEmail separately from the
                // null check.
                result.setValue(
                    PhoneNumberChangeAddResult(
                        teamUserState.details.formattedPhoneNumber ?: teamUserState.details.phoneNumber,
                        newPhoneNumber,
                        localizeResult.teamCountryCode,
                        if (businessEmail == null || businessEmail.isBlank()) null else businessEmail,
                        EmailValidation.isValid(teamStore.trimmedEmail),
                        hasPendingRequest(),
                        phoneNumberMissing || submittedPhoneNumberInvalid,
                        currentAddState == AddState.AddInProgress,
                        uiState
                    )
                )
            }
        }
    }

    /**
     * addState never goes back to null in this class, so this stays true from the first attempt
     * onward.
     */
    private fun hasPendingRequest(): Boolean = savedStateDelegates.hasChanges() || addState != null

    private fun setAddState(value: AddState) {
        // Data class equality applies here, so a repeated AddAttempted with an equal result does
        // not publish again.
        if (addState != value) {
            addState = value
            updateResult()
        }
    }

    private fun setUiState(state: InfoDialog?) {
        // Without this guard, clearing an already empty dialog in consumeUiState would rebuild the
        // result for nothing.
        if (uiState != state) {
            uiState = state
            updateResult()
        }
    }
}
