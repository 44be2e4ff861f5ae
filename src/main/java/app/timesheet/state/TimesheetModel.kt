/*
 * Watches one timesheet document and republishes it as a TimesheetResult with a computed total
 * time. The document path is built from the user's team key, the given user key and the timesheet
 * key. Each attach stores the document and then rebuilds the result. Observers registered through
 * observe are notified whenever result is set, and hasResult becomes true after the first attach.
 */
package app.timesheet.state

import app.common.DateUtils
import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.data.Subscriber
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.user.AppUser
import timesheet.TimesheetData

class TimesheetModel(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    private val appUser: AppUser,
    private val userKey: String,
    private val timesheetKey: String
) : Observable, ResultSource {

    private val listener = object : Subscriber {
        override fun onAttach(doc: CollectionDoc) {
            setDocument(doc)
            onDocumentLoaded()
        }
    }

    override val result = ObservableValue<TimesheetResult>(null)
    private var document: CollectionDoc? = null

    init {
        collectionStore.observeDocument(
            lifecycle,
            DbPath.Timesheet(
                teamKey = appUser.teamKey,
                userKey = userKey,
                timesheetKey = timesheetKey
            ),
            listener
        )
    }

    private fun setDocument(doc: CollectionDoc) {
        document = doc
    }

    private fun onDocumentLoaded() {
        buildResult()
    }

    private fun buildResult(): Unit {
        if (document == null) return
        // When the data is null, every field but the key is null, yet a result is still published.
        val timesheetData = document?.data as TimesheetData?
        val clockedInAt = timesheetData?.clockedInAt
        val clockedOutAt = timesheetData?.clockedOutAt
        // Without a clock-in time there is no duration. If both times are present, the span
        // between them is used. If that span is null, the span to the current time is used,
        // computed only when the document is rebuilt. For example, in at 09:00 and out at 17:00
        // gives eight hours; in at 09:00 with no out, rebuilt at 11:30, gives two and a half
        // hours.
        val duration = run {
            if (clockedInAt == null) return@run null
            val closed = if (clockedOutAt != null) DateUtils.durationBetween(
                clockedInAt,
                clockedOutAt
            ) else null
            // No usable clock-out time: measure up to now
            closed ?: DateUtils.durationBetween(
                clockedInAt,
                DateUtils.nowIso()
            )
        }
        result.setValue(
            TimesheetResult(
                timesheetKey = timesheetKey,
                clockedInAt = clockedInAt,
                clockedOutAt = clockedOutAt,
                projectKey = timesheetData?.projectKey,
                totalTime = duration
            )
        )
    }


    private fun notifyObserver(observer: Observer, timesheet: TimesheetResult) {
        observer.onChanged()
    }

    override fun observe(observer: Observer): () -> Unit =
        result.observe { timesheet -> notifyObserver(observer, timesheet) }

    override fun hasResult(): Boolean
        = result.value != null
}
