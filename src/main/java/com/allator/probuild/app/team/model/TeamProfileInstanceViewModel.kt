/*
 * Exposes one team's profile and its payroll, locale, currency and time zone option lists to the
 * UI as read-only LiveData, and forwards user edits to a TeamProfileEditor built for the current
 * user's team. Data flows in from the editor through eight listener objects, each of which passes
 * what it receives to its own MutableLiveData with notifyMainThread, and the public properties
 * only upcast those backing fields. Edits flow out through methods that each ask the editor for
 * session() and call the matching setter, refresh, fetch, save or delete on it. The registrations
 * made during construction are undone in onCleared, so the editor's listener registrations end
 * with the ViewModel.
 */
package com.allator.probuild.app.team.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.allator.probuild.app.components.AppComponent
import com.allator.probuild.app.util.notifyMainThread
import app.di.DependencyProvider
import shared.core.common.modules.team.CurrencyListener
import shared.core.common.modules.team.LocaleListener
import shared.core.common.modules.team.PayrollMonthlyEndDayListener
import shared.core.common.modules.team.PayrollScheduleListener
import shared.core.common.modules.team.PayrollTwiceAMonthEndDay1Listener
import shared.core.common.modules.team.PayrollTwiceAMonthEndDay2Listener
import shared.core.common.modules.team.TeamProfileEditor
import shared.core.common.modules.team.TeamProfileListener
import shared.core.common.modules.team.TimeZoneListener
import shared.core.common.modules.team.view.data.CurrencyListViewData
import shared.core.common.modules.team.view.data.LocaleListViewData
import shared.core.common.modules.team.view.data.PayrollMonthlyEndDayListViewData
import shared.core.common.modules.team.view.data.PayrollScheduleListViewData
import shared.core.common.modules.team.view.data.TeamProfileViewData
import shared.core.common.modules.team.view.data.TimeZoneListViewData

/**
 * Both constructor parameters are used only while properties are initialized: users supplies the
 * team and user keys, and dependencyProvider goes straight to TeamProfileEditor.create, so neither
 * is kept as a field.
 */
class TeamProfileInstanceViewModel(
        users: AppComponent,
        dependencyProvider: DependencyProvider
) : ViewModel() {

    //region Public Properties

    val locale: LiveData<LocaleListViewData>
        get() = localeData

    val currency: LiveData<CurrencyListViewData>
        get() = currencyData

    val timeZone: LiveData<TimeZoneListViewData>
        get() = timeZoneData

    val payrollSchedule: LiveData<PayrollScheduleListViewData>
        get() = payrollScheduleData

    val payrollMonthlyEndDay: LiveData<PayrollMonthlyEndDayListViewData>
        get() = payrollMonthlyEndDayData

    /**
     * The two twice-a-month end days reuse the monthly end-day view data type, but each has its
     * own listener and backing field, so the three end-day properties update independently.
     */
    val payrollTwiceAMonthEndDay1: LiveData<PayrollMonthlyEndDayListViewData>
        get() = payrollTwiceAMonthEndDay1Data

    val payrollTwiceAMonthEndDay2: LiveData<PayrollMonthlyEndDayListViewData>
        get() = payrollTwiceAMonthEndDay2Data

    val teamProfile: LiveData<TeamProfileViewData>
        get() = teamProfileData

    //endregion

    //region Private Properties

    private val teamProfileEditor = TeamProfileEditor.create(
            dependencyProvider,
            users.user.teamKey,
            users.user.userKey
    )

    /**
     * Property initializers run in declaration order, so each listener must stay declared above
     * the disposer line that registers it.
     */
    private val teamProfileListener = object : TeamProfileListener {
        override fun onChanged(teamProfileViewData: TeamProfileViewData) {
            // Each onChanged in this region passes its argument unchanged into the one matching
            // backing field, with no filtering or merging, so observers see every update the
            // editor reports.
            teamProfileData.notifyMainThread(teamProfileViewData)
        }
    }

    private val payrollScheduleListener = object : PayrollScheduleListener {
        override fun onChanged(payrollScheduleListViewData: PayrollScheduleListViewData) {
            payrollScheduleData.notifyMainThread(payrollScheduleListViewData)
        }
    }

    private val payrollMonthlyEndDayListener = object : PayrollMonthlyEndDayListener {
        override fun onChanged(payrollMonthlyEndDayListViewData: PayrollMonthlyEndDayListViewData) {
            payrollMonthlyEndDayData.notifyMainThread(payrollMonthlyEndDayListViewData)
        }
    }

    private val payrollTwiceAMonthEndDay1Listener = object : PayrollTwiceAMonthEndDay1Listener {
        override fun onChanged(payrollTwiceAMonthEndDay1ListViewData: PayrollMonthlyEndDayListViewData) {
            payrollTwiceAMonthEndDay1Data.notifyMainThread(payrollTwiceAMonthEndDay1ListViewData)
        }
    }

    private val payrollTwiceAMonthEndDay2Listener = object : PayrollTwiceAMonthEndDay2Listener {
        override fun onChanged(payrollTwiceAMonthEndDay2ListViewData: PayrollMonthlyEndDayListViewData) {
            payrollTwiceAMonthEndDay2Data.notifyMainThread(payrollTwiceAMonthEndDay2ListViewData)
        }
    }

    private val localeListener = object : LocaleListener {
        override fun onChanged(localeListViewData: LocaleListViewData) {
            localeData.notifyMainThread(localeListViewData)
        }
    }

    private val currencyListener = object : CurrencyListener {
        override fun onChanged(currencyListViewData: CurrencyListViewData) {
            currencyData.notifyMainThread(currencyListViewData)
        }
    }

    private val timeZoneListener = object : TimeZoneListener {
        override fun onChanged(timeZoneListViewData: TimeZoneListViewData) {
            timeZoneData.notifyMainThread(timeZoneListViewData)
        }
    }

    /**
     * Each add call registers its listener while the ViewModel is constructed and returns a
     * callable that is kept so onCleared can invoke it; when adding or removing a list, keep the
     * eight registrations here paired with the eight invocations in onCleared.
     */
    private val teamProfileDisposer = teamProfileEditor.addTeamProfileListener(teamProfileListener)

    private val payrollScheduleDisposer = teamProfileEditor.addPayrollScheduleListener(payrollScheduleListener)

    private val payrollMonthlyEndDayDisposer = teamProfileEditor.addPayrollMonthlyEndDayListener(payrollMonthlyEndDayListener)

    private val payrollTwiceAMonthEndDay1Disposer = teamProfileEditor.addPayrollTwiceAMonthEndDay1Listener(payrollTwiceAMonthEndDay1Listener)

    private val payrollTwiceAMonthEndDay2Disposer = teamProfileEditor.addPayrollTwiceAMonthEndDay2Listener(payrollTwiceAMonthEndDay2Listener)

    private val localeDisposer = teamProfileEditor.addLocaleListener(localeListener)

    private val currencyDisposer = teamProfileEditor.addCurrencyListener(currencyListener)

    private val timeZoneDisposer = teamProfileEditor.addTimeZoneListener(timeZoneListener)

    /**
     * These backing fields are written only by the listeners above, so the UI can observe the
     * values but not set them.
     */
    private val teamProfileData: MutableLiveData<TeamProfileViewData> = MutableLiveData()

    private val payrollScheduleData: MutableLiveData<PayrollScheduleListViewData> = MutableLiveData()

    private val payrollMonthlyEndDayData: MutableLiveData<PayrollMonthlyEndDayListViewData> = MutableLiveData()

    private val payrollTwiceAMonthEndDay1Data: MutableLiveData<PayrollMonthlyEndDayListViewData> = MutableLiveData()

    private val payrollTwiceAMonthEndDay2Data: MutableLiveData<PayrollMonthlyEndDayListViewData> = MutableLiveData()

    private val localeData: MutableLiveData<LocaleListViewData> = MutableLiveData()

    private val currencyData: MutableLiveData<CurrencyListViewData> = MutableLiveData()

    private val timeZoneData: MutableLiveData<TimeZoneListViewData> = MutableLiveData()

    //endregion

    //region Public Methods

    fun save() {
        // Like every method in this region, save asks the editor for session() at call time
        // instead of holding a session field, and passes its arguments through without checking or
        // converting them.
        teamProfileEditor.session().save()
    }

    /**
     * Deleting the team leaves the LiveData values and listener registrations in place; they are
     * released only in onCleared.
     */
    fun deleteTeam() {
        teamProfileEditor.session().deleteTeam()
    }

    fun setLocalPath(localPath: String) {
        teamProfileEditor.session().setLocalPath(localPath)
    }

    fun setAddress(address: String) {
        teamProfileEditor.session().setAddress(address)
    }

    fun setCity(city: String) {
        teamProfileEditor.session().setCity(city)
    }

    fun setCurrencyIdentifier(currencyIdentifier: String) {
        teamProfileEditor.session().setCurrencyIdentifier(currencyIdentifier)
    }

    fun setEmail(email: String) {
        teamProfileEditor.session().setEmail(email)
    }

    fun setLocaleIdentifier(localeIdentifier: String) {
        teamProfileEditor.session().setLocaleIdentifier(localeIdentifier)
    }

    fun setName(name: String) {
        teamProfileEditor.session().setName(name)
    }

    fun setCloseDate(closeDate: String) {
        teamProfileEditor.session().setCloseDate(closeDate)
    }

    /**
     * End days are passed as raw Int values with no range check here, and each of the two
     * twice-a-month days is set by its own call.
     */
    fun setPayrollTwiceAMonthEndDay1(endDay: Int) {
        teamProfileEditor.session().setPayrollTwiceAMonthEndDay1(endDay)
    }

    fun setPayrollTwiceAMonthEndDay2(endDay: Int) {
        teamProfileEditor.session().setPayrollTwiceAMonthEndDay2(endDay)
    }

    fun setPayrollMonthlyEndDay(endDay: Int) {
        teamProfileEditor.session().setPayrollMonthlyEndDay(endDay)
    }

    /**
     * Invokes all eight disposers so the editor stops calling listeners that write into this
     * ViewModel's LiveData; after this the public properties receive no further updates.
     */
    override fun onCleared() {
        teamProfileDisposer.invoke()
        payrollScheduleDisposer.invoke()
        payrollMonthlyEndDayDisposer.invoke()
        payrollTwiceAMonthEndDay1Disposer.invoke()
        payrollTwiceAMonthEndDay2Disposer.invoke()
        localeDisposer.invoke()
        currencyDisposer.invoke()
        timeZoneDisposer.invoke()
    }

    /**
     * The schedule is sent as a String, while the schedule options reach the UI as
     * PayrollScheduleListViewData through payrollSchedule.
     */
    fun setPayrollSchedule(schedule: String) {
        teamProfileEditor.session().setPayrollSchedule(schedule)
    }

    fun setPhoneNumber(phoneNumber: String) {
        teamProfileEditor.session().setPhoneNumber(phoneNumber)
    }

    fun setPostalCode(postalCode: String) {
        teamProfileEditor.session().setPostalCode(postalCode)
    }

    fun setProvince(province: String) {
        teamProfileEditor.session().setProvince(province)
    }

    fun setTimeZoneIdentifier(timeZoneIdentifier: String) {
        teamProfileEditor.session().setTimeZoneIdentifier(timeZoneIdentifier)
    }

    /**
     * refresh and fetchPayrollSettings return nothing, so any data they produce can reach the UI
     * only through the listeners registered above, which feed the public LiveData properties.
     */
    fun refresh() {
        teamProfileEditor.session().refresh()
    }

    fun fetchPayrollSettings() {
        teamProfileEditor.session().fetchPayrollSettings()
    }

    //endregion
}
