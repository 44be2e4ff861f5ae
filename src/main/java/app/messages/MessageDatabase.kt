/*
 * Every read and write goes through this helper's own database handles, and the three data methods
 * are synchronized on the instance, so inserts, reads and deletes from different threads run one
 * after another. addMessage writes a row and getMessages reads rows back for one user and chat
 * pair. Both deleteMessages and dismiss empty that pair.
 */
package app.messages

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.allator.probuild.app.data.notifications.MessageAddedNotifyData
import com.allator.probuild.app.util.JsonUtils

/**
 * MessageStore in a small SQLite database: one row a message, its payload as JSON; the row id
 * keeps the arrival order.
 */
class MessageDatabase(context: Context) : SQLiteOpenHelper(context, "messages.db", null, 1), MessageStore {

    override fun onCreate(db: SQLiteDatabase) {
        // user_key and chat_key are the columns every query filters on. AUTOINCREMENT never reuses
        // the id of a deleted row, so a message added later always sorts after earlier ones, even
        // after deletes.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_key TEXT NOT NULL, chat_key TEXT NOT NULL, data TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    @Synchronized
    override fun addMessage(userKey: String, chatKey: String, message: MessageAddedNotifyData) {
        val values = ContentValues().apply {
            put("user_key", userKey)
            put("chat_key", chatKey)
            put("data", JsonUtils.toJson(message))
        }
        writableDatabase.insert("messages", null, values)
    }

    @Synchronized
    override fun getMessages(userKey: String, chatKey: String): List<MessageAddedNotifyData> {
        val result = mutableListOf<MessageAddedNotifyData>()
        // Only the data column is read, with both keys bound as arguments, and rows are ordered by
        // ascending _id. A pair with no rows gives an empty list, and use closes the cursor even
        // if parsing throws.
        readableDatabase.query(
            "messages", arrayOf("data"), "user_key = ? AND chat_key = ?", arrayOf(userKey, chatKey),
            null, null, "_id",
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // Column 0 is data, the only column requested. Each row is parsed back from JSON
                // into a message.
                result += JsonUtils.fromJsonString(cursor.getString(0), MessageAddedNotifyData::class.java) as MessageAddedNotifyData
            }
        }
        return result
    }

    @Synchronized
    override fun deleteMessages(userKey: String, chatKey: String) {
        writableDatabase.delete("messages", "user_key = ? AND chat_key = ?", arrayOf(userKey, chatKey))
    }

    /**
     * Not synchronized itself, but the deleteMessages call it makes is.
     */
    override fun dismiss(userKey: String, chatKey: String) = deleteMessages(userKey, chatKey)
}
