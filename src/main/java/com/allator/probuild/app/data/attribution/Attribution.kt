/*
 * Holds one attribution record: a type string, a creation time string and a free-form data map,
 * with two type constants.
 */
package com.allator.probuild.app.data.attribution

data class Attribution(
    var type: String,
    var createdAt: String,
    var data: HashMap<String, Any> // Can be custom data
) {
    companion object {
        val TYPE_GOOGLE = "google"
        val TYPE_REFERRAL = "referral"
    }
}
