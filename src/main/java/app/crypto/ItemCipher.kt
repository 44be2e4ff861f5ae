/*
 * Adapts AesCrypto to UserPublicData. The untyped Dispatcher methods cast their input and hand it
 * to the typed record methods. Those pass the four info fields (first name, last name, phone
 * number, country code) through decryptAll or encryptAll and copy the results into a new record.
 */
package app.crypto

import app.teams.userpublic.UserPublicData

class ItemCipher(private val crypto: AesCrypto) : Dispatcher {

    override fun decrypt(data: Any?, completion: (Any?) -> Unit) {
        // A nullable cast lets null through, but a non-null value of another type throws
        // ClassCastException.
        val rec = data as UserPublicData?
        decryptRecord(rec, completion)
    }

    override fun encrypt(data: Any?, completion: (Any?) -> Unit) {
        val rec = data as UserPublicData?
        encryptRecord(rec, completion)
    }


    fun decryptRecord(record: UserPublicData?, completion: (UserPublicData?) -> Unit) {
        crypto.decryptAll(
            record?.info?.firstName,
            record?.info?.lastName,
            record?.info?.phoneNumber,
            record?.info?.countryCode
        ) { fields ->
            val (firstName, lastName, phoneNumber, countryCode) = fields


            // Results return in argument order, so the destructured names line up. A null record
            // gives null, a null info stays null, and null fields pass through unchanged.
            completion(
                record?.copy(
                    info = record.info?.copy(
                        firstName = firstName,
                        lastName = lastName,
                        phoneNumber = phoneNumber,
                        countryCode = countryCode,
                    )
                )
            )
        }
    }

    fun encryptRecord(record: UserPublicData?, completion: (UserPublicData?) -> Unit) {
        crypto.encryptAll(
            record?.info?.firstName,
            record?.info?.lastName,
            record?.info?.phoneNumber,
            record?.info?.countryCode
        ) { fields ->
            val (firstName, lastName, phoneNumber, countryCode) = fields


            // Each encrypted field holds its IV and cipher text joined by an underscore, as
            // decryptRecord expects.
            completion(
                record?.copy(
                    info = record.info?.copy(
                        firstName = firstName,
                        lastName = lastName,
                        phoneNumber = phoneNumber,
                        countryCode = countryCode
                    )
                )
            )
        }
    }
}
