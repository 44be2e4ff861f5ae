package model

import app.data.FirebaseData
import app.data.FirebaseDataImpl
import com.allator.probuild.app.util.JsonUtils
import com.google.firebase.database.DataSnapshot

/**
 * The value of a database snapshot as FirebaseData: a string, boolean or number goes in its own
 * field (numbers as Double), a map or list as JSON, and a missing value leaves every field null.
 */
fun DataSnapshot.toSnapshotImpl(): FirebaseData =
    when (val value = this.value) {
        null -> FirebaseDataImpl()
        is String -> FirebaseDataImpl(valueString = value)
        is Boolean -> FirebaseDataImpl(valueBoolean = value)
        is Number -> FirebaseDataImpl(valueNumber = value.toDouble())
        else -> FirebaseDataImpl(valueJson = JsonUtils.toJson(value))
    }
