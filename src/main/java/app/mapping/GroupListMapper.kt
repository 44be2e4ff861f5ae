/*
 * Turns one user's timesheet result into view data for a day-grouped list, using the locale
 * supplied through the cached view provider's context and the team's time zone. createView fills
 * the summary fields, then groupItems buckets timesheets by the start of their clock-in day in
 * that zone, orders the days newest first and asks buildGroup for each day's rows. Each day
 * contributes a header row carrying its summed time, followed by that day's entries ordered by
 * latest clock-in first. An empty-state model is produced only when the user has no timesheets at
 * all.
 */
package app.mapping

import app.common.DateUtils
import duration.Duration
import app.format2.DurationFormatter
import app.instance.view.CachedViewProvider
import localize.LocalizedState
import app.contract.LocalizedStrings
import app.model3.EmptyViewData
import app.observable.ObservableValue
import app.timesheet.state.TimesheetListItemResult
import app.timesheet.state.TimesheetResult
import app.timesheet.state.TimesheetUserResult
import timesheet.viewdata.TimesheetListItemHeaderViewData
import timesheet.viewdata.TimesheetListItemTimesheetViewData
import timesheet.viewdata.TimesheetListItemViewData
import timesheet.viewdata.TimesheetUserViewData

class GroupListMapper(
        localizedContextResult: ObservableValue<*>,
): CachedViewProvider<LocalizedState, TimesheetUserResult, TimesheetUserViewData>(
        localizedContextResult,
) {
    protected override fun createView(context: LocalizedState, result: TimesheetUserResult): TimesheetUserViewData {
        // isEmpty and the empty state look at every timesheet, including those without a clock-in
        // that groupItems leaves out of items.
        return TimesheetUserViewData(
                isLoaded = true,
                isEmpty = this.hasNoItems(
                        userResult = result,
                ),
                userName = result.user.details.fullName.orEmpty(
                ),
                totalTimeLabel = context.locale.userTotalTimeLabel(
                ),
                totalTime = DurationFormatter.formatDuration(
                        result.totalTime
                ),
                items = this.groupItems(
                        userResult = result,
                        localeTag = context.localeTag,
                ),
                empty = this.buildConstraint(
                        userResult = result,
                        strings = context.locale,
                ),
        )
    }

    private fun groupItems(userResult: TimesheetUserResult, localeTag: String): List<TimesheetListItemViewData> {
        val zone = userResult.teamTimeZone
        // Grouping keeps input order inside each bucket, and every timesheet without a clock-in
        // shares the null key.
        val groups = userResult.timesheets.groupBy(
        ) {
            this.keyFor(
                    timesheet = it.timesheet,
                    timeZone = zone,
            )
        }
        // Days in descending order; timesheets without a clock-in are left out
        return groups.keys.sortedWith(
                ReverseKeyComparator()
        ).filterNotNull(
        ).asSequence(
        ).flatMap {
            // Each day expands to its header row plus its entries, flattened into one list in day
            // order.
            this.buildGroup(
                    key = it,
                    localeTag = localeTag,
                    timeZone = zone,
                    items = groups[it].orEmpty(),
            ).asSequence()
        }.toList(
        )
    }

    private fun buildGroup(key: String, localeTag: String, timeZone: String, items: List<TimesheetListItemResult>): List<TimesheetListItemViewData> {
        // Within a day every clock-in is set, so this simply orders entries by clock-in, latest
        // first.
        val sorted = items.sortedWith(
                ItemIndexComparator()
        )
        val children = sorted.map {
            TimesheetListItemViewData(
                    isLoaded = true,
                    viewKey = it.timesheet.timesheetKey,
                    timesheet = TimesheetListItemTimesheetViewData(
                            timesheetKey = it.timesheet.timesheetKey,
                            clockInTime = this.labelFor(
                                    timesheet = it.timesheet,
                                    localeTag = localeTag,
                                    timeZone = timeZone,
                            ),
                            clockOutTime = this.labelFallback(
                                    timesheet = it.timesheet,
                                    localeTag = localeTag,
                                    timeZone = timeZone,
                            ),
                            totalTime = it.timesheet.totalTime?.let(DurationFormatter::formatDuration).orEmpty(),
                            isClockedIn = it.timesheet.clockedOutAt == null,
                            projectName = it.projectName ?: LocalizedStrings.fromLocale(localeTag).defaultNoteLabel(),
                    ),
            )
        }
        // A missing total counts as zero, so entries of 1h, none and 30m give the header a total
        // of 1h30m.
        val total = items.map {
            it.timesheet.totalTime ?: Duration(0L)
        }.fold(
                Duration(0L)
        ) { acc, duration: Duration ->
            acc + duration
        }
        // The header row uses the day key as its view key, while entry rows use their timesheet
        // keys.
        return listOf(
                TimesheetListItemViewData(
                        isLoaded = true,
                        viewKey = key,
                        header = TimesheetListItemHeaderViewData(
                                date = DateUtils.formatDateFull(key, localeTag, timeZone),
                                totalTime = DurationFormatter.formatDuration(total),
                        ),
                ),
        ) + children
    }

    private fun hasNoItems(userResult: TimesheetUserResult): Boolean {
        return userResult.timesheets.isEmpty()
    }

    /**
     * Returns the start-of-day ISO string in the given zone as the grouping key, or null when
     * there is no clock-in.
     */
    private fun keyFor(timesheet: TimesheetResult, timeZone: String): String? {
        val clockedInAt = timesheet.clockedInAt
        if (clockedInAt == null) {
            return null
        }
        return DateUtils.startOfDayIso(clockedInAt, timeZone)
    }

    /**
     * Gives the formatted clock-in time, falling back to the unassigned label when no clock-in
     * exists.
     */
    private fun labelFor(timesheet: TimesheetResult, localeTag: String, timeZone: String): String {
        val clockedInAt = timesheet.clockedInAt
        if (clockedInAt == null) {
            return LocalizedStrings.fromLocale(localeTag).unassignedLabel()
        }
        return DateUtils.formatTime(clockedInAt, localeTag, timeZone)
    }

    /**
     * Chooses the clock-out text: a clock-in with no clock-out shows the clocked-in label, no
     * clock-out and no clock-in shows the unassigned label, otherwise the formatted clock-out
     * time.
     */
    private fun labelFallback(timesheet: TimesheetResult, localeTag: String, timeZone: String): String {
        val clockedInAt = timesheet.clockedInAt
        val clockedOutAt = timesheet.clockedOutAt
        if (clockedInAt != null && clockedOutAt == null) {
            return LocalizedStrings.fromLocale(localeTag).clockedInLabel()
        }
        if (clockedOutAt == null) {
            return LocalizedStrings.fromLocale(localeTag).unassignedLabel()
        }
        return DateUtils.formatTime(clockedOutAt, localeTag, timeZone)
    }

    /**
     * Sorts keys descending by string comparison; compareValues ranks null below any value, so
     * reversing it puts the null key last.
     */
    class ReverseKeyComparator : Comparator<String?> {
        override fun compare(o1: String?, o2: String?): Int {
            return compareValues(o2, o1)
        }
    }

    /**
     * Orders entries by clock-in descending; an entry with no clock-in would rank after all
     * others.
     */
    class ItemIndexComparator : Comparator<TimesheetListItemResult> {
        override fun compare(o1: TimesheetListItemResult, o2: TimesheetListItemResult): Int {
            return compareValues(o2.timesheet.clockedInAt, o1.timesheet.clockedInAt)
        }
    }

    /**
     * Returns null whenever timesheets exist, so no empty state shows; otherwise a non-searching
     * empty view with title and subtitle and no action button.
     */
    private fun buildConstraint(userResult: TimesheetUserResult, strings: LocalizedStrings): EmptyViewData? {
        if (!this.hasNoItems(
                        userResult = userResult,
                )
        ) {
            return null
        }
        return EmptyViewData(
                isSearching = false,
                title = strings.noTimesheetsTitle(),
                subtitle = strings.noTimesheetsSubtitle(),
                actionButtonText = null,
        )
    }
}
