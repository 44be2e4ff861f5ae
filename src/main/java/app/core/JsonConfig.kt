/*
 * Shares one Json instance through a companion object, so encode, decode and encodeToElement all
 * use the same settings: unknown keys are ignored, lenient input is accepted, and output is
 * pretty-printed.
 */
package app.core

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

class JsonConfig {
    companion object {
        val json: Json = Json {
            // Lets decoding skip fields the target class lacks instead of throwing.
            ignoreUnknownKeys = true
            isLenient = true
            prettyPrint = true
        }

        fun <T> encode(serializer: SerializationStrategy<T>, value: T): String =
            json.encodeToString(serializer, value)
        fun <T> decode(deserializer: DeserializationStrategy<T>, value: String): T =
            json.decodeFromString(deserializer, value)
        fun <T> encodeToElement(serializer: SerializationStrategy<T>, value: T): JsonElement =
            json.encodeToJsonElement(serializer, value)
    }
}
