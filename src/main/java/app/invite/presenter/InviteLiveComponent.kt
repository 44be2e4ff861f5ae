package app.invite.presenter

import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.phonechange.UserListViewModel
import app.presentation.mapper.UserListScreenMapper
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * No store is passed here, unlike the invite presenter screen. The view model's last argument is
 * fixed at true, and the mapper receives options.isSelecting along with the presenter options.
 */
class InviteLiveComponent(dependencyProvider: DependencyProvider, appUser: AppUser, options: PresenterOptions): BoundScreen<PresenterOptions, UserListRequest, UserListViewData, InviteLiveHolder, UserListViewModel, UserListViewData, UserListProvider>(ScreenDefinition.WithAppUser<PresenterOptions, UserListRequest, UserListViewData, InviteLiveHolder, UserListViewModel, UserListViewData, UserListProvider>(appUser, dependencyProvider, null, { UserListViewModel(lifecycle, serviceProvider.userRepository(), serviceProvider.router(), serviceProvider.notifier(), serviceProvider.inviteRepository(), serviceProvider.tracker(), serviceProvider.userListRepository(), serviceProvider.permissions(), serviceProvider.errorReporter(), appUser, true)}, { InviteLiveHolder(liveInstance) }, {po -> InstanceViewBinder(UserListScreenMapper(options.isSelecting, po))}))
