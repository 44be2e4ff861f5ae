package app.billing

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Under Robolectric the real Play Billing client reaches no store: a started BillingManager then
 * holds no purchase, offers no purchase flow and acknowledges nothing, so the account stays unpaid.
 */
@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {

    @Test
    fun withoutAStoreNothingIsPaid() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        val manager = BillingManager(RuntimeEnvironment.getApplication(), owner.lifecycle, "account-1")
        owner.registry.currentState = Lifecycle.State.STARTED
        ShadowLooper.idleMainLooper()

        val purchases = manager.purchasesLiveData.value
        assertTrue(purchases == null || purchases.isEmpty())
        runBlocking {
            assertNull(manager.createPurchaseFlow("pro.monthly.25"))
            assertFalse(manager.acknowledgeSubscription("token-1"))
        }
        owner.registry.currentState = Lifecycle.State.DESTROYED
    }
}
