package app.data

import app.core.JsonConfig
import kotlinx.serialization.builtins.serializer

/**
 * Returns true, when one of the fields
 * *valueJson, valueString, valueNumber, valueBoolean*
 * are not null.
 */
fun FirebaseData.hasValue(): Boolean {
  val value: Any? = valueJson
    ?: valueString
    ?: valueNumber
    ?: valueBoolean
  return value != null
}

/**
 * Returns the value as JSON or a string representation
 * of the stored value.
 */
fun FirebaseData.valueAsString(): String {
  // Same order as hasValue; only valueString is quoted and escaped, e.g. abc becomes "abc".
  return valueJson
    ?: valueString?.let { JsonConfig.json.encodeToString(String.serializer(), it) }
    ?: valueNumber?.let { numberAsJson(it) }
    ?: valueBoolean?.toString()
    ?: "null"
}

/**
 * A whole number is written without ".0", so integer serializers can read it back.
 */
fun numberAsJson(number: Double): String {
  return if (number == Math.rint(number) && Math.abs(number) < 9.007199254740992E15) number.toLong().toString() else number.toString()
}
