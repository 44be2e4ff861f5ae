/*
 * Keeps a team's info open for editing. A LiveCollection supplies the stored TeamInfoData, and
 * saved-state delegates hold per-field edits on top of it. Setters write only to saved state.
 * buildTeamInfoRequest merges those values into a copy of the loaded data, and saveSuspend commits
 * the result as one WriteBatch. Getters such as currencyIdentifier apply fixed defaults, while
 * getters such as address2 and name3, and the values written on save, stay nullable. When the
 * collection changes, the model re-emits a TeamInfoResult and then notifies its observers; when
 * saved state is invalidated, it only notifies them.
 */
package app.welvanex

import app.common.DateUtils
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DbPath
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ObserverSet
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.store3.ItemStoreObserver
import app.store3.LiveCollection
import app.data.WriteBatch
import payperiod.PayPeriodCalculator
import payperiod.PayPeriodType
import payperiod.ViewStateValue
import teams.info.LengthDefaults
import teams.info.SelectedPlan
import com.allator.probuild.library.common.data.database.teams.info.TeamInfoAddressData
import teams.info.TeamInfoData
import teams.info.TeamInfoPayrollData

/**
 * Holds unsaved edits to one team's info in saved state keyed by the team key; each property reads
 * from teamInfo.value until it is set here.
 */
class TeamInfoModel(
    lifecycle: Lifecycle,
    aesCrypto: AesCrypto,
    collectionStore: DataStore,
    savedState: SavedStateRegistry,
    teamKey: String,
) : Observable,
    ResultSource {
    /**
     * It has no initializer; the init block assigns it, and Kotlin requires that assignment before
     * construction ends.
     */
    private val stateListener: ItemStoreObserver

    /**
     * Saved-state bucket for every edited field, stored under ResourceKey.TeamInviteKey(teamKey);
     * its callback runs handleStateInvalidated, which notifies observers without rebuilding the
     * result.
     */
    private val store =
        SavedStateDelegates(savedState, ResourceKey.TeamInviteKey(teamKey)) {
            handleStateInvalidated()
        }

    /**
     * Starts as null and is set only by emitResult, so readers of result see null until teamInfo
     * has loaded and reported a change.
     */
    private val resultHolder = ObservableValue<TeamInfoResult>(null)

    /**
     * Source of the stored TeamInfoData; every fallback lambda, buildTeamInfoRequest and
     * emitResult read its value, and its changes reach handleItemChanged through stateListener.
     */
    private val teamInfo =
        LiveCollection(
            lifecycle,
            DbPath.TeamInfo(teamKey, aesCrypto),
            collectionStore,
            TeamInfoData(),
        )
    /**
     * Receivers of change notifications; both handleItemChanged and handleStateInvalidated walk
     * this set.
     */
    private val observers = ObserverSet<Observer>()

    override val result: ObservableValue<TeamInfoResult>
        get() = resultHolder

    val isLoaded: Boolean
        get() = teamInfo.isLoaded

    // the team's name, which the client list's export names its file after
    val businessName: String?
        get() = (teamInfo.value as TeamInfoData?)?.name

    /**
     * Reports a result from the same point at which emitResult stops returning early, namely once
     * teamInfo is loaded.
     */
    override fun hasResult(): Boolean = isLoaded

    /**
     * Commits the batch from buildTeamInfoRequest; no change is written until this runs. Tells
     * whether the commit succeeded.
     */
    suspend fun saveSuspend(): Boolean {
        // A fresh batch is built on each call, so it carries the edits present at the moment of
        // saving.
        return buildTeamInfoRequest().commit()
    }

    /**
     * Builds the batch without committing it. It starts from teamInfo.value, so fields not edited here
     * are carried over by copy. A missing address or payroll starts from an empty object.
     */
    fun buildTeamInfoRequest(): WriteBatch {
        val current = teamInfo.value as TeamInfoData
        // Only the four edited fields are replaced by copy; any other fields on the loaded address
        // object are kept as they are.
        val currentAddress = current.address ?: TeamInfoAddressData()
        val address =
            currentAddress.copy(
                address = address2,
                city = city2,
                province = province2,
                postalCode = postalCode2,
            )
        // Payroll follows the same pattern and writes the raw nullable backing values, not the
        // defaulted getters, so an unset field with nothing loaded is saved as null rather than,
        // for example, 31 for monthlyEndDay.
        val currentPayroll = current.payroll ?: TeamInfoPayrollData()
        val payroll =
            currentPayroll.copy(
                periodType = backingPayPeriodType2,
                monthlyEndDay = backingMonthlyEndDay2,
                twiceAMonthEndDay1 = backingTwiceAMonthEndDay12,
                twiceAMonthEndDay2 = backingTwiceAMonthEndDay22,
                periodFrequency = backingPayPeriodFrequency2,
                lastPeriodClosedAt = backingPayPeriodLastClosedAt2,
            )
        // Fields left out of this copy call, such as createdAt, keep their loaded values; the
        // email is written in trimmed form through trimmedEmail.
        return teamInfo.createSaveFlow(
            current.copy(
                name = name3,
                email = trimmedEmail,
                locale = backingLocaleIdentifier2,
                phoneNumber = phoneNumber2,
                extraDetails = extraDetails2,
                timezone = backingTimeZoneIdentifier2,
                currency = backingCurrencyIdentifier2,
                address = address,
                payroll = payroll,
                selectedPlan = selectedPlan2,
                deletedAt = deletedAt2,
            ),
        )
    }

    // @set:JvmName keeps these setters apart on the JVM from the public setName, setAddress, ...
    @set:JvmName("setSavedName")
    private var name: String? by store.stateWithFallback { (teamInfo.value as TeamInfoData).name }

    // the team's name, read by the document list (its export file name)
    val teamName: String?
        get() = name
    @set:JvmName("setSavedPhoneNumber")
    private var phoneNumber: String? by store.stateWithFallback { (teamInfo.value as TeamInfoData).phoneNumber }
    @set:JvmName("setSavedExtraDetails")
    private var extraDetails: String? by store.stateWithFallback { (teamInfo.value as TeamInfoData).extraDetails }
    @set:JvmName("setSavedAddress")
    private var address: String? by store.stateWithFallback { (teamInfo.value as TeamInfoData).address?.address }
    @set:JvmName("setSavedCity")
    private var city: String? by store.stateWithFallback { (teamInfo.value as TeamInfoData).address?.city }
    @set:JvmName("setSavedPostalCode")
    private var postalCode: String? by
        store.stateWithFallback { (teamInfo.value as TeamInfoData).address?.postalCode }
    @set:JvmName("setSavedProvince")
    private var province: String? by
        store.stateWithFallback { (teamInfo.value as TeamInfoData).address?.province }
    @set:JvmName("setSavedDeletedAt")
    private var deletedAt: String? by store.stateWithFallback { (teamInfo.value as TeamInfoData).deletedAt }
    /**
     * Holds the PayPeriodType identifier string rather than the type itself; setPayPeriodType
     * converts on write and payPeriodTypeValue converts back on read.
     */
    private var backingPayPeriodType: String? by
        store.stateWithFallback { (teamInfo.value as TeamInfoData).payroll?.periodType }
    private var backingLocaleIdentifier: String? by
        store.stateWithFallback { (teamInfo.value as TeamInfoData).locale }
    private var backingTimeZoneIdentifier: String? by
        store.stateWithFallback { (teamInfo.value as TeamInfoData).timezone }
    private var backingCurrencyIdentifier: String? by
        store.stateWithFallback { (teamInfo.value as TeamInfoData).currency }
    private var backingPayPeriodFrequency: Int? by
        store.intWithFallback { (teamInfo.value as TeamInfoData).payroll?.periodFrequency }
    private var backingPayPeriodLastClosedAt: String? by
        store.stateWithFallback { (teamInfo.value as TeamInfoData).payroll?.lastPeriodClosedAt }
    private var backingMonthlyEndDay: Int? by
        store.intWithFallback { (teamInfo.value as TeamInfoData).payroll?.monthlyEndDay }
    private var backingTwiceAMonthEndDay1: Int? by
        store.intWithFallback { (teamInfo.value as TeamInfoData).payroll?.twiceAMonthEndDay1 }
    private var backingTwiceAMonthEndDay2: Int? by
        store.intWithFallback { (teamInfo.value as TeamInfoData).payroll?.twiceAMonthEndDay2 }
    /**
     * SelectedPlan goes through its serializer to be kept in saved state; emitResult reads this
     * delegate, so the emitted result can carry an unsaved plan.
     */
    private var selectedPlan: SelectedPlan? by
        store.serializedWithFallback(serializer = SelectedPlan.serializer()) { (teamInfo.value as TeamInfoData).selectedPlan }
    private var backingEmail: String? by store.stateWithFallback { (teamInfo.value as TeamInfoData).email }

    // Registered only after all saved-state delegates exist, since the listener reads them.
    init {
        stateListener = ItemStoreObserver { handleItemChanged() }
        // From here on, each teamInfo change runs emitResult and then notifies observers.
        teamInfo.observe(stateListener)
    }

    /**
     * False until teamInfo is loaded, even if edits already exist in saved state.
     */
    val canSave: Boolean
        get() = isLoaded && store.hasChanges()

    /**
     * Returns the handle produced by observers.addCallback; registered observers get onChanged
     * both on data changes and on saved-state invalidation.
     */
    override fun observe(observer: Observer): () -> Unit = observers.addCallback(observer)

    fun setAddress(value: String?) {
        address = value
    }

    /**
     * Takes only a non-null plan, unlike the other setters, so this model offers no way to set
     * selectedPlan to null.
     */
    fun changeSelectedPlan(value: SelectedPlan) {
        selectedPlan = value
    }

    fun setCity(value: String?) {
        city = value
    }

    fun setCurrencyIdentifier(value: String?) {
        backingCurrencyIdentifier = value
    }

    fun setDeletedAt(value: String?) {
        deletedAt = value
    }

    fun setEmail(value: String?) {
        backingEmail = value
    }

    fun setExtraDetails(value: String?) {
        extraDetails = value
    }

    fun setLocaleIdentifier(value: String?) {
        backingLocaleIdentifier = value
    }

    fun setMonthlyEndDay(value: Int?) {
        backingMonthlyEndDay = value
    }

    fun setName(value: String?) {
        name = value
    }

    fun setPayPeriodFrequency(value: Int?) {
        backingPayPeriodFrequency = value
    }

    fun setPayPeriodLastClosedAt(value: String?) {
        backingPayPeriodLastClosedAt = value
    }

    /**
     * Stores only the identifier; payPeriodTypeValue maps it back and uses the LengthDefaults type
     * whenever fromIdentifier returns null.
     */
    fun setPayPeriodType(value: PayPeriodType?) {
        backingPayPeriodType = value?.identifier
    }

    fun setPhoneNumber(value: String?) {
        phoneNumber = value
    }

    fun setPostalCode(value: String?) {
        postalCode = value
    }

    fun setProvince(value: String?) {
        province = value
    }

    fun setTimeZoneIdentifier(value: String?) {
        backingTimeZoneIdentifier = value
    }

    fun setTwiceAMonthEndDay1(value: Int?) {
        backingTwiceAMonthEndDay1 = value
    }

    fun setTwiceAMonthEndDay2(value: Int?) {
        backingTwiceAMonthEndDay2 = value
    }

    /**
     * Private nullable aliases read by buildTeamInfoRequest, so the batch gets exactly what was
     * edited or loaded, without the defaults applied by the public getters below.
     */
    private val backingCurrencyIdentifier2: String?
        get() = backingCurrencyIdentifier
    private val backingLocaleIdentifier2: String?
        get() = backingLocaleIdentifier
    private val backingMonthlyEndDay2: Int?
        get() = backingMonthlyEndDay
    private val backingPayPeriodFrequency2: Int?
        get() = backingPayPeriodFrequency
    private val backingPayPeriodLastClosedAt2: String?
        get() = backingPayPeriodLastClosedAt
    private val backingPayPeriodType2: String?
        get() = backingPayPeriodType
    private val backingTimeZoneIdentifier2: String?
        get() = backingTimeZoneIdentifier
    private val backingTwiceAMonthEndDay12: Int?
        get() = backingTwiceAMonthEndDay1
    private val backingTwiceAMonthEndDay22: Int?
        get() = backingTwiceAMonthEndDay2
    /**
     * Public getters that pass the nullable value through unchanged, unlike defaulted getters such
     * as currencyIdentifier.
     */
    val address2: String?
        get() = address
    val city2: String?
        get() = city
    /**
     * Falls back to USD when there is neither an edit nor a loaded currency.
     */
    val currencyIdentifier: String
        get() = backingCurrencyIdentifier ?: "USD"
    val deletedAt2: String?
        get() = deletedAt
    val extraDetails2: String?
        get() = extraDetails
    val localeIdentifier: String
        get() = backingLocaleIdentifier ?: "en-US"
    /**
     * Defaults apply only when no value is edited or loaded: 31 here, 15 and 31 for the two
     * twice-a-month end days, and 7 for payPeriodFrequency.
     */
    val monthlyEndDay: Int
        get() = backingMonthlyEndDay ?: 31
    val name3: String?
        get() = name
    val payPeriodFrequency: Int
        get() = backingPayPeriodFrequency ?: 7
    /**
     * The fixed timestamp is used only when no close time is edited or loaded.
     */
    val payPeriodLastClosedAt: String
        get() = backingPayPeriodLastClosedAt ?: "2020-06-19T09:00:00.000Z"
    val payPeriodTypeValue: PayPeriodType
        get() = PayPeriodType.fromIdentifier(backingPayPeriodType) ?: LengthDefaults.INSTANCE.defaultLengthType
    val phoneNumber2: String?
        get() = phoneNumber
    val postalCode2: String?
        get() = postalCode
    val province2: String?
        get() = province
    private val selectedPlan2: SelectedPlan?
        get() = selectedPlan
    val timeZoneIdentifier: String
        get() {
            // Whenever fromIdentifier returns null, America/Toronto is used; otherwise the result
            // is the id of the zone it returned.
            val identifier = TimeZoneInfo.fromIdentifier(backingTimeZoneIdentifier)
            return identifier?.id ?: "America/Toronto"
        }
    val twiceAMonthEndDay1: Int
        get() = backingTwiceAMonthEndDay1 ?: 15
    val twiceAMonthEndDay2: Int
        get() = backingTwiceAMonthEndDay2 ?: 31

    /**
     * Builds payroll from the defaulted getters, so every field handed to PayPeriodCalculator is
     * non-null and unsaved edits are already reflected. It then calls currentPeriod with 0 and the
     * current ISO time. For example, with nothing set or loaded, monthlyEndDay is 31 and
     * payPeriodFrequency is 7.
     */
    fun createPayInfo(): ViewStateValue? {
        val payrollData =
            TeamInfoPayrollData(
                periodType = payPeriodTypeValue.identifier,
                monthlyEndDay = monthlyEndDay,
                twiceAMonthEndDay1 = twiceAMonthEndDay1,
                twiceAMonthEndDay2 = twiceAMonthEndDay2,
                periodFrequency = payPeriodFrequency,
                lastPeriodClosedAt = payPeriodLastClosedAt,
            )
        val calculator = PayPeriodCalculator(timeZoneIdentifier, payrollData)
        return calculator.currentPeriod(
            0,
            DateUtils.nowIso(),
        )
    }

    val trimmedEmail: String?
        get() =
            backingEmail
                ?.trim()
                ?.toString()

    /**
     * Before the first load the result keeps its initial null. createdAt comes from teamInfo.value, while
     * selectedPlan may be an unsaved edit.
     */
    private fun emitResult() {
        if (!isLoaded) {
            return
        }
        val current = teamInfo.value as TeamInfoData
        resultHolder.setValue(
            TeamInfoResult(
                createdAt = current.createdAt,
                selectedPlan = selectedPlan,
            ),
        )
    }

    /**
     * Both handlers route through this method to tell a single observer about a change.
     */
    private fun emitObserverUpdate(observer: Observer) {
        observer.onChanged()
    }

    /**
     * The result is set first, so an observer reacting to onChanged already sees the new result
     * value.
     */
    private fun handleItemChanged() {
        emitResult()
        observers.forEachCallback { observer -> emitObserverUpdate(observer) }
    }

    /**
     * Leaves resultHolder untouched, so a selectedPlan edit reaches the result only on the next
     * teamInfo change.
     */
    private fun handleStateInvalidated() {
        observers.forEachCallback { observer -> emitObserverUpdate(observer) }
    }
}
