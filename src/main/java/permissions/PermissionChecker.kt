/*
 * Builds one PermissionsManager for the user from the provider's data, legacy-auth and AES APIs,
 * with the AES secret tied to the team key. Each subscribe observes the manager's result, mapping
 * each value to AccountViewData, and counts subscribers to switch the shared ObserverRegistry on
 * and off.
 */
package permissions

import app.account.AccountViewData
import app.auth.LifecycleAuthObserver
import app.crypto.AesCrypto
import app.crypto.AesSecretProvider
import app.data.DataStore
import app.di.DependencyProvider
import app.lifecycle.ObserverRegistry
import app.roles.PermissionsManager
import app.user.AppUser

/**
 * Follows the user's permissions and hands each new state to its subscribers as AccountViewData.
 * The documents are listened to only while at least one subscriber is registered.
 */
class PermissionChecker(
    dependencyProvider: DependencyProvider,
    user: AppUser,
) {
    private val lifecycle = ObserverRegistry()
    private val permissionsManager = PermissionsManager(
        lifecycle = lifecycle,
        collectionStore = DataStore(dependencyProvider.dataApi),
        legacyAuth = LifecycleAuthObserver(dependencyProvider.legacyAuthApi),
        aesCrypto = AesCrypto(
            dependencyProvider.aesCryptoApi,
            AesSecretProvider(user.teamKey, dependencyProvider.aesSecretStorageApi),
        ),
        appUser = user,
    )
    /**
     * Count of subscriptions not yet cancelled; it decides whether the registry stays enabled.
     */
    private var subscribers = 0

    fun subscribe(observer: (AccountViewData) -> Unit): () -> Unit {
        val cancel = permissionsManager.result.observe { observer(AccountViewData.fromPermissions(it)) }
        subscribers++
        lifecycle.setEnabled(true)
        // Guards the returned function, so a second call neither cancels again nor drives the
        // count below the real number.
        var active = true
        return {
            if (active) {
                active = false
                cancel()
                subscribers--
                lifecycle.setEnabled(subscribers > 0)
            }
        }
    }
}
