package app.user

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.crypto2.StringEncryptor
import com.allator.probuild.app.model.users.User
import com.allator.probuild.app.userstore.UserRepository
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder

/**
 * UserRepository in a small SQLite database: one row a user, under its unique key (team and user
 * key), the user as JSON; the row id keeps the order in which users were added. The encryptor the
 * user builds from its secrets is not stored.
 */
class UserDatabase(context: Context) : SQLiteOpenHelper(context, "users.db", null, 1), UserRepository {

    private val gson = GsonBuilder()
        .setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes) = f.declaredClass == StringEncryptor::class.java
            override fun shouldSkipClass(clazz: Class<*>) = false
        })
        .create()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, unique_key TEXT NOT NULL UNIQUE, data TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    @Synchronized
    override fun loadUsers(): MutableList<User> {
        val result = ArrayList<User>()
        readableDatabase.query("users", arrayOf("data"), null, null, null, null, "_id").use { cursor ->
            while (cursor.moveToNext()) {
                result += gson.fromJson(cursor.getString(0), User::class.java)
            }
        }
        return result
    }

    @Synchronized
    override fun saveUser(user: User) {
        val data = gson.toJson(user)
        val values = ContentValues().apply { put("data", data) }
        // An update keeps the row, and so the user's place in the order.
        if (writableDatabase.update("users", values, "unique_key = ?", arrayOf(user.uniqueKey)) == 0) {
            values.put("unique_key", user.uniqueKey)
            writableDatabase.insert("users", null, values)
        }
    }

    @Synchronized
    override fun deleteUser(user: User) {
        writableDatabase.delete("users", "unique_key = ?", arrayOf(user.uniqueKey))
    }

    @Synchronized
    override fun deleteAllUsers() {
        writableDatabase.delete("users", null, null)
    }
}
