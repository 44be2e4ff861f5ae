package app.avatar

import app.model3.ColorViewData

/**
 * What a user's avatar shows without a picture: the first letters of the first and last name
 * ("Ann Lee" gives "AL", "Ann" gives "A", no names give ""), on a background colour that stays the
 * same for one user key.
 */
class AvatarInitials(userKey: String, firstName: String?, lastName: String?) {
    val label: String = listOfNotNull(firstName, lastName)
        .mapNotNull { it.trim().firstOrNull()?.uppercaseChar() }
        .joinToString("")

    val backgroundColor: ColorViewData = COLORS[Math.floorMod(userKey.hashCode(), COLORS.size)]

    private companion object {
        val COLORS = listOf(
            ColorViewData.green,
            ColorViewData.amber,
            ColorViewData.blue,
            ColorViewData.gray,
        )
    }
}
