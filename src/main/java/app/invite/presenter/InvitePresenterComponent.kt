package app.invite.presenter

import app.attributes.Store
import app.di.DependencyProvider
import app.instance.view.InstanceViewBinder
import app.onboarding.OnboardingViewData
import app.phonechange.UserInviteViewModel
import app.presentation.mapper.ContactInfoMapper
import app.user.AppUser
import screen.binding.BoundScreen
import screen.binding.ScreenDefinition

/**
 * The view model reads the options' isSelected and title, so with UserInvitePresenterOptionsData
 * it receives isFirstInvitation and userKey. The store may be null, and every service comes from
 * serviceProvider.
 */
class InvitePresenterComponent(dependencyProvider: DependencyProvider, store: Store?, appUser: AppUser, options: ListItem): BoundScreen<UserInvitePresenterOptionsData, UserInviteRequest, OnboardingViewData, FragmentKtExt, UserInviteViewModel, OnboardingViewData, ContactInfoProvider>(
	ScreenDefinition.WithAppUser(appUser, dependencyProvider, store, { UserInviteViewModel(lifecycle, serviceProvider.contactRepository(), serviceProvider.tracker(), serviceProvider.router(), serviceProvider.notifier(), serviceProvider.errorReporter(), serviceProvider.userRepository(), serviceProvider.inviteRepository(), appUser, options.isSelected, options.title) }, { FragmentKtExt(liveInstance, eventObserverStore) }, {po -> InstanceViewBinder(ContactInfoMapper(po))})
)
