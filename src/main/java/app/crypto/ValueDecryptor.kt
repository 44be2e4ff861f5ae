package app.crypto

import app.answers.EltaTecData
import app.answers.ElementAnswerData
import app.core.JsonConfig
import app.core.Logger2
import app.values.AnswerValue
import kotlinx.serialization.builtins.serializer

/**
 * Transforms to be applied to document values.
 * This can include decryption.
 *
 * Note: API contract ensures the 'completion' block will be invoked
 * at some point in the future (even in the event of an error).
 */
class ValueDecryptor(private val aesCrypto: AesCrypto) : Dispatcher {

    /**
     * Encryption is a no-op here; the document, or null, is handed back unchanged.
     */
    override fun encrypt(value: Any?, completion: (Any?) -> Unit) {
        completion(value)
    }

    /**
     * Applies decryption to all elements of the document.
     * The completion block is called once every element has been handled.
     *
     * @param value the document
     * @param completion the completion block
     */
    override fun decrypt(value: Any?, completion: (Any?) -> Unit) =
        decryptDocument(value as EltaTecData?, completion)

    private fun decryptDocument(value: EltaTecData?, completion: (EltaTecData?) -> Unit) {
        // With nothing to process, onElementDone would never run, so completion must be called
        // here or it would never fire.
        if (value == null || value.elements.isEmpty()) {
            completion(value)
            return
        }

        // Results go into a copy so the original map is not modified while it is being iterated.
        val decryptedElements = value.elements.toMutableMap()
        // The document completes when the last pending key is removed, whatever order the decrypt
        // callbacks arrive in.
        val pendingKeys = value.elements.keys.toMutableList()
        for (entry in value.elements) {
            val element = entry.value
            when {
                (element.answer?.valueBoolean != null) ||
                        (element.answer?.valueString != null) ||
                        (element.answer?.valueNumber != null) -> {
                    // Elements that already hold a plain value keep it; only the encrypted value
                    // field is cleared.
                    decryptedElements[entry.key] = element.copy(answer = element.answer?.copy(value = null))
                    onElementDone(pendingKeys, completion, value, decryptedElements, entry.key)
                }
                else -> {
                    decryptValue(element.answer?.value) { decryptedElement ->
                        val answer = when (decryptedElement) {
                            is AnswerValue.StringValue -> element.answer?.copy(valueString = decryptedElement.value)
                            is AnswerValue.NumberValue -> element.answer?.copy(valueNumber = decryptedElement.value)
                            is AnswerValue.BooleanValue -> element.answer?.copy(valueBoolean = decryptedElement.value)
                            // On failure the original answer is kept, but its encrypted value is
                            // still cleared below.
                            null -> element.answer
                        }
                        decryptedElements[entry.key] = element.copy(answer = answer?.copy(value = null))
                        onElementDone(pendingKeys, completion, value, decryptedElements, entry.key)
                    }
                }
            }
        }
    }

    // Marks one element as handled; completes with the updated document once none are pending.
    private fun onElementDone(
        pendingKeys: MutableList<String>,
        completion: (EltaTecData?) -> Unit,
        document: EltaTecData,
        decryptedElements: MutableMap<String, ElementAnswerData>,
        key: String,
    ) {
        pendingKeys.remove(key)
        if (pendingKeys.isEmpty()) {
            completion(document.copy(elements = decryptedElements))
        }
    }

    private fun parseValue(s: String): Any? = when {
        // The length check excludes a bare pair of quotes, which falls through to the number parse
        // and yields null.
        s.length > 2 && s.startsWith("\"") && s.endsWith("\"") -> try {
            JsonConfig.decode(String.serializer(), s)
        } catch (e: Throwable) {
            Logger2.error("Failed to convert JSON value to primitive: $s!", e)
            null
        }
        // Only exact lowercase "true" or "false" matches; "True" falls through to the number parse
        // and yields null.
        s == "true" || s == "false" -> s.toBoolean()
        else -> s.toDoubleOrNull()    // and, as a last resort, parse it as a number
    }

    /**
     * Decrypts an encrypted String into a primitive value.
     * Passes null if there is no value, or if it can't be decrypted or parsed.
     *
     * @param s the encrypted value String.
     * @param completion called with the decrypted value
     */
    private fun decryptValue(s: String?, completion: (AnswerValue?) -> Unit) {
        if (s == null) {
            completion(null)
            return
        }
        // An exception thrown by aesCrypto.decrypt is logged and reported as null instead of
        // propagating.
        try {
            aesCrypto.decrypt(s) { plainText ->
                val parsedAnswer = parseValue(plainText.orEmpty())
                // Any other result, including a failed parse, becomes null.
                completion(
                    when (parsedAnswer) {
                        is String -> AnswerValue.StringValue(parsedAnswer)
                        is Double -> AnswerValue.NumberValue(parsedAnswer)
                        is Boolean -> AnswerValue.BooleanValue(parsedAnswer)
                        else -> null
                    }
                )
            }
        } catch (e: Throwable) {
            Logger2.error("Failed to decrypt $s!", e)
            completion(null)
        }
    }
}
