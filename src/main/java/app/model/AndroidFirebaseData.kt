/*
 * Holds one Firebase value in the typed field that matches it, leaving the others null.
 */
package app.model

import app.data.FirebaseData

data class AndroidFirebaseData(
    override val valueString: String? = null,
    override val valueBoolean: Boolean? = null,
    override val valueNumber: Double? = null,
    override val valueJson: String? = null
) : FirebaseData
