/*
 * Drives a team's business settings screen. It gathers team info from a TeamInfoModel, e-mail
 * signatures and the default tax from two live collections, the user list, the current user's team
 * profile and the stored logo, and publishes them as one BusinessViewState through result. Every
 * observer wired here, and every picker, delete, loading or signature-selection change, ends in
 * pushViewState, which publishes nothing until all sources are ready and a logo summary exists.
 * saveSettings merges the repository request with the signature and tax saves into one commit.
 * Deleting removes the other users, stamps the team's deletedAt, then removes the current user.
 */
package app.welvanex

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.common.DateUtils
import app.common.EmailValidation
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DbPath
import app.files.FileSummary
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.locale.LocaleSyncer
import app.contract.LocalizedStrings
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.phonechange.TeamUserViewModel
import app.phonechange.UserListViewModel
import app.phonechange.UserResult
import app.roles.PermissionsManager
import app.roles.Role as Role2
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.store3.ItemStoreObserver
import app.store3.LiveCollection
import app.tax.TaxData
import app.team.resource.FileSummaryListener
import app.team.resource.TeamImageKey
import app.team.resource.TeamResourceManager
import app.user.AppUser
import app.util.bridge.toSnapshot
import payperiod.PayPeriodType
import payperiod.PayrollScheduleId
import payperiod.ViewStateValue
import teams.info.EmailSignatureItemData
import teams.info.EmailSignaturesData

class WelvaNexViewModel(
    lifecycle: Lifecycle,
    private val analytics: AnalyticsTracker,
    locale: LocaleSyncer,
    collectionStore: DataStore,
    phoneNumbers: PhoneNumberFacade,
    private val teamResourcesFileStorage: TeamResourceManager,
    aesCrypto: AesCrypto,
    permissions: PermissionsManager,
    savedState: SavedStateRegistry,
    private val appUser: AppUser,
    private val isInvoice: Boolean
) : Observable, ResultSource {

    // region enums
    enum class DeleteState { CONFIRMING, DOUBLE_CONFIRMING, DELETING, DELETED, DELETE_FAILED }
    /**
     * Selects which signature pair setEmailSignatureSubject and setEmailSignatureBody write to; it
     * is published as emailSignatureBeingEdited.
     */
    enum class DocumentType { ESTIMATE, INVOICE }
    /**
     * Each picker field is either SELECTING, meaning open, or null, meaning closed; the public
     * open and clear methods toggle between the two.
     */
    enum class PickerState { SELECTING }
    // endregion

    // region state
    private var fileSummary: FileSummary? = null
    /**
     * Set true and false around saveSettings and published as isSaveInProgress.
     */
    private var loading = false
    private var payrollPicker: PickerState? = null
    private var endDayPicker: PickerState? = null
    private var startDayPicker: PickerState? = null
    private var dueDayPicker: PickerState? = null
    private var localePicker: PickerState? = null
    private var currencyPicker: PickerState? = null
    private var timeZonePicker: PickerState? = null
    /**
     * Published as isSelectingEmailSignature; editEmailSignature resets it to false when a
     * signature is chosen.
     */
    private var confirmed = false
    private var documentType: DocumentType? = null
    /**
     * Moves through CONFIRMING (confirmDelete), DOUBLE_CONFIRMING (doubleConfirm), DELETING, then
     * DELETED or DELETE_FAILED (performDelete); clearDeleteState sets it back to null.
     */
    var deleteState: DeleteState? = null
        private set
    /**
     * Cancel handles returned by the subscriptions made in onStart; onStop invokes each and nulls
     * it, so a stop followed by a start never leaves two live subscriptions.
     */
    private var fileCancel: (() -> Unit)? = null
    private var resultCancel: (() -> Unit)? = null
    // endregion

    // region subscribers
    private val resultHolder = ObservableValue<BusinessViewState>(null)

    /**
     * Fires when the TeamInfoModel changes; it holds no state of its own and only republishes.
     */
    private val businessObserver = object : Observer {
        override fun onChanged() { pushViewState() }
    }

    private val teamObserver = object : Observer {
        override fun onChanged() { pushViewState() }
    }

    /**
     * The store hands over an untyped value, and the as-cast throws if it is null or not
     * EmailSignaturesData. The data itself is dropped, because pushViewState rereads the
     * collection.
     */
    private val emailSignaturesObserver = object : ItemStoreObserver {
        override fun onChanged(value: Any?) {
            onEmailSignaturesChanged(value as EmailSignaturesData)
        }

        private fun onEmailSignaturesChanged(data: EmailSignaturesData) {
            pushViewState()
        }
    }

    /**
     * Same pattern as the signature observer: cast to TaxData, then republish from the
     * collection's current value.
     */
    private val taxObserver = object : ItemStoreObserver {
        override fun onChanged(value: Any?) {
            onTaxChanged(value as TaxData)
        }

        private fun onTaxChanged(data: TaxData) {
            pushViewState()
        }
    }

    /**
     * The only place fileSummary is assigned, so no view state can be published until onStart has
     * subscribed to the logo and this listener has fired at least once.
     */
    private val fileSummaryObserver = object : FileSummaryListener {
        override fun onChanged(fileSummary: FileSummary) {
            this@WelvaNexViewModel.fileSummary = fileSummary
            pushViewState()
        }
    }

    private val profileObserver = object : Observer {
        override fun onChanged() { pushViewState() }
    }

    private val userListObserver = object : Observer {
        override fun onChanged() { pushViewState() }
    }

    /**
     * Subscriptions to the logo file and the team user's profile exist only between onStart and
     * onStop. The observers registered in init stay attached for the object's whole life.
     */
    private val lifecycleObserver = object : LifecycleObserver {
        override fun onCreate() {}
        override fun onStop() {
            fileCancel?.invoke()
            fileCancel = null
            resultCancel?.invoke()
            resultCancel = null
        }

        override fun onStart() {
            fileCancel = teamResourcesFileStorage.observeResource(
                key = TeamImageKey.Logo,
                listener = fileSummaryObserver
            )
            // Runs only on start, so teamUser, declared further down, is already built by the time
            // this line executes.
            resultCancel = teamUser.observe(profileObserver)
        }
    }
    // endregion

    // region store registry
    private val propertyDelegates = SavedStateDelegates(
        savedState,
        ResourceKey.TeamAuditKey(teamKey = appUser.teamKey),
        notifyChange = { onPropertiesRestored() }
    )

    /**
     * The single source of team info fields. canSave, isLoaded, buildTeamInfoRequest and
     * setDeletedAt on it drive the save, publish and delete paths.
     */
    private val repository = TeamInfoModel(
        lifecycle = lifecycle,
        aesCrypto = aesCrypto,
        collectionStore = collectionStore,
        savedState = savedState,
        teamKey = appUser.teamKey
    )

    /**
     * Delegating to the property reference this::repository makes every one of these stores return
     * the same TeamInfoModel instance. They are aliases, and any of them reads and writes the same
     * pending state.
     */
    private val nameStore by this::repository
    private val currencyStore by this::repository
    private val timeZoneStore by this::repository
    private val localeStore by this::repository
    private val currencyIdStore by this::repository
    private val phoneStore by this::repository
    private val extraDetailsStore by this::repository
    private val addressStore by this::repository
    private val cityStore by this::repository
    private val postalCodeStore by this::repository
    private val provinceStore by this::repository
    private val payPeriodTypeStore by this::repository
    private val payPeriodFrequencyStore by this::repository
    private val payPeriodLastClosedAtStore by this::repository
    private val monthlyEndDayStore by this::repository
    private val twiceAMonthEndDay1Store by this::repository
    private val twiceAMonthEndDay2Store by this::repository
    private val payInfoStore by this::repository

    /**
     * Search queries are held in the saved-state delegates under this team's audit key. These
     * three pass false as the first argument, and their fallback lambdas all return null.
     */
    var timeZoneSearchQuery: String? by propertyDelegates.stateWithFallback(false) { noTimeZoneQuery() }
        private set

    var localeSearchQuery: String? by propertyDelegates.stateWithFallback(false) { noneLabel() }
        private set

    var currencySearchQuery: String? by propertyDelegates.stateWithFallback(false) { noCurrencyQuery() }
        private set

    /**
     * The signature fallbacks read the emailSignatures collection's current value. Until the field
     * is edited, the loaded estimate or invoice subject and body stand in for it.
     */
    var estimateEmailSignatureSubject: String? by propertyDelegates.stateWithFallback { estimateSubjectValue() }
        private set

    var estimateEmailSignatureBody: String? by propertyDelegates.stateWithFallback { estimateBodyValue() }
        private set

    var invoiceEmailSignatureSubject: String? by propertyDelegates.stateWithFallback { invoiceSubjectValue() }
        private set

    var invoiceEmailSignatureBody: String? by propertyDelegates.stateWithFallback { invoiceBodyValue() }
        private set

    /**
     * Unlike the other delegated properties it has a public setter. Its fallback is the loaded
     * TaxData rate, and buildDefaultTax reads it at save time.
     */
    var defaultTaxRate: Double? by propertyDelegates.doubleWithFallback { defaultTaxRateValue() }

    /**
     * Built with hasTeamResources = true. pushViewState waits for its hasResult(), and reconcile
     * uses it to load and delete users.
     */
    private val userList = UserListViewModel(
        lifecycle = lifecycle,
        aesCrypto = aesCrypto,
        collectionStore = collectionStore,
        phoneNumbers = phoneNumbers,
        teamResourcesFileStorage = teamResourcesFileStorage,
        analytics = analytics,
        permissions = permissions,
        locale = locale,
        savedState = savedState,
        appUser = appUser,
        hasTeamResources = true
    )

    /**
     * Represents the signed-in user (appUser.userKey). Its role decides isEditable, and it must
     * have a result before any state is published.
     */
    private val teamUser = TeamUserViewModel(
        lifecycle = lifecycle,
        analytics = analytics,
        collectionStore = collectionStore,
        phoneNumbers = phoneNumbers,
        aesCrypto = aesCrypto,
        savedState = savedState,
        teamResourcesFileStorage = teamResourcesFileStorage,
        hasTeamResources = true,
        appUser = appUser,
        userKey = appUser.userKey
    )

    /**
     * The initial value is an empty EmailSignaturesData, so the cast in the fallback helpers has a
     * value from the start, but pushViewState still waits for isLoaded.
     */
    private val emailSignatures = LiveCollection(
        lifecycle = lifecycle,
        collectionRef = DbPath.EmailSignatures(teamKey = appUser.teamKey),
        collectionStore = collectionStore,
        initialValue = EmailSignaturesData()
    )

    private val defaultTax = LiveCollection(
        lifecycle = lifecycle,
        collectionRef = DbPath.DefaultTax(teamKey = appUser.teamKey),
        collectionStore = collectionStore,
        initialValue = TaxData()
    )
    // endregion

    // region initialization
    init {
        // Attaching every source observer in the constructor means any of them, as soon as it
        // loads, retries the gated pushViewState. The last source to become ready triggers the
        // first publish.
        emailSignatures.observe(emailSignaturesObserver)
        defaultTax.observe(taxObserver)
        userList.observe(userListObserver)
        repository.observe(businessObserver)
        lifecycle.addObserver(lifecycleObserver)
        teamResourcesFileStorage.observeLocalized(teamObserver)
    }
    // endregion

    // region public property overrides
    override val result: ObservableValue<BusinessViewState>
        get() = resultHolder
    // endregion

    // region helpers
    private fun onPropertiesRestored() { pushViewState() }

    /**
     * The state argument is not passed on. Subscribers get only a bare onChanged() and must read
     * the current state from result themselves.
     */
    private fun notifyObserver(observer: Observer, state: BusinessViewState) {
        observer.onChanged()
    }

    private fun noneLabel(): String? {
        return null
    }

    private fun noTimeZoneQuery(): String? { return null }
    private fun noCurrencyQuery(): String? { return null }
    /**
     * Returns null when the collection holds no estimate item; the other three helpers do the same
     * for their own item and field.
     */
    private fun estimateSubjectValue(): String? { return (emailSignatures.value as EmailSignaturesData).estimate?.subject }
    private fun estimateBodyValue(): String? { return (emailSignatures.value as EmailSignaturesData).estimate?.body }
    private fun invoiceSubjectValue(): String? { return (emailSignatures.value as EmailSignaturesData).invoice?.subject }
    private fun invoiceBodyValue(): String? { return (emailSignatures.value as EmailSignaturesData).invoice?.body }
    private fun defaultTaxRateValue(): Double? { return (defaultTax.value as TaxData).rate }

    /**
     * A null defaultTaxRate saves an empty TaxData. Otherwise the stored name is kept, or else
     * filled from the locale's display name. Example: rate 13.0, stored name null,
     * localeIdentifier set, so the name comes from LocalizedStrings.displayName() and the rate is
     * 13.0.
     */
    private fun buildDefaultTax(): TaxData {
        if (this.defaultTaxRate == null) return TaxData()
        val localeCode = repository.localeIdentifier
        val strings = localeCode?.let { LocalizedStrings.fromLocale(it) }
        val currentName = (defaultTax.value as TaxData).name
        val taxName = currentName ?: strings?.displayName()
        val taxRate = this.defaultTaxRate
        return (defaultTax.value as TaxData).copy(name = taxName, rate = taxRate)
    }

    /**
     * Order matters: others first, then the team's deletedAt commit, then self. Example: three
     * other users where the second delete fails returns false, the third user is not tried, the
     * team is not stamped and self stays. The self lookup happens before any deletion, and a null
     * self fails only after the team has been stamped.
     */
    private suspend fun reconcile(): Boolean {
        val self = userList.getUser(appUser.userKey)
        val others = userList.getUsers().filter { it.userKey != appUser.userKey }
        if (!deleteAllUsers(others)) return false
        if (!awaitDeleteConfirmation()) return false
        if (self == null) return false
        return self.deleteUser()
    }

    /**
     * Each user is reloaded by key before deleting. A missing user or a failed delete stops the
     * loop and returns false, and users deleted earlier stay deleted. An empty list returns true.
     */
    private suspend fun deleteAllUsers(users: List<UserResult>): Boolean {
        for (user in users) {
            val loaded = userList.getUser(user.userKey) ?: return false
            if (!loaded.deleteUser()) return false
        }
        return true
    }

    /**
     * Delegates to the repository, the same object as payInfoStore, and is published as
     * currentPayPeriod.
     */
    private fun payInfo(): ViewStateValue? {
        return payInfoStore.createPayInfo()
    }
    // endregion

    // region overridden functions
    override fun observe(observer: Observer): () -> Unit {
        // Returns the holder's cancel function, so the caller stops notifications by invoking it.
        return resultHolder.observe { state -> notifyObserver(observer, state) }
    }

    override fun hasResult(): Boolean {
        return resultHolder.value != null
    }

    // endregion

    // region private functions

    // region sets and saves the delete state
    private fun setDeleteState(value: DeleteState?) {
        // Each private setter below follows one pattern: assign the field, then republish, so the
        // UI sees the change only when pushViewState passes its gates.
        deleteState = value
        pushViewState()
    }
    // endregion

    private fun setLoading(value: Boolean) {
        loading = value
        pushViewState()
    }

    private fun setCurrencyPicker(value: PickerState?) {
        currencyPicker = value
        pushViewState()
    }

    private fun setLocalePicker(value: PickerState?) {
        localePicker = value
        pushViewState()
    }

    private fun setEndDayPicker(value: PickerState?) {
        endDayPicker = value
        pushViewState()
    }

    private fun setPayrollPicker(value: PickerState?) {
        payrollPicker = value
        pushViewState()
    }

    private fun setStartDayPicker(value: PickerState?) {
        startDayPicker = value
        pushViewState()
    }

    private fun setDueDayPicker(value: PickerState?) {
        dueDayPicker = value
        pushViewState()
    }

    private fun setTimeZonePicker(value: PickerState?) {
        timeZonePicker = value
        pushViewState()
    }

    /**
     * The early returns run in a fixed order. They require a logo summary that converts to a
     * snapshot, a loaded repository, results from teamUser and userList, loaded signature and tax
     * collections, and isSyncing() true. If any fails, nothing is published and the previous state
     * stays in resultHolder.
     */
    private fun pushViewState() {
        val localFile = fileSummary ?: return
        val logoState = localFile.toSnapshot() ?: return
        if (!repository.isLoaded) return
        if (!teamUser.hasResult()) return
        if (!userList.hasResult()) return
        if (!emailSignatures.isLoaded) return
        if (!defaultTax.isLoaded) return
        if (!teamResourcesFileStorage.isSyncing()) return
        // Each field is filled by the helper named beside it, whose name need not match. For
        // example, email comes from trimmedCompanyName(), which returns the repository's
        // trimmedEmail, and timeZoneIdentifier comes from companyPhone().
        resultHolder.setValue(BusinessViewState(
            focusOnEmail = this.isInvoice,
            name = templateLabel(),
            email = trimmedCompanyName(),
            isEmailValid = isFileSummaryValid(),
            timeZoneSearchQuery = timeZoneSearchQuery,
            timeZoneIdentifier = companyPhone(),
            localeSearchQuery = localeSearchQuery,
            localeIdentifier = estimateSubjectStore(),
            currencySearchQuery = currencySearchQuery,
            currencyIdentifier = currencyIdentifier(),
            phoneNumber = currencyText(),
            extraDetails = locale(),
            address = companyAddress(),
            city = invoiceNumberPrefix(),
            postalCode = startDay(),
            province = endDayText(),
            payPeriodType = payrollSchedule(),
            payPeriodFrequency = endDay(),
            payPeriodLastClosedAt = payrollScheduleId(),
            monthlyEndDay = dueDay(),
            twiceAMonthEndDay1 = startDayOfMonth(),
            twiceAMonthEndDay2 = endDayOfMonth(),
            emailSignatureBeingEdited = documentType,
            estimateEmailSignatureSubject = estimateEmailSignatureSubject,
            estimateEmailSignatureBody = estimateEmailSignatureBody,
            invoiceEmailSignatureSubject = invoiceEmailSignatureSubject,
            invoiceEmailSignatureBody = invoiceEmailSignatureBody,
            defaultTaxRate = defaultTaxRate,
            logoFileSummary = logoState,
            currentPayPeriod = payInfo(),
            isModified = isReadyToSave(),
            isEditable = isAdmin(),
            isSaveInProgress = this.loading,
            isDeleteInProgress = isDeleting(),
            selectPayrollScheduleState = payrollPicker,
            selectPayrollMonthlyEndDay = endDayPicker,
            selectPayrollTwiceAMonthEndDay1 = startDayPicker,
            selectPayrollTwiceAMonthEndDay2 = dueDayPicker,
            selectLocaleState = localePicker,
            selectCurrencyState = currencyPicker,
            selectTimeZoneState = timeZonePicker,
            isSelectingEmailSignature = confirmed,
            deleteState = deleteState
        ))
    }
    // endregion

    // region helper properties
    fun templateLabel(): String? {
        // Each helper in this region returns one field of the same TeamInfoModel instance through
        // its store alias, reflecting pending edits made through the setters below.
        return nameStore.name3
    }
    fun trimmedCompanyName(): String? {
        return currencyStore.trimmedEmail
    }
    fun isFileSummaryValid(): Boolean {
        // Checks the repository's trimmedEmail, the same value published as email, and is
        // published as isEmailValid.
        return EmailValidation.isValid(trimmedCompanyName())
    }
    fun companyPhone(): String? {
        return timeZoneStore.timeZoneIdentifier
    }
    fun estimateSubjectStore(): String? {
        return localeStore.localeIdentifier
    }
    fun currencyIdentifier(): String? {
        return currencyIdStore.currencyIdentifier
    }
    fun currencyText(): String? {
        return phoneStore.phoneNumber2
    }
    fun locale(): String? {
        return extraDetailsStore.extraDetails2
    }
    fun companyAddress(): String? {
        return addressStore.address2
    }
    fun invoiceNumberPrefix(): String? {
        return cityStore.city2
    }
    fun startDay(): String? {
        return postalCodeStore.postalCode2
    }
    fun endDayText(): String? {
        return provinceStore.province2
    }
    fun payrollSchedule(): PayPeriodType? {
        return payPeriodTypeStore.payPeriodTypeValue
    }
    fun endDay(): Int? {
        return payPeriodFrequencyStore.payPeriodFrequency
    }
    fun payrollScheduleId(): String? {
        return payPeriodLastClosedAtStore.payPeriodLastClosedAt
    }
    fun dueDay(): Int? {
        return monthlyEndDayStore.monthlyEndDay
    }
    fun startDayOfMonth(): Int? {
        return twiceAMonthEndDay1Store.twiceAMonthEndDay1
    }
    fun endDayOfMonth(): Int? {
        return twiceAMonthEndDay2Store.twiceAMonthEndDay2
    }
    /**
     * On the very first successful push this runs before resultHolder is assigned, so hasResult()
     * is false and canSave is false. Only later pushes can report true. After that, pending team
     * info changes are enough, or else changed team resources or changed saved properties.
     */
    private fun isReadyToSave(): Boolean {
        if (!hasResult()) return false
        if (repository.canSave) return true
        return teamResourcesFileStorage.hasChanges() || propertyDelegates.hasChanges()
    }
    private fun isAdmin(): Boolean {
        // Only the ADMIN role makes the screen editable; any other role, or none, yields false.
        return teamUser.role == Role2.ADMIN
    }
    private fun isDeleting(): Boolean {
        return deleteState == DeleteState.DELETING
    }
    // endregion

    // region public functions
    fun companyName(locale: String) {
        // Sets the locale identifier and closes the locale picker. Only the picker change
        // republishes.
        setLocale(locale)
        this.setLocalePicker(null)
    }

    fun setEndDay(endDay: String) {
        // toIntOrNull maps "15" to 15, while "abc" or "" become null, which is stored as the
        // monthly end day. The picker closes either way.
        this.setEndDayInt(endDay.toIntOrNull())
        this.setEndDayPicker(null)
    }

    fun setPayrollSchedule(payrollScheduleIdentifier: String) {
        // An unparseable identifier returns early, so nothing is stored and the picker stays open.
        // Otherwise the type is set before the frequency, then the picker closes.
        val id = PayrollScheduleId.parse(payrollScheduleIdentifier) ?: return
        this.setPayrollScheduleRaw(id.payPeriodType)
        this.setPayrollScheduleValue(id.frequency)
        this.setPayrollPicker(null)
    }

    fun removeLogo() {
        // Republishes right away so the logo state reflects the removal; the actual storage change
        // is left to TeamResourceManager.
        teamResourcesFileStorage.removeTeamResource(key = TeamImageKey.Logo)
        pushViewState()
    }

    fun setStartDay(endDay: String) {
        // The parsed value goes to twiceAMonthEndDay1. As in setEndDay, unparseable text stores
        // null.
        this.setStartDayOfMonth(endDay.toIntOrNull())
        this.setStartDayPicker(null)
    }

    suspend fun saveSettings(): Boolean {
        // Publishes isSaveInProgress true before building requests. The matching false is set only
        // after commit and cleanup return.
        this.setLoading(true)
        val repositoryResult = repository.buildTeamInfoRequest()

        val estimateItemData = EmailSignatureItemData(
            subject = estimateEmailSignatureSubject,
            body = estimateEmailSignatureBody
        )

        val invoiceItemData = EmailSignatureItemData(
            subject = invoiceEmailSignatureSubject,
            body = invoiceEmailSignatureBody
        )

        // Both signature items are always replaced with the current delegated values, the loaded
        // ones if never edited, while the rest of the loaded EmailSignaturesData is kept by copy.
        val emailSignatureRequest = emailSignatures
            .createSaveFlow(
                (emailSignatures.value as EmailSignaturesData)
                    .copy(
                        estimate = estimateItemData,
                        invoice = invoiceItemData
                    )
            )

        val defaultTaxRequest = defaultTax.createSaveFlow(buildDefaultTax())
        // The team info, signature and tax saves are merged and committed as one request; a single
        // Boolean reports the outcome.
        val payStubResponse = repositoryResult
            .merge(emailSignatureRequest)
            .merge(defaultTaxRequest)
            .commit()

        // Only a successful commit refreshes and cleans up team resources, and that call's result
        // becomes the method's result. A failed commit returns false without touching the
        // resources.
        val result = if (payStubResponse) {
            teamResourcesFileStorage.refreshAndCleanup()
        } else {
            payStubResponse
        }

        this.setLoading(false)
        return result
    }

    fun setDueDay(endDay: String) {
        // Stores the parsed day as twiceAMonthEndDay2, with null for unparseable text, then closes
        // that picker.
        this.setEndDayOfMonth(endDay.toIntOrNull())
        this.setDueDayPicker(null)
    }

    fun clearCurrencyPicker() {
        // The open and clear methods that follow each set one picker to SELECTING or null through
        // a private setter, which republishes.
        this.setCurrencyPicker(null)
    }

    fun setTimeZone(timeZone: String) {
        this.setTimeZoneValue(timeZone)
        this.setTimeZonePicker(null)
    }

    fun openCurrencyPicker() {
        this.setCurrencyPicker(PickerState.SELECTING)
    }

    fun clearLocalePicker() {
        this.setLocalePicker(null)
    }

    fun openLocalePicker() {
        this.setLocalePicker(PickerState.SELECTING)
    }

    fun clearEndDayPicker() {
        this.setEndDayPicker(null)
    }

    fun openEndDayPicker() {
        this.setEndDayPicker(PickerState.SELECTING)
    }

    fun clearDeleteState() {
        // Resets the delete flow from any state, including after a failure.
        setDeleteState(null)
    }

    fun clearPayrollPicker() {
        this.setPayrollPicker(null)
    }

    fun doubleConfirm() {
        setDeleteState(DeleteState.DOUBLE_CONFIRMING)
    }

    fun openPayrollPicker() {
        this.setPayrollPicker(PickerState.SELECTING)
    }

    fun clearStartDayPicker() {
        this.setStartDayPicker(null)
    }

    suspend fun performDelete() {
        // DELETING is published first, so isDeleteInProgress is true while reconcile suspends. The
        // final state records whether every step of reconcile succeeded.
        setDeleteState(DeleteState.DELETING)
        val result = reconcile()
        setDeleteState(if (result) DeleteState.DELETED else DeleteState.DELETE_FAILED)
    }

    fun confirmDelete() {
        setDeleteState(DeleteState.CONFIRMING)
    }

    fun openStartDayPicker() {
        this.setStartDayPicker(PickerState.SELECTING)
    }

    fun clearDueDayPicker() {
        this.setDueDayPicker(null)
    }

    fun openDueDayPicker() {
        this.setDueDayPicker(PickerState.SELECTING)
    }

    fun clearTimeZonePicker() {
        this.setTimeZonePicker(null)
    }

    fun setCompanyAddress(value: String?) {
        // The direct setters below write into the TeamInfoModel without calling pushViewState. The
        // published state follows only when an observer wired in init, or another setter,
        // republishes.
        addressStore.setAddress(value)
    }

    fun openTimeZonePicker() {
        this.setTimeZonePicker(PickerState.SELECTING)
    }

    fun setCity(value: String?) {
        cityStore.setCity(value)
    }

    fun setCurrencyIdentifier(value: String?) {
        this.currencyIdStore.setCurrencyIdentifier(value)
    }

    fun setExtraDetails(value: String?) {
        this.extraDetailsStore.setExtraDetails(value)
    }

    fun setEmail(value: String?) {
        this.currencyStore.setEmail(value)
    }

    fun setCurrency(currency: String) {
        // Writes the currency identifier and closes the currency picker in one step.
        this.setCurrencyIdentifier(currency)
        this.setCurrencyPicker(null)
    }

    fun setName(value: String?) {
        nameStore.setName(value)
    }

    fun setProvince(value: String?) {
        this.provinceStore.setProvince(value)
    }

    fun setPostalCode(value: String?) {
        this.postalCodeStore.setPostalCode(value)
    }

    fun setCompanyPhone(value: String?) {
        this.phoneStore.setPhoneNumber(value)
    }

    fun setPayrollScheduleValue(value: Int?) {
        payPeriodFrequencyStore.setPayPeriodFrequency(value)
    }

    fun setPayPeriodLastClosedAt(value: String?) {
        payPeriodLastClosedAtStore.setPayPeriodLastClosedAt(value)
    }

    fun setPayrollScheduleRaw(value: PayPeriodType?) {
        payPeriodTypeStore.setPayPeriodType(value)
    }

    fun setTimeZoneValue(value: String?) {
        this.timeZoneStore.setTimeZoneIdentifier(value)
    }

    fun setStartDayOfMonth(value: Int?) {
        twiceAMonthEndDay1Store.setTwiceAMonthEndDay1(value)
    }

    fun setEndDayOfMonth(value: Int?) {
        this.twiceAMonthEndDay2Store.setTwiceAMonthEndDay2(value)
    }

    fun setEndDayInt(value: Int?) {
        monthlyEndDayStore.setMonthlyEndDay(value)
    }

    fun setLocale(value: String?) {
        localeStore.setLocaleIdentifier(value)
    }

    /** The e-mail signature picker (the estimate's and the invoice's) opens or closes. */
    fun setSelectingEmailSignature(value: Boolean) {
        confirmed = value
        pushViewState()
    }

    /** The signature of this document type opens in the signature editor, closing the picker; null closes it. */
    fun editEmailSignature(type: DocumentType?) {
        documentType = type
        confirmed = false
        pushViewState()
    }

    /** The edited signature's subject; saveSettings stores it under the team's emailSignatures. */
    fun setEmailSignatureSubject(value: String?) {
        when (documentType) {
            // When no signature type is being edited, the value is dropped. Each branch writes the
            // saved-state delegate, which saveSettings later reads.
            DocumentType.ESTIMATE -> estimateEmailSignatureSubject = value
            DocumentType.INVOICE -> invoiceEmailSignatureSubject = value
            null -> {}
        }
    }

    /** The edited signature's body; saveSettings stores it under the team's emailSignatures. */
    fun setEmailSignatureBody(value: String?) {
        when (documentType) {
            DocumentType.ESTIMATE -> estimateEmailSignatureBody = value
            DocumentType.INVOICE -> invoiceEmailSignatureBody = value
            null -> {}
        }
    }

    fun saveFileDetails(devicePath: String, filename: String, fileSize: Long, mimeType: String?) {
        // The picked file is stored under the Logo key, then the state is republished; the logo
        // summary in that state changes when fileSummaryObserver delivers the new one.
        this.teamResourcesFileStorage.storeResource(
            devicePath = devicePath,
            filename = filename,
            fileSize = fileSize,
            mimeType = mimeType,
            key = TeamImageKey.Logo
        )
        pushViewState()
    }

    // endregion

    // region suspending function
    private suspend fun awaitDeleteConfirmation(): Boolean {
        // Stamps deletedAt with the current ISO time and commits the team info alone. The
        // BUSINESS_DELETED analytics event is sent only when that commit succeeds.
        this.repository.setDeletedAt(DateUtils.nowIso())
        val teamInfoResponse = this.repository.buildTeamInfoRequest()
        val result = teamInfoResponse.commit()

        if (result) {
            analytics.trackEvent(AnalyticsEvent.BUSINESS_DELETED)
        }

        return result
    }
    // endregion
}
