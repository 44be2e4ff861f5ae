package app.presentation.mapper

import app.phonechange.UserResult
import app.user.viewdata.UserProfile

class UserSummaryMapper {

    private val summaryHelper = UserAccessMapper(showFull = false)

    /**
     * A missing title becomes an empty name. The portrait uses the non-full mapping.
     */
    fun toSummary(
        user: UserResult
    ): UserProfile = UserProfile(
        userId = user.userKey,
        name = user.details.title ?: "",
        portrait = summaryHelper.mapUser(user)
    )
}
