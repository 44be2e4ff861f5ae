/*
 * Keeps pending edits to one team member's public profile on top of the record loaded from the
 * store, and publishes a combined UserResult to observers. First name, last name, deletion time
 * and role live in saved state keyed by team and user, and each falls back to the store value when
 * no edit exists. Any change to an edit, to the store, or to the avatar file summary calls
 * updateResult, which rebuilds the whole snapshot. Saving merges the edited fields into the loaded
 * record, while deleting drops the edits and writes a deletion timestamp.
 */
package app.phonechange

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.common.DateUtils
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DbPath
import app.data.WriteBatch
import app.files.FileSummary
import app.invite.presenter.UserTimesheetsResult
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.roles.Role as Role2
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.store3.ItemStoreObserver
import app.store3.LiveCollection
import app.team.resource.FileSummaryListener
import app.team.resource.TeamImageKey
import app.team.resource.TeamResourceManager
import app.teams.userpublic.RolesData
import app.teams.userpublic.UserPublicData
import app.teams.userpublic.UserPublicInfoData
import app.user.AppUser
import app.util.bridge.toSnapshot

class TeamUserViewModel(
  lifecycle: Lifecycle,
  private val analytics: AnalyticsTracker,
  collectionStore: DataStore,
  private val phoneNumbers: PhoneNumberFacade,
  aesCrypto: AesCrypto,
  savedState: SavedStateRegistry,
  private val teamResourcesFileStorage: TeamResourceManager,
  private val hasTeamResources: Boolean,
  private val appUser: AppUser,
  val userKey: String,
) : ResultSource, Observable {

  /**
   * notifyChange republishes the result whenever a delegated property is set or cleared, so
   * observers see edits right away.
   */
  private val savedStateStore = SavedStateDelegates(
    savedState,
    ResourceKey.UserPreferenceKey(
      teamKey = appUser.teamKey,
      userKey = userKey,
    ),
    notifyChange = { updateResult() }
  )

  /** Preferences to be saved */
  var firstName: String? by savedStateStore.stateWithFallback(
    notSetFallback = { readFirstName() }
  )
  /**
   * Each property returns the saved edit when one exists, and otherwise calls its read function
   * against the current store value. Clearing saved state therefore makes it follow the store
   * again.
   */
  var lastName: String? by savedStateStore.stateWithFallback(
    notSetFallback = { readLastName() }
  )
  var deletedAt: String? by savedStateStore.stateWithFallback(
    notSetFallback = { readDeletedAt() }
  )
    /**
     * Code outside this class can read the pending deletion time but cannot set it.
     */
    private set
  /**
   * Role goes through its serializer to be kept in saved state, and its fallback is converted from
   * the store's RolesData.
   */
  var role: Role2? by savedStateStore.serializedWithFallback(
    serializer = Role2.serializer(),
    notSetFallback = { readRole() }
  )

  /**
   * Stays null until the first publish passes the gate in updateResult, and hasResult reports
   * exactly that.
   */
  override val result: ObservableValue<UserResult> = ObservableValue(null)

  /**
   * Set only by fileListener, so it stays null when hasTeamResources is false.
   */
  private var fileSummary: FileSummary? = null

  private val fileListener = object : FileSummaryListener {
    override fun onChanged(file: FileSummary) {
      fileSummary = file
      updateResult()
    }
  }
  private val storeListener = object : ItemStoreObserver {
    override fun onChanged(value: Any?) {
      updateResult()
    }
  }
  /** Data loaded from the store. Does not include modified changes. */
  private val store = LiveCollection(
    lifecycle,
    collectionRef = DbPath.UserPublic(
      teamKey = appUser.teamKey,
      userKey = userKey,
      aesCrypto = aesCrypto
    ),
    collectionStore,
    initialValue = UserPublicData()
  )

  /**
   * Listeners are registered at construction, and the avatar is watched only when team resources
   * are enabled.
   */
  init {
    store.observe(storeListener)
    if (hasTeamResources) {
      teamResourcesFileStorage.observeResource(TeamImageKey.Avatar(userKey), fileListener)
    }
  }

  private fun updateResult() {
    val file = fileSummary
    val didUseFile = file == null && hasTeamResources
    // Blocks only the first publish. With team resources on and the store loaded but no avatar
    // yet, didUseFile is true, so it returns. Once a result exists, every later trigger publishes,
    // even with a null file.
    if (result.value == null && (didUseFile || !store.isLoaded)) return
    // Names and role come from edits when present and from the store otherwise. countryCode
    // defaults to "US", and devices are ordered by map key.
    result.setValue(UserResult(
      teamKey = appUser.teamKey,
      userKey = userKey,
      details = UserDetailsResult(
        firstName = firstName,
        lastName = lastName,
        phoneNumber = phoneNumber(),
        formattedPhoneNumber = formattedPhone(),
        fullName = fullName(),
        role = role,
        countryCode = (store.value as UserPublicData).info?.countryCode ?: "US",
        publicSecret = (store.value as UserPublicData).publicSecret,
        isMe = userKey == appUser.userKey,
        avatarFileSummary = file?.toSnapshot()
      ),
      state = UserStateResult(
        deletedAt = deletedAt,
        isDatabasePermissionDenied = store.isInitialized,
        isDeletedOnServer = (store.savedValue as UserPublicData?)?.deletedAt != null,
        isDeleted = (store.value as UserPublicData).deletedAt != null,
        isModified = savedStateStore.hasChanges(),
        hasLoggedIn = (store.value as UserPublicData).lastLoggedIn != null
      ),
      timesheets = UserTimesheetsResult(
        activeTimesheetKey = lastMapKey(),
        isClockedIn = !(store.value as UserPublicData).activeTimesheets.isNullOrEmpty()
      ),
      devices = (store.value as UserPublicData).devices?.entries
        ?.sortedWith(compareBy { it.key })
        ?.map { it.value }
        ?: emptyList()
    ))
  }

  /**
   * Keys are sorted as strings and the greatest one wins, so "a1" and "b2" give "b2". A null or
   * empty map gives null.
   */
  private fun lastMapKey(): String? {
    return (store.value as UserPublicData).activeTimesheets?.keys?.sorted()?.lastOrNull()
  }

  /**
   * Only builds the batch; nothing is written until commit is called on it.
   */
  fun buildSaveRequest(): WriteBatch {
    val current = store.value as UserPublicData
    val deletedAt = this.deletedAt
    // Keeps all existing info fields except the two names, which are overwritten even when null.
    val info = ((store.value as UserPublicData).info ?: UserPublicInfoData()).copy(
      firstName = firstName,
      lastName = lastName
    )
    // Each role maps to a RolesData with a single flag set, and a null role writes null roles.
    val roles: RolesData? = when (role) {
      Role2.ADMIN -> RolesData(admin = true)
      Role2.MANAGER -> RolesData(manager = true)
      Role2.WORKER -> RolesData(worker = true)
      Role2.SUBCONTRACTOR -> RolesData(subcontractor = true)
      null -> null
    }
    // Fields not replaced here are carried over from the loaded record.
    return store.createSaveFlow(current.copy(
      deletedAt = deletedAt,
      roles = roles,
      info = info
    ))
  }

  suspend fun saveAndAwait(): Boolean {
    val saveFlow = buildSaveRequest()
    return saveFlow.commit()
  }

  /**
   * Edits are discarded first, so the properties fall back to store values.
   */
  suspend fun deleteUser(): Boolean {
    savedStateStore.clear()
    val deletedAt = DateUtils.nowIso()
    // Writes the loaded record plus the current timestamp, leaving out any unsaved name or role
    // edits. The analytics event is tracked only if the save succeeds.
    val saveFlow = store.save((store.value as UserPublicData).copy(
      deletedAt = deletedAt
    ))
    if (saveFlow) {
      analytics.trackEvent(AnalyticsEvent.TEAM_USER_DELETED)
    }
    return saveFlow
  }

  override fun hasResult(): Boolean {
    return result.value != null
  }

  /**
   * Forwards only the fact of a change, not the value, and returns result.observe's unsubscribe
   * function.
   */
  override fun observe(observer: Observer): () -> Unit {
    return result.observe {
      observer.onChanged()
    }
  }

  /** Fallback values read from the store */

  private fun readFirstName(): String? {
    return (store.value as UserPublicData).info?.firstName
  }

  private fun readLastName(): String? {
    return (store.value as UserPublicData).info?.lastName
  }

  private fun readDeletedAt(): String? {
    return (store.value as UserPublicData).deletedAt
  }

  private fun readRole(): Role2? {
    return (store.value as UserPublicData).roles?.let { Role2.fromRolesData(it) }
  }

  /** Convenience methods. */

  private fun formattedPhone(): String? {
    // Applies normalizeNumber to the raw stored number, and gives null when there is none.
    return phoneNumber()?.let {
      phoneNumbers.normalizeNumber(it)
    }
  }

  /**
   * Null and empty names are treated alike: ("Ann", "Lee") gives "Ann Lee", ("Ann", null) gives
   * "Ann", and two empty names give null.
   */
  private fun fullName(): String? {
    val firstName = this.firstName.orEmpty()
    val lastName = this.lastName.orEmpty()
    return if (firstName.isNotEmpty() && lastName.isNotEmpty()) {
      "$firstName $lastName"
    } else if (firstName.isNotEmpty()) {
      firstName
    } else if (lastName.isNotEmpty()) {
      lastName
    } else {
      null
    }
  }

  /**
   * Phone is always read from the store and never edited here, so saving keeps it through the
   * copied info.
   */
  private fun phoneNumber(): String? {
    return (store.value as UserPublicData).info?.phoneNumber
  }
}
