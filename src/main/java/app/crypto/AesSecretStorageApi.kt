package app.crypto

/**
 * Platform side of the team AES secret store.
 */
abstract class AesSecretStorageApi {
    abstract fun fetchTeamSecret(teamKey: String, completion: (String) -> Unit)
}
