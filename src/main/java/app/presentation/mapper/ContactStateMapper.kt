/*
 * Builds the view data for a read-only user profile screen from a profile preview and the current
 * localized strings. The inherited CachedViewProvider is given the observable context and calls
 * createView with a LocalizedState and a UserProfilePreview. createView hands both straight to
 * buildState, which reads the user's details, login state and the preview's permission flags. Each
 * optional label or button text is null when its condition fails, so a null value marks an element
 * the view should leave out.
 */
package app.presentation.mapper

import app.instance.view.CachedViewProvider
import localize.LocalizedState
import app.model3.LabeledValueViewData
import app.location.Coordinate
import app.observable.ObservableValue
import app.phonechange.UserProfilePreview
import app.roles.RoleLabels
import app.user.viewdata.UserProfileActionButtonsViewData
import app.user.viewdata.UserProfileViewData

internal class ContactStateMapper(
    maybeLocalizedContext: ObservableValue<*>
) : CachedViewProvider<LocalizedState, UserProfilePreview, UserProfileViewData>(maybeLocalizedContext) {

    /**
     * One mapper instance is reused on every build, and it supplies only the portrait.
     */
    private val accessMapper = UserAccessMapper(true)

    override fun createView(
        context: LocalizedState,
        result: UserProfilePreview
    ): UserProfileViewData = buildState(context, result)

    protected fun buildState(
        context: LocalizedState,
        result: UserProfilePreview
    ): UserProfileViewData {
        // The period's start and end are passed through unchanged as from and to.
        val from = result.currentPeriod.start
        val to = result.currentPeriod.end
        val user = result.user
        // Both name and displayName come from fullName, and a null name becomes an empty string in
        // both.
        return UserProfileViewData(
            title = context.locale.userProfileTitle(),
            editButtonText = if (result.canEdit) {
                context.locale.editButtonText()
            } else {
                null
            },
            portrait = accessMapper.mapUser(user),
            name = user.details.fullName ?: "",
            displayName = LabeledValueViewData(
                label = context.locale.userNameLabel(),
                value = user.details.fullName ?: ""
            ),
            phoneNumber = user.details.formattedPhoneNumber,
            phoneNumberLabel = context.locale.phoneNumberLabel(),
            role = LabeledValueViewData(
                label = context.locale.roleLabel(),
                value = user.details.role?.let {
                    // A null role yields an empty value through orEmpty rather than null, so the
                    // role row always has a string.
                    RoleLabels.name(it, context.locale)
                }.orEmpty()
            ),
            actions = UserProfileActionButtonsViewData(
                call = if (!user.details.isMe) {
                    // The call action is dropped only on the user's own profile.
                    context.locale.callLabel()
                } else {
                    null
                },
                message = if (!user.details.isMe && user.state.hasLoggedIn) {
                    // Messaging needs both another user and one who has logged in: another user
                    // who never logged in gets a call label but a null message label.
                    context.locale.messageLabel()
                } else {
                    null
                },
                timesheets = if (result.canViewTimesheets) {
                    context.locale.timesheetsLabel()
                } else {
                    null
                },
                location = if (result.canViewLocation) {
                    context.locale.locationLabel()
                } else {
                    null
                },
                resendInvite = if (result.canResendInvite) {
                    context.locale.resendInviteLabel()
                } else {
                    null
                }
            ),
            from = from,
            to = to,
            currentLocation = result.currentLocation?.let {
                // Latitude and longitude are copied into a Coordinate, and the result stays null
                // when the preview has no current location.
                Coordinate(
                    latitude = it.latitude,
                    longitude = it.longitude
                )
            }
        )
    }
}
