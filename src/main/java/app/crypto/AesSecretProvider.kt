/*
 * Caches the team secret for teamKey after one storage request. Callers that arrive while that
 * request is running are queued, so every caller gets the same value.
 */
package app.crypto

class AesSecretProvider(
    private val teamKey: String,
    private val aesSecretStorageApi: AesSecretStorageApi
) {
    private var cachedSecret: String? = null
    private val pendingCallbacks = mutableListOf<(String) -> Unit>()

    // The secret is requested once; callers arriving meanwhile wait for the same result.
    fun fetchSecret(completion: (String) -> Unit) {
        when {
            cachedSecret != null ->
                completion(cachedSecret!!)

            // With nothing cached and an empty queue, no request is running, so this caller starts
            // one.
            pendingCallbacks.isEmpty() -> {
                pendingCallbacks += completion

                aesSecretStorageApi.fetchTeamSecret(teamKey) { aesSecret ->
                    cachedSecret = aesSecret

                    pendingCallbacks.forEach { it(aesSecret) }
                    pendingCallbacks.clear()
                }
            }

            else -> {
                pendingCallbacks += completion
            }
        }
    }
}
