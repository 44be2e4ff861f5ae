/*
 * Combines team info, the user list and paywall limits into one observable PaywallUserListResult
 * for reducing users to the basic-plan limit. Each of the three sources triggers updateResult,
 * which publishes only once all three have values. Callers then finish the step through the
 * completion methods, which log analytics and then update the plan or the user list.
 */
package app.phonechange

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import teams.info.SelectedPlan
import app.welvanex.TeamInfoModel
import paywall.PaywallViewModel

class PaywallUserDeletion(
    private val teamInfo: TeamInfoModel,
    private val userList: UserListViewModel,
    private val paywall: PaywallViewModel,
    private val analytics: AnalyticsTracker,
) : Observable, ResultSource {

    override val result = ObservableValue<PaywallUserListResult>(null)

    init {
        teamInfo.result.observe { updateResult() }
        userList.result.observe { updateResult() }
        paywall.result.observe { updateResult() }
    }

    override fun observe(observer: Observer) =
        result.observe { observer.onChanged() }

    override fun hasResult() =
        result.value != null

    suspend fun completeTeamDeletion() {
        analytics.trackEvent(AnalyticsEvent.PAYWALL_ALL_USER_DELETION_COMPLETED)
        // The plan is changed before saving so that the save stores BASIC.
        teamInfo.changeSelectedPlan(SelectedPlan.BASIC)
        teamInfo.saveSuspend()
    }

    suspend fun completeUserDeletion() {
        analytics.trackEvent(AnalyticsEvent.PAYWALL_USER_DELETED)
        userList.resetIfReady()
    }

    fun resetUserList() {
        userList.reset()
    }

    fun selectUser(userKey: String) {
        userList.selectUser(userKey)
    }

    /////////////////////////////////////////////////////////////////////////
    // Private API.
    /////////////////////////////////////////////////////////////////////////

    private fun updateResult() {
        teamInfo.result.value ?: return
        val users = userList.result.value ?: return
        val paywall = paywall.result.value ?: return
        // numberOfUsersToDelete is the user count minus the allowed basic-plan count. With 7 users
        // and 5 allowed it is 2; it is not clamped, so 3 users give -2.
        result.setValue(PaywallUserListResult(
            numberOfUsersToDelete = users.users.size - paywall.allowedBasicPlanUserCount,
            maximumNumberOfUsers = paywall.allowedBasicPlanUserCount,
            userList = users,
        ))
    }
}
