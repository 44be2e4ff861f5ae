/*
 * Builds the screen for adding members to a project from a MemberListModel model and a
 * ListingMapper view, passed as Definition2 factories to BoundScreen. Unlike the other screens
 * here, its input factory ignores the live entry and yields null. Options supply only the project
 * key, and that key goes to the model.
 */
package app.actions

import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.instance.view.InstanceViewProvider
import app.mapper.ListingMapper
import app.observable.ObservableValue
import app.posts.MemberListModel
import app.user.AppUser
import localize.LocalizedState
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition
import screen.binding.ScreenDefinition.Definition2.ComponentScope

/**
 * No Store is passed, so the definition's store parameter keeps its default.
 */
class ProjectMemberAddModule(
    dependencyProvider: DependencyProvider,
    appUser: AppUser,
    options: ProjectMemberAddPresenterOptions
): BoundScreen(
    ScreenDefinition.Definition2(
        appUser = appUser,
        dependencyProvider = dependencyProvider,
        createModel = { createPresenter(options, appUser, it) },
        createInput = { createRouter() },
        createViewProvider = { value -> wrapView(value) }
    )
) {
    companion object {
        /**
         * MemberListModel's parameter is named phoneNumbers, and it receives the same
         * scope.serviceProvider.teamStore as the other presenters.
         */
        private fun createPresenter(options: ProjectMemberAddPresenterOptions,
                                    appUser: AppUser,
                                    scope: ComponentScope
        ): MemberListModel = MemberListModel(
            lifecycle = scope.lifecycle,
            aesCrypto = scope.serviceProvider.eventHub,
            phoneNumbers = scope.serviceProvider.teamStore,
            teamResourcesFileStorage = scope.serviceProvider.listSync,
            analytics = scope.serviceProvider.accountService,
            permissions = scope.serviceProvider.teamSettings,
            locale = scope.serviceProvider.syncCoordinator,
            collectionStore = scope.serviceProvider.clientStore,
            savedState = scope.serviceProvider.documentRegistry,
            appUser = appUser,
            projectKey = options.projectKey
        )

        /**
         * The screen has no actions of its own: the input holds nothing from the entry.
         */
        private fun createRouter(): Any? = null

        /**
         * The cast assumes the observable carries LocalizedState. Because of erasure it is not
         * checked here, and a wrong element type would only fail later, when a value is used as
         * LocalizedState.
         */
        @Suppress("UNCHECKED_CAST")
        private fun wrapView(value: ObservableValue<*>): InstanceViewProvider =
            InstanceViewBinder(ListingMapper(value as ObservableValue<LocalizedState>))
    }
}
