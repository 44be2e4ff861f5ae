/*
 * Permission list and editor test on local services: it seeds an admin role for user1, two global
 * roles and one feature whose default access allows admin. The test opens the list, taps the
 * feature's row, and checks that the row's click starts PermissionActivity. In that editor it
 * turns on the second role's toggle, saves, and checks the stored access and that a new editor
 * built from the same intent shows both roles on. Rows are read through a helper that keeps laying
 * out the RecyclerView until the holder at that position exists.
 */
package com.allator.probuild.app.ui

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ProgressRecyclerBinding
import app.databinding.ScrollDetailBinding
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Roles and access permissions: the list shows each permission's roles; a role allowed in the editor is saved and shown again. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class PermissionActivityTest {

    private fun signInAdmin() {
        val component = (RuntimeEnvironment.getApplication() as BaseApplication).generatedComponent() as ApplicationComponent
        LocalServices.signIn(component.userSessionManager(), "team1")
    }

    /**
     * The read flag, not the value, ends the wait, so a node holding no data reads as null instead
     * of waiting forever.
     */
    private fun read(path: String): Any? {
        var value: Any? = null
        var read = false
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value; read = true }
            override fun onCancelled(error: DatabaseError) {}
        })
        LocalServices.until { read }
        return value
    }

    /**
     * Robolectric does not lay out the RecyclerView by itself; each pass lays it out at 1080 by
     * 1920 until a holder exists for the position.
     */
    private fun row(recycler: RecyclerView, position: Int): View =
        LocalServices.until { recycler.layout(0, 0, 1080, 1920); recycler.findViewHolderForAdapterPosition(position) != null }
            .let { recycler.findViewHolderForAdapterPosition(position)!!.itemView }

    @Test
    fun roleAllowedIsSavedAndShownOnReopening() {
        LocalServices.start(RuntimeEnvironment.getApplication())
        signInAdmin()
        val root = FirebaseDatabase.getInstance().reference
        // The admin role on user1 is what lets the editor open and save; signIn alone does not set
        // it.
        root.child("teams/team1/usersPublic/user1/roles/admin").setValue(true)
        root.child("global/roles").setValue(mapOf(
            "admin" to mapOf("name" to "Admin", "orderWeight" to 1),
            "employee" to mapOf("name" to "Employee", "orderWeight" to 2)))
        // The single feature is allowed for admin by default, which is why row 0 shows as on after
        // reopening.
        root.child("global/features").setValue(mapOf("timesheetsAll" to mapOf("name" to "All timesheets",
            "description" to "See everyone's timesheets", "orderWeight" to 1, "defaultAccess" to mapOf("admin" to true))))

        val list = Robolectric.buildActivity(PermissionListActivity::class.java).setup().get()
        val permissions = ProgressRecyclerBinding.bind(list.supportFragmentManager.findFragmentById(R.id.contents)!!.requireView())
        // Row 0 is the only feature, so its click starts the editor for timesheetsAll.
        row(permissions.recyclerView, 0).performClick()
        val edit = shadowOf(list).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, edit.component!!.className)

        val editor = Robolectric.buildActivity(PermissionActivity::class.java, edit).setup().get()
        val form = ScrollDetailBinding.bind(editor.supportFragmentManager.findFragmentById(R.id.contents)!!.requireView())
        LocalServices.until { !form.progressLayout.isProgressVisible }
        // Roles are seeded with orderWeight 1 for admin and 2 for employee, and the saved path
        // below shows that row 1 is employee.
        row(form.recyclerView, 1).findViewById<SwitchCompat>(R.id.toggle).isChecked = true
        shadowOf(editor).clickMenuItem(R.id.action_save)
        // Save finishes the editor at once, and the value is stored under the team's access for
        // timesheetsAll and employee.
        assertTrue(editor.isFinishing)
        assertEquals(true, read("teams/team1/info/access/timesheetsAll/employee"))

        // Built again from the same intent, so the toggles come from what was stored rather than
        // from the first editor's state.
        val again = Robolectric.buildActivity(PermissionActivity::class.java, edit).setup().get()
        val reopened = ScrollDetailBinding.bind(again.supportFragmentManager.findFragmentById(R.id.contents)!!.requireView())
        LocalServices.until { !reopened.progressLayout.isProgressVisible }
        assertTrue(row(reopened.recyclerView, 1).findViewById<SwitchCompat>(R.id.toggle).isChecked)
        // The admin row stays on through its defaultAccess, with the employee row saved alongside
        // it.
        assertTrue(row(reopened.recyclerView, 0).findViewById<SwitchCompat>(R.id.toggle).isChecked)
    }
}
