/*
 * Item and contract editor tests: each test signs into team1, builds an editor with Robolectric,
 * types into its form, taps an app bar action and reads the saved node back from the database
 * under the user's DatabasePaths. The result intent that an editor sets on save carries the new
 * key, which the checks and the reopening editors then use. List screens are built afterwards from
 * NavigationActivity and polled with LocalServices.until until their visible texts contain the
 * saved values. signIn must run first in each test, because it starts LocalServices and gives the
 * paths that read uses.
 */
package com.allator.probuild.app.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.menu.ActionMenuItemView
import app.database2.DatabasePaths
import app.databinding.ProgressFormBinding
import app.databinding.TextInputFormBinding2
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.StartApp
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The price list's item editor and the contract editor save to the database by the Save in their app bar, the contract list shows them, and the editors reopen what they saved. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class ItemAndContractEditTest {

    /**
     * Starts the local services and signs the session manager in as team1, then builds the
     * document paths from the signed-in user, so it must come before any editor is built.
     */
    private fun signIn(): DatabasePaths {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val users = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager()
        LocalServices.signIn(users, "team1")
        return DatabasePaths.forDocuments(users.currentUser)
    }

    /**
     * Waits for a single value event and returns it; snapshot stays null until onDataChange runs,
     * and onCancelled leaves it null.
     */
    private fun read(ref: DatabaseReference): DataSnapshot {
        var snapshot: DataSnapshot? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { snapshot = s }
            override fun onCancelled(e: DatabaseError) {}
        })
        // The callback comes asynchronously, so the wait on snapshot != null is what makes the !!
        // on the next line hold.
        LocalServices.until { snapshot != null }
        return snapshot!!
    }

    /**
     * The editor's form is the first child of the R.id.frame container; ProgressFormBinding and
     * TextInputFormBinding2 bind to that view.
     */
    private fun frame(activity: Activity): View = activity.findViewById<View>(R.id.frame).let { (it as android.view.ViewGroup).getChildAt(0) }

    /** Taps the action that the activity's app bar shows for [id], as a person does; fails when the bar does not show it. */
    private fun tapAppBar(activity: Activity, id: Int) {
        // Walks the whole view tree depth first and returns the first ActionMenuItemView whose
        // item id matches and that isShown, meaning it and its ancestors are visible; a hidden or
        // missing item gives null.
        fun find(view: View): ActionMenuItemView? = (view as? ActionMenuItemView)?.takeIf { it.itemData.itemId == id && it.isShown }
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // performClick is reached only when a view was found, so a missing action leaves null and
        // fails the assertion; the message says Save for every id.
        assertNotNull("the app bar shows no Save", find(activity.window.decorView)?.performClick())
    }

    @Test
    fun itemsAreCreatedCheckedEditedAndListed() {
        val paths = signIn()
        val app = RuntimeEnvironment.getApplication()
        val create = Robolectric.buildActivity(ItemEditActivity::class.java, ItemEditActivity.createIntent(app)).setup().get()
        // A wait whose condition is already true, used here and in the other tests as a single
        // pass before the newly set up screen is read.
        LocalServices.until { true }
        val form = ProgressFormBinding.bind(frame(create))
        tapAppBar(create, R.id.action_save)
        // Save with an empty name puts the required_name error on secondLayout; no key is read
        // from this first tap.
        assertEquals(app.getString(R.string.required_name), form.secondLayout.error.toString())

        form.secondInput.setText("Deck screws")
        form.thirdInput.setText("12.5")
        tapAppBar(create, R.id.action_save)
        // The key comes from the result intent set by the second Save, which proves that this Save
        // created the item.
        val key = shadowOf(create).resultIntent.getStringExtra("bareteam.extra.itemKey")!!
        assertEquals("Deck screws", read(paths.item(key).ref()).child("name").getValue(String::class.java))
        // A delta of 0.0 asks for an exact match, and 12.5 is exactly representable as a double.
        assertEquals(12.5, read(paths.item(key).ref()).child("rate").getValue(Double::class.java)!!, 0.0)

        val edit = Robolectric.buildActivity(ItemEditActivity::class.java, ItemEditActivity.createIntentWithKey(app, key)).setup().get()
        val editForm = ProgressFormBinding.bind(frame(edit))
        // The form fills asynchronously from the stored item, so the test waits for the name to
        // appear before overwriting the rate.
        LocalServices.until { editForm.secondInput.text.toString() == "Deck screws" }
        editForm.thirdInput.setText("14")
        // An editor opened with a key shows its save under R.id.action_save_divisions rather than
        // R.id.action_save.
        tapAppBar(edit, R.id.action_save_divisions)
        assertEquals(14.0, read(paths.item(key).ref()).child("rate").getValue(Double::class.java)!!, 0.0)

        // A second item, then More -> Items: the price list shows both, with their prices.
        val second = Robolectric.buildActivity(ItemEditActivity::class.java, ItemEditActivity.createIntent(app)).setup().get()
        LocalServices.until { true }
        // firstInput is filled only on this item; its text "2x6, 8 ft" must then appear as a text
        // of its own in the list.
        ProgressFormBinding.bind(frame(second)).apply { secondInput.setText("Cedar board"); firstInput.setText("2x6, 8 ft"); thirdInput.setText("9.75") }
        tapAppBar(second, R.id.action_save)
        val list = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createItemListIntent(app, false)).setup().get()
        LocalServices.until {
            val texts = StartApp.texts(list.window.decorView)
            // The names must match whole texts, but prices only have to appear inside some text,
            // so a rate of 14 is looked for as "14.00" and 9.75 as "9.75".
            texts.containsAll(listOf("Deck screws", "Cedar board", "2x6, 8 ft")) && texts.any { "14.00" in it } && texts.any { "9.75" in it }
        }
    }

    @Test
    fun aNewItemSavedTwiceIsStoredOnce() {
        val paths = signIn()
        val app = RuntimeEnvironment.getApplication()
        val create = Robolectric.buildActivity(ItemEditActivity::class.java, ItemEditActivity.createIntent(app)).setup().get()
        LocalServices.until { true }
        ProgressFormBinding.bind(frame(create)).secondInput.setText("Hex bolts")
        // A second tap on Save before the screen has closed updates the item that the first one created.
        tapAppBar(create, R.id.action_save)
        // Both taps run before the activity is torn down; the check below needs the second one to
        // reuse the key that the first one created.
        tapAppBar(create, R.id.action_save)
        val key = shadowOf(create).resultIntent.getStringExtra("bareteam.extra.itemKey")!!
        // Reads the parent node that holds every item and keeps those named "Hex bolts"; exactly
        // one, under the result key, must remain.
        val named = read(paths.item(key).ref().parent!!).children.filter { it.child("name").getValue(String::class.java) == "Hex bolts" }
        assertEquals(listOf(key), named.map { it.key })
    }

    /**
     * Creates a contract through the editor and returns the key from its result intent; emailInput
     * receives the contract's name and nameInput its text.
     */
    private fun createContract(name: String, text: String): String {
        val app = RuntimeEnvironment.getApplication()
        val create = Robolectric.buildActivity(ContractEditActivity::class.java, ContractEditActivity.createDefaultToggleIntent(app, false)).setup().get()
        LocalServices.until { true }
        val form = TextInputFormBinding2.bind(frame(create))
        form.emailInput.setText(name)
        form.nameInput.setText(text)
        tapAppBar(create, R.id.action_save)
        return shadowOf(create).resultIntent.getStringExtra("EXTRA_CONTRACT_KEY")!!
    }

    @Test
    fun contractsAreCreatedListedAndReopened() {
        val paths = signIn()
        val app = RuntimeEnvironment.getApplication()
        // Only the first contract's key is kept; the second contract exists so that the list has
        // two entries.
        val key = createContract("Standard terms", "Payment is due within 30 days.")
        createContract("Deposit", "A 20% deposit is due on signing.")
        assertEquals("Payment is due within 30 days.", read(paths.contract(key).ref()).child("text").getValue(String::class.java))

        // More -> Contracts opens the contract list graph.
        val list = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createContractListIntent(app, false)).setup().get()
        val expected = listOf("Deposit", "A 20% deposit is due on signing.", "Standard terms", "Payment is due within 30 days.")
        // containsAll ignores order, so the list passes whatever order it shows the two contracts
        // in.
        LocalServices.until { StartApp.texts(list.window.decorView).containsAll(expected) }

        val edit = Robolectric.buildActivity(ContractEditActivity::class.java, ContractEditActivity.createContractIntent(app, key)).setup().get()
        val editForm = TextInputFormBinding2.bind(frame(edit))
        // Waiting for the name first means the form has loaded, so the text can then be asserted
        // once without waiting.
        LocalServices.until { editForm.emailInput.text.toString() == "Standard terms" }
        assertEquals("Payment is due within 30 days.", editForm.nameInput.text.toString())
    }
}
