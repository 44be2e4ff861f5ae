/*
 * Team creation time and selected plan that TeamInfoModel emits as its result.
 */
package app.welvanex

import teams.info.SelectedPlan

data class TeamInfoResult(
    val createdAt: String?,
    val selectedPlan: SelectedPlan?,
) {
}
