package app.team2

import app.attributes.Store
import app.di.DependencyProvider
import app.lifecycle.Lifecycle
import app.roles.PermissionsManager
import app.user.AppUser

/**
 * Team component for a signed-in app user; the team key comes from the user.
 */
class UserTeamComponent(
    private val appUser: AppUser,
    dependencyProvider: DependencyProvider,
    lifecycle: Lifecycle,
    store: Store?,
) : TeamComponent(
    teamKey = appUser.teamKey,
    dependencyProvider = dependencyProvider,
    lifecycle = lifecycle,
    store = store
) {
    // The base class keeps its lifecycle private, so it is held here as well.
    private val screenLifecycle: Lifecycle = lifecycle

    /**
     * First access also creates the base component's clientStore, legacyAuth and eventHub if
     * they have not been used yet.
     */
    val teamSettings by lazy {
        PermissionsManager(
            lifecycle = screenLifecycle,
            collectionStore = clientStore,
            legacyAuth = legacyAuth,
            aesCrypto = eventHub,
            appUser = appUser,
        )
    }
}
