/*
 * Checks PickContactContract in both directions. createIntent gives an ACTION_PICK intent typed
 * for the contacts directory, and parseResult hands back the returned intent's data Uri only for
 * RESULT_OK with an intent present.
 */
package app.contract

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The client editor's "pick a contact" step: the contract the screen launches for the device's
 * contact picker, and what it hands back.
 */
@RunWith(RobolectricTestRunner::class)
class PickContactContractTest {
    private val contract = PickContactContract()

    @Test
    fun asksThePickerForAContact() {
        val intent = contract.createIntent(RuntimeEnvironment.getApplication(), null)

        assertEquals(Intent.ACTION_PICK, intent.action)
        assertEquals("vnd.android.cursor.dir/contact", intent.type)
    }

    @Test
    fun givesThePickedContactOnlyWhenTheUserChoseOne() {
        val contact = Uri.parse("content://com.android.contacts/contacts/lookup/abc/7")
        val picked = Intent().setData(contact)

        assertEquals(contact, contract.parseResult(Activity.RESULT_OK, picked))
        // A cancel yields null even though the intent carries a contact, and RESULT_OK with no
        // intent also yields null.
        assertNull(contract.parseResult(Activity.RESULT_CANCELED, picked))
        assertNull(contract.parseResult(Activity.RESULT_OK, null))
    }
}
