/*
 * Turns raw database snapshots into ListItemSnapshot entries, decoding each value with the
 * serializer given at construction. The output keeps the input's order and length: each snapshot
 * yields one entry under its own key. A value that is absent or fails to decode becomes null and
 * does not abort the list.
 */
package app.data

import app.core.JsonConfig
import app.core.Logger2
import app.list2.ListItemSnapshot
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

class SnapshotMapper(
  private val serializer: KSerializer<Any?>,
) {
  /**
   * Checks the value fields in a fixed order (JSON, boolean, number, string) and decodes only the
   * first non-null one. If all four are null, the entry's value is null.
   */
  private fun decodeValue(entry: Snapshot, serializer: KSerializer<Any?>): Any? {
    val valueJson = entry.data.valueJson
    if (valueJson != null) {
      return decodeJson(valueJson, serializer)
    }
    val valueBoolean = entry.data.valueBoolean
    if (valueBoolean != null) {
      // A boolean true reaches the decoder as the JSON text "true".
      return decodeJson(valueBoolean.toString(), serializer)
    }
    val valueNumber = entry.data.valueNumber
    if (valueNumber != null) {
      // A whole number is passed without ".0", so an integer 5 reaches the decoder as "5".
      return decodeJson(numberAsJson(valueNumber), serializer)
    }
    val valueString = entry.data.valueString
    if (valueString != null) {
      // Plain strings are turned into a JSON string literal before decoding.
      return decodeJson(JsonConfig.encode(String.serializer(), valueString), serializer)
    }
    return null
  }

  private fun decodeJson(valueJson: String, serializer: KSerializer<Any?>): Any? {
    return try {
      JsonConfig.decode(serializer, valueJson)
    } catch (exception: Exception) {
      Logger2.error("Failed to deserialize json.", exception)
      null
    }
  }

  fun toEntries(dataList: Array<Snapshot>): List<ListItemSnapshot> {
    return dataList.map { entry ->
      ListItemSnapshot(
        entry.key,
        decodeValue(entry, serializer),
      )
    }
  }
}
