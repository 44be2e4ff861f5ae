package session

import account.AppUser
import app.attributes.Store
import app.chat2.ChatCreationController
import app.documentlist.DocumentListMapper
import app.instance.view.InstanceViewBinder
import app.di.DependencyProvider
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * Binds one AppUser to a screen. The same appUser serves as the keys and goes to
 * ChatCreationController. The lambdas use lifecycle, serviceProvider, liveInstance and
 * eventObserverStore from their receiver scope.
 */
class UserComponent(
    dependencyProvider: DependencyProvider,
    store: Store?,
    appUser: AppUser
) : BoundScreen(
    ScreenDefinition.WithAppUser(
        keys = appUser,
        provider = dependencyProvider,
        store = store,
        createDependencies = {
            ChatCreationController(
                lifecycle,
                serviceProvider.aesCrypto,
                serviceProvider.userStore,
                serviceProvider.teamStore,
                serviceProvider.memberStore,
                serviceProvider.chatStore,
                serviceProvider.collectionStore,
                serviceProvider.notificationStore,
                serviceProvider.savedState,
                appUser
            )
        },
        createHandler = { UserKeyHandler(liveInstance, eventObserverStore) },
        createTracker = { InstanceViewBinder(DocumentListMapper(it)) }
    )
)
