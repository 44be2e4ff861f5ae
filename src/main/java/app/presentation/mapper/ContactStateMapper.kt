package app.presentation.mapper

import app.common.PhoneUris
import app.instance.view.CachedViewProvider
import localize.LocalizedState
import app.model3.GeoPointViewData
import app.model3.LabeledValueViewData
import app.observable.ObservableValue
import app.phonechange.UserProfilePreview
import app.presentation.labels.RoleLabels
import app.user.viewdata.UserProfileActionButtonsViewData
import app.user.viewdata.UserProfileViewData

class ContactStateMapper(
    maybeLocalizedContext: ObservableValue<*>
) : CachedViewProvider<LocalizedState, UserProfilePreview, UserProfileViewData>(maybeLocalizedContext) {

    /**
     * Unlike the edit screen, the portrait here uses the full access mapping.
     */
    private val accessMapper = UserAccessMapper(showFull = true)

    override fun createView(
        context: LocalizedState,
        result: UserProfilePreview
    ): UserProfileViewData = buildState(context, result)

    protected fun buildState(
        context: LocalizedState,
        result: UserProfilePreview
    ): UserProfileViewData {
        val from = result.currentPeriod.start
        val to = result.currentPeriod.end
        val user = result.user
        return UserProfileViewData(
            titleLabel = context.locale.titleLabel,
            avatarLabel = if (result.canEdit) {
                context.locale.avatarLabel
            } else {
                null
            },
            portrait = accessMapper.mapUser(user),
            firstSurname = user.details.title ?: "",
            displayName = LabeledValueViewData(
                label = context.locale.nameLabel,
                data = user.details.name ?: ""
            ),
            phoneNumber = user.details.phoneNumber?.let { PhoneUris.builder.formatNumber(it) },
            phoneNumberLabel = context.locale.phoneLabel,
            role = LabeledValueViewData(
                label = context.locale.roleLabel,
                data = user.details.role?.let {
                    RoleLabels.name(it, context.locale)
                }.orEmpty()
            ),
            actions = UserProfileActionButtonsViewData(
                call = if (!user.details.isActive) {
                    context.locale.callLabel
                } else {
                    null
                },
                message = if (!user.details.isActive && user.state.canResendInvite) {
                    context.locale.messageLabel
                } else {
                    null
                },
                timesheets = if (result.canViewTimesheets) {
                    context.locale.timesheetsLabel
                } else {
                    null
                },
                location = if (result.canViewLocation) {
                    context.locale.locationLabel
                } else {
                    null
                },
                resendInvite = if (result.canResendInvite) {
                    context.locale.resendInviteLabel
                } else {
                    null
                }
            ),
            from = from,
            to = to,
            currentLocation = result.currentLocation?.let {
                GeoPointViewData(
                    latitude = it.latitude,
                    longitude = it.longitude
                )
            }
        )
    }
}
