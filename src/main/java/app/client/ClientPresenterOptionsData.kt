/*
 * Holds an optional client key and returns it from clientKey().
 */
package app.client

data class ClientPresenterOptionsData(
    val clientKey: String?,
) : ClientPresenterOptions() {
    override fun clientKey(): String? = clientKey
}
