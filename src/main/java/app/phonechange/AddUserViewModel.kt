/*
 * The entered name, phone and role live in saved-state delegates that are given publish as their
 * change callback. The authState setter and both input results call publish as well. publish
 * builds a UserAddResult only once the localizer and the paywall both have a result, so result
 * stays null until then. submitUser checks the trimmed fields, sends users/create through a signed
 * AuthorizedApiClient, and maps the answer to a SubmitResult. It also updates the phone error,
 * clears the form on success and sets authState, whose setter publishes the final state. Observers
 * registered through observe are told each time result is set.
 */
package app.phonechange

import api.client.AuthorizedApiClient
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.crypto.RsaCryptoClient
import app.environment.EnvironmentConfig
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.observers.ReactiveKeyValueStore
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.user.AppUser
import auth.token.SignedTokenProvider
import localize.Localizer
import paywall.PaywallViewModel
import users.data.api.UserCreateRequest
import users.data.api.UserCreateResponse

/**
 * The add-user form's model (UserAddFactory builds it, UserAddEventSender drives it): the entered name, phone and
 * role, kept in saved state, and the backend's user creation, signed with the device's key. Its result is
 * UserAddResult, published once the locale and the paywall have loaded.
 */
class AddUserViewModel(
    private val timeProvider: Localizer,
    private val paywallViewModel: PaywallViewModel,
    appEnv: EnvironmentConfig,
    keyValueStore: ReactiveKeyValueStore,
    rsaCryptoClient: RsaCryptoClient,
    private val analyticsClient: AnalyticsTracker,
    savedStateRegistry: SavedStateRegistry,
    private val id: AppUser,
) : ResultSource, Observable {

    /** The dialog that a failed submit leaves, until UserAddEventSender.consumeResult clears it. */
    sealed class AuthState {
        data object UserExistsState : AuthState()
        data object AuthErrorState : AuthState()
        data object ClockSkewState : AuthState()
        data object NoInternetState : AuthState()
        data object UnknownErrorState : AuthState()
    }

    /**
     * What submitUser returns to its caller. Missing fields, an invalid phone and success get no
     * AuthState; they show through the result's field errors instead.
     */
    sealed class SubmitResult {
        data class AddUserSuccess(val userKey: String) : SubmitResult()
        data object AddUserAuthError : SubmitResult()
        data object AddUserAlreadyExists : SubmitResult()
        data object AddUserMissingField : SubmitResult()
        data object AddUserInvalidPhone : SubmitResult()
        data object AddUserUnknownError : SubmitResult()
        data object AddUserClockSkew : SubmitResult()
        data object AddUserNoInternet : SubmitResult()
    }

    private val api = AuthorizedApiClient(SignedTokenProvider(keyValueStore, rsaCryptoClient), appEnv, null)
    /**
     * The resource key pairs the team with a null member key.
     */
    private val fields = SavedStateDelegates(savedStateRegistry, ResourceKey.TeamMemberKey(id.teamKey, null)) { publish() }
    private var enteredFirstName: String? by fields.stateWithFallback { null }
    private var enteredLastName: String? by fields.stateWithFallback { null }
    private var enteredPhoneNumber: String? by fields.stateWithFallback { null }
    private var enteredRoleKey: String? by fields.stateWithFallback { null }

    /** Set once a submit has been tried, so an untouched form shows no missing-field errors. */
    private var isSubmitted = false
    /**
     * True only while the create request is in flight, so the published state can show progress.
     */
    private var isSaving = false
    /** The number that the server called invalid; an edit of the number clears the error. */
    private var rejectedPhoneNumber: String? = null

    /**
     * Setting it republishes, so both showing a dialog and clearing it reach observers.
     */
    var authState: AuthState? = null
        set(value) {
            field = value
            publish()
        }

    override val result = ObservableValue<UserAddResult>(null)

    /**
     * The two results may arrive in either order. Only the publish that finds both loaded produces
     * a result.
     */
    init {
        timeProvider.result.observe { publish() }
        paywallViewModel.result.observe { publish() }
    }

    /**
     * Adapts the value observer to the argument-free Observer; the returned function stops
     * observing.
     */
    override fun observe(observer: Observer): () -> Unit = result.observe { observer.onChanged() }

    override fun hasResult(): Boolean = result.value != null

    fun setFirstName(value: String) { enteredFirstName = value }

    fun setLastName(value: String) { enteredLastName = value }

    fun setPhoneNumber(value: String) { enteredPhoneNumber = value }

    fun setRoleKey(value: String) { enteredRoleKey = value }

    suspend fun submitUser(): SubmitResult {
        // Set before validation, so a submit with missing fields shows its field errors.
        isSubmitted = true
        // Trimming makes blank input count as missing; for example, "  " becomes "".
        val first = enteredFirstName?.trim().orEmpty()
        val last = enteredLastName?.trim().orEmpty()
        val phone = enteredPhoneNumber?.trim().orEmpty()
        val role = enteredRoleKey
        // The role is not trimmed; only null counts as missing for it.
        if (first.isEmpty() || last.isEmpty() || phone.isEmpty() || role == null) {
            publish()
            return SubmitResult.AddUserMissingField
        }
        isSaving = true
        publish()
        val response = api.request<UserCreateRequest, UserCreateResponse>(
            "users/create",
            UserCreateRequest(id.teamKey, first, last, phone, role),
        )
        // Not published here. The authState assignment below always runs and publishes the cleared
        // flag together with the outcome.
        isSaving = false
        val submitResult = when (response) {
            is AuthorizedApiClient.Response.Success -> {
                analyticsClient.trackEvent(AnalyticsEvent.USER_ADDED)
                SubmitResult.AddUserSuccess(response.body.createdUserKey)
            }
            is AuthorizedApiClient.Response.AuthError -> SubmitResult.AddUserAuthError
            is AuthorizedApiClient.Response.ClockSkewError -> SubmitResult.AddUserClockSkew
            is AuthorizedApiClient.Response.NetworkError -> {
                analyticsClient.trackEvent(AnalyticsEvent.USER_ADD_NETWORKING_ERROR)
                SubmitResult.AddUserNoInternet
            }
            is AuthorizedApiClient.Response.ApiError -> when (response.errorCode()) {
                "phone_number_invalid" -> SubmitResult.AddUserInvalidPhone
                "phone_number_already_exists", "user_already_exists" -> SubmitResult.AddUserAlreadyExists
                else -> SubmitResult.AddUserUnknownError
            }
        }
        // The trimmed number is kept, and publish compares it with the trimmed entry. For example,
        // after "555 01" is rejected, " 555 01 " is still flagged, while "555 02" clears the flag.
        if (submitResult is SubmitResult.AddUserInvalidPhone) {
            rejectedPhoneNumber = phone
        }
        // After success the form is emptied and isSubmitted is reset, so the blank form shows no
        // missing-field errors.
        if (submitResult is SubmitResult.AddUserSuccess) {
            fields.clear()
            isSubmitted = false
        }
        // Null for success and for an invalid phone, which also removes any dialog left by an
        // earlier submit.
        authState = when (submitResult) {
            SubmitResult.AddUserAlreadyExists -> AuthState.UserExistsState
            SubmitResult.AddUserAuthError -> AuthState.AuthErrorState
            SubmitResult.AddUserClockSkew -> AuthState.ClockSkewState
            SubmitResult.AddUserNoInternet -> AuthState.NoInternetState
            SubmitResult.AddUserUnknownError -> AuthState.UnknownErrorState
            else -> null
        }
        return submitResult
    }

    /**
     * Without both results there is nothing to publish, and the previous value stays.
     */
    private fun publish() {
        val localized = timeProvider.result.value ?: return
        val paywall = paywallViewModel.result.value ?: return
        result.setValue(
            UserAddResult(
                teamCountryCode = localized.teamCountryCode,
                isPaywallRequired = paywall.isPaywallVisible,
                isModified = fields.hasChanges(),
                isSaveInProgress = isSaving,
                firstName = enteredFirstName,
                lastName = enteredLastName,
                phoneNumber = enteredPhoneNumber,
                roleKey = enteredRoleKey,
                isFirstNameMissingError = isSubmitted && enteredFirstName.isNullOrBlank(),
                isLastNameMissingError = isSubmitted && enteredLastName.isNullOrBlank(),
                isPhoneNumberMissingError = isSubmitted && enteredPhoneNumber.isNullOrBlank(),
                isPhoneNumberInvalidAccordingToServer = rejectedPhoneNumber != null && rejectedPhoneNumber == enteredPhoneNumber?.trim(),
                isRoleKeyMissingError = isSubmitted && enteredRoleKey == null,
                dialog = authState,
            )
        )
    }
}
