/*
 * Encrypts or decrypts a TeamInfoData in two AesCrypto batches, one after the other. The first
 * covers name, email, phone number and extra details. The second, started from the first batch's
 * callback, covers the four address fields. Completion receives a copied record with all eight
 * fields replaced only after both batches finish.
 */
package app.crypto

import teams.info.TeamInfoData

class RecordCipher(private val crypto: AesCrypto) : Dispatcher {

    override fun decrypt(data: Any?, completion: (Any?) -> Unit) {
        // The nullable cast passes null on, but any non-null value that is not a TeamInfoData
        // throws ClassCastException.
        val rec = data as TeamInfoData?
        decryptRecord(rec, completion)
    }

    override fun encrypt(data: Any?, completion: (Any?) -> Unit) {
        val rec = data as TeamInfoData?
        encryptRecord(rec, completion)
    }


    fun decryptRecord(record: TeamInfoData?, completion: (TeamInfoData?) -> Unit) {
        crypto.decryptAll(
            record?.name,
            record?.email,
            record?.phoneNumber,
            record?.extraDetails
        ) { plainFields ->
            val (name, email, phoneNumber, extraDetails) = plainFields

            // Nesting makes the address batch start only after the first batch has delivered its
            // results. Those results are captured in this closure for the final copy.
            crypto.decryptAll(
                record?.address?.address,
                record?.address?.city,
                record?.address?.postalCode,
                record?.address?.province
            ) { addrFields ->
                val (addrAddress, addrCity, addrPostal, addrProvince) = addrFields

                // A null record completes with null. record.address is copied without a safe call,
                // so its type is non-null. Fields that were null stay null.
                completion(
                    record?.copy(
                        name = name,
                        email = email,
                        phoneNumber = phoneNumber,
                        extraDetails = extraDetails,
                        address = record.address.copy(
                            address = addrAddress,
                            city = addrCity,
                            postalCode = addrPostal,
                            province = addrProvince
                        )
                    )
                )
            }
        }
    }


    fun encryptRecord(record: TeamInfoData?, completion: (TeamInfoData?) -> Unit) {
        crypto.encryptAll(
            record?.name,
            record?.email,
            record?.phoneNumber,
            record?.extraDetails
        ) { cipherFields ->
            val (name, email, phoneNumber, extraDetails) = cipherFields

            // The order matches decryptRecord: the address fields are encrypted only after the
            // top-level fields.
            crypto.encryptAll(
                record?.address?.address,
                record?.address?.city,
                record?.address?.postalCode,
                record?.address?.province
            ) { addrFields ->
                val (addrAddress, addrCity, addrPostal, addrProvince) = addrFields

                completion(
                    record?.copy(
                        name = name,
                        email = email,
                        phoneNumber = phoneNumber,
                        extraDetails = extraDetails,
                        address = record.address.copy(
                            address = addrAddress,
                            city = addrCity,
                            postalCode = addrPostal,
                            province = addrProvince
                        )
                    )
                )
            }
        }
    }
}
