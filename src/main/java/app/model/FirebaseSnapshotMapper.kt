/*
 * Turns a snapshot's raw value into FirebaseData by setting the field that matches its runtime
 * type. Maps become JSON strings, and null or any other type leaves every field null.
 */
package app.model

import app.data.FirebaseData
import com.google.firebase.database.DataSnapshot
import com.allator.probuild.app.util.JsonUtils

fun DataSnapshot.fromSnapshot(): FirebaseData {
    return when (val value = this.value) {
        is String -> AndroidFirebaseData(valueString = value)
        is Boolean -> AndroidFirebaseData(valueBoolean = value)
        is Number -> AndroidFirebaseData(valueNumber = value.toDouble())
        is Map<*, *> -> AndroidFirebaseData(valueJson = JsonUtils.toJson(value))
        else -> AndroidFirebaseData()
    }
}
