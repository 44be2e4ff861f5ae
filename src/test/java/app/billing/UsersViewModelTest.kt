package app.billing

import androidx.lifecycle.ViewModelProvider
import app.screens.SettingsViewModel
import com.allator.probuild.LocalServices
import com.allator.probuild.app.subscriptions.ui.PaywallDialog
import com.allator.probuild.app.subscriptions.ui.PaywallDialogTest
import com.allator.probuild.app.users.ui.UserAddFragment
import com.allator.probuild.app.users.ui.UserInviteFragment
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The add-user paywall ends once the plan allows the user: its view data holds no dialog, and the form under it adds
 * the user. The paywall closes from a Compose effect, which needs Compose's frames live: this class runs before any
 * other that leaves a composition behind (see LocalServices.clearPendingFrame).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class UsersViewModelTest {

    @Test
    fun theFormUnderThePaywallAddsTheUserOnceThePlanIsPaid() {
        val team = PaywallDialogTest.newTeam("2025551640")
        val shown = PaywallDialogTest.openUserAdd(team)
        LocalServices.until { shown().any { it is PaywallDialog && it.dialog?.isShowing == true } }

        // The plan set paid from test code (no stand-in approves an order): the paywall closes over the form.
        FirebaseDatabase.getInstance().getReference("subscriptionCurrent/${team.owner.teamKey}")
            .setValue(mapOf("subscriptionType" to "proMonthly", "status" to "paid"))
        LocalServices.until { shown().none { it is PaywallDialog } }

        // The form adds the user, then goes on to the invite.
        val form = ViewModelProvider(shown().filterIsInstance<UserAddFragment>().single())[SettingsViewModel::class.java].presenterState
        form.setFirstName("Dale")
        form.setLastName("Ortiz")
        form.setPhoneNumber("2025551641")
        form.setRoleKey("worker")
        form.observeState()
        LocalServices.until { shown().any { it is UserInviteFragment } }
        assertEquals(2, LocalServices.read("teams/${team.owner.teamKey}/usersPublic").children.count())
    }
}
