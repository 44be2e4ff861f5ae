package app.presentation.mapper

import app.phonechange.UserResult
import app.user.viewdata.UserProfile

class UserSummaryMapper {

    private val summaryHelper = UserAccessMapper(editable = false)

    /**
     * A missing full name becomes an empty name. The avatar uses the non-full mapping.
     */
    fun toSummary(
        user: UserResult
    ): UserProfile = UserProfile(
        userId = user.userKey,
        name = user.details.fullName ?: "",
        avatar = summaryHelper.mapUser(user)
    )
}
