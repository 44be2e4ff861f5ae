/*
 * Decides which post items a list shows, based on ownership, the user's permission for the item's
 * roles, and the item's age or server receipt. It also forwards every change reported by the
 * permissions manager to the registered callbacks, so the list can re-filter.
 */
package app.ui.filter

import app.list2.ItemFilter
import app.model2.PostData
import app.observable.ObserverSet
import app.observe.Observer
import app.roles.PermissionsManager
import app.common.DateUtils
import app.user.AppUser

class ItemPermissionFilter(
  private val permissions: PermissionsManager,
  private val appUser: AppUser,
) : ItemFilter<Any?> {
  private val observers = ObserverSet<() -> Unit>()

  override fun addObserver(observer: () -> Unit): () -> Unit = observers.addCallback(observer)

  private val permissionsObserver = object: Observer {
    override fun onChanged()
        = observers.forEachCallback { observer -> observer() }
  }

  /**
   * Registering in init means permission changes reach listeners from construction on.
   */
  init {
    permissions.observe(permissionsObserver)
  }

  private var changed: Boolean = false
  override fun isChanged(): Boolean = changed

  /**
   * Only PostData works here: any other item, including null, fails the non-nullable cast with a
   * ClassCastException.
   */
  override fun matches(item: Any?): Boolean = matchesItem(item as PostData)

  fun matchesItem(itemData: PostData): Boolean {
    val createdAt = itemData.createdAt
    // Age in days is hours divided by 24, so 750 hours gives 31.25, which passes the over-30
    // check. An item with no creation time counts as 0 days.
    val createdAgoDays = if (createdAt != null) {
      val createdAgo = DateUtils.durationBetween(createdAt, DateUtils.nowIso())
      createdAgo.inHours / 24
    }
    else {
      0.0
    }
    // Own items always match; otherwise the role must be permitted and the item
    // must already be received server-side or be older than 30 days
    return (
        (itemData.createdBy == appUser.userKey) ||
            (permissions.canPerform(itemData.roles) &&
                (itemData.receivedServerSide != null || createdAgoDays > 30)
                )
    )
  }
}
