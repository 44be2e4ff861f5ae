/*
 * Handles ChatsListItemData for the Dispatcher interface. It encrypts or decrypts only the name,
 * through a one-element AesCrypto batch, and returns a copy that holds the new name. A null item
 * completes with null.
 */
package app.crypto

import app.chats.model.ChatsListItemData

class ValueCipher(private val crypto: AesCrypto) : Dispatcher {

    override fun decrypt(data: Any?, completion: (Any?) -> Unit) {
        val rec = data as ChatsListItemData?
        decryptValue(rec, completion)
    }

    override fun encrypt(data: Any?, completion: (Any?) -> Unit) {
        val rec = data as ChatsListItemData?
        encryptValue(rec, completion)
    }


    fun decryptValue(value: ChatsListItemData?, completion: (ChatsListItemData?) -> Unit) {
        crypto.decryptAll(
            value?.name
        ) { fields ->
            val (name) = fields

            // The single result comes from destructuring the one-element array, and a null name
            // stays null.
            completion(value?.copy(name = name))
        }
    }

    fun encryptValue(value: ChatsListItemData?, completion: (ChatsListItemData?) -> Unit) {
        crypto.encryptAll(
            value?.name
        ) { fields ->
            val (name) = fields

            completion(value?.copy(name = name))
        }
    }
}
