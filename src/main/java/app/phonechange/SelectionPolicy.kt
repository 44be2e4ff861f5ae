package app.phonechange

import app.list2.ItemFilter
import app.teams.userpublic.UserPublicData

class SelectionPolicy(
    private val allowAll: Boolean,
) : ItemFilter<UserPublicData> {
    override fun addObserver(observer: () -> Unit) = Unit.let { { } }

    private var enabled: Boolean = false
    override fun isChanged() = enabled
    /**
     * Selectable when allowAll is set or the item is not deleted.
     */
    override fun matches(itemData: UserPublicData): Boolean {
        return allowAll || itemData.deletedAt == null
    }
}
