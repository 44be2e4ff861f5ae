/*
 * Holds a member's optional first and last names plus a required public secret; fromUserProfile
 * copies these from a UserListItem and its userData.
 */
package com.allator.probuild.app.model.users

data class CreateChatMember(
    val firstName: String?,
    val lastName: String?,
    val publicSecret: String
) {

    companion object CreateChatMemberCompanion {
        fun fromUserProfile(userProfile: UserListItem): CreateChatMember {
            return userProfile.run {
                CreateChatMember(
                    firstName,
                    lastName,
                    userData.publicSecret
                )
            }
        }
    }

}
