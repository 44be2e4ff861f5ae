/*
 * Reads every stored pending workflow back into a map keyed by its path. Path is the table's
 * primary key, so the store holds at most one workflow per path.
 */
package app.workflows

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.allator.probuild.app.data.documents.PendingWorkflow
import com.allator.probuild.app.util.JsonUtils

/**
 * WorkflowStore in a small SQLite database: one row a pending workflow, under its path, the
 * workflow as JSON.
 */
class WorkflowDatabase(context: Context) : SQLiteOpenHelper(context, "workflows.db", null, 1), WorkflowStore {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE workflows (path TEXT PRIMARY KEY, data TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    @Synchronized
    override fun loadWorkflows(): Map<String, PendingWorkflow> {
        val result = LinkedHashMap<String, PendingWorkflow>()
        // The query sets no order, so the map keeps the order in which SQLite returns rows.
        readableDatabase.query("workflows", arrayOf("path", "data"), null, null, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                // Each row's JSON is parsed back to a PendingWorkflow; unique paths mean no entry
                // is overwritten.
                result[cursor.getString(0)] =
                    JsonUtils.fromJsonString(cursor.getString(1), PendingWorkflow::class.java) as PendingWorkflow
            }
        }
        return result
    }
}
