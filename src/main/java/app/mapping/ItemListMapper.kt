/*
 * Builds the list of users and their tracked time for the timesheet overview screen. Users appear
 * only when the viewer may manage timesheets; they are sorted by name, split into kept active
 * users followed by deleted users with time, and each becomes a row whose avatar comes from the
 * access mapper with the clocked-in flag overlaid. The export-all button text is likewise present
 * only for managers, and a missing overall total shows as an empty string.
 */
package app.mapping

import duration.Duration
import app.format2.DurationFormatter
import app.instance.view.CachedViewProvider
import localize.LocalizedState
import app.observable.ObservableValue
import app.presentation.mapper.UserAccessMapper
import app.roles.Role as Role2
import app.timesheet.state.TimesheetUserListResult
import app.timesheet.state.TimesheetUserResult
import timesheet.viewdata.TimesheetUserListItemViewData
import timesheet.viewdata.TimesheetUserListViewData

class ItemListMapper(
        localizedContextResult: ObservableValue<*>,
) : CachedViewProvider<LocalizedState, TimesheetUserListResult, TimesheetUserListViewData>(
        localizedContextResult,
) {
    private val resolver = UserAccessMapper(
            true
    )

    protected override fun createView(context: LocalizedState, result: TimesheetUserListResult): TimesheetUserListViewData {
        // When the viewer cannot manage timesheets, takeIf yields null and orEmpty turns it into
        // an empty list, so no rows appear.
        val items = result.takeIf {
            result.userCanManageTimesheets
        }?.users.orEmpty(
        ).sortedWith(
                NameComparator(
                )
        )
        val lookup = result.userKeys
        // Active users: admins, users listed in the keys, or anyone with tracked time
        val filtered = items.filter {
            // A non-deleted user with zero time who is neither admin nor listed in userKeys is
            // dropped entirely.
            !it.user.state.isDeleted && (it.user.details.role == Role2.ADMIN || lookup.contains(
                    it.user.userKey
            ) || it.totalTime != Duration(0L))
        }
        // Deleted users appear only when they have tracked time
        val deletedFiltered = items.filter {
            it.user.state.isDeleted && it.totalTime != Duration(0L)
        }
        // Concatenation keeps name order inside each part but places all deleted users after all
        // active ones.
        val all = filtered + deletedFiltered
        val itemViewData = all.map { item ->
            toItem(
                    item = item,
            )
        }
        return TimesheetUserListViewData(
                title = context.locale.timesheetTitle(),
                isLoaded = result.isLoaded,
                totalTimeLabel = context.locale.totalTimeLabel(),
                totalTime = result.timesheetTotal?.let(DurationFormatter::formatDuration).orEmpty(),
                items = itemViewData,
                exportAllButtonText = result.takeIf { it.userCanManageTimesheets }?.let {
                    // For non-managers the button text stays null, which leaves out the export
                    // action.
                    context.locale.exportAllButtonText()
                },
                isPreparingExport = result.isPreparingExport,
        )
    }

    private fun toItem(
            item: TimesheetUserResult,
    ): TimesheetUserListItemViewData {
        val userKey = item.userKey
        val user = item.user
        // The avatar from the mapper is copied with isClockedIn replaced by the timesheet result's
        // value.
        val avatarViewData = resolver.mapUser(
                user,
        ).copy(
                isClockedIn = item.isClockedIn,
        )
        return TimesheetUserListItemViewData(
                userKey = userKey,
                avatar = avatarViewData,
                name = user.details.fullName.orEmpty(
                ),
                totalTime = DurationFormatter.formatDuration(
                        item.totalTime
                ),
                isDeleted = user.state.isDeleted,
                isMe = item.isMe,
        )
    }

    class NameComparator : Comparator<TimesheetUserResult> {
        override fun compare(o1: TimesheetUserResult, o2: TimesheetUserResult): Int {
            // compareValues puts users without a name before named ones; named users follow
            // case-sensitive String ordering.
            return compareValues(o1.user.details.fullName, o2.user.details.fullName)
        }
    }
}
