/*
 * Shows ConfirmationDialogFragment from a plain fragment and checks the views it binds and the
 * ConfirmationResult it sends back. The result channel is observed on the asking fragment's
 * childFragmentManager before show is called; the dialog is then shown in that same manager. The
 * main looper is idled after showing and after each click, so fragment transactions and result
 * delivery have run before the asserts.
 */
package app.dialogs

import android.app.Application
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.lifecycle2.ParcelableResultChannel
import app.model3.DialogViewData
import com.allator.probuild.R
import com.allator.probuild.app.common.ui.dialogs.ConfirmationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The shared confirmation dialog hands the button pressed back to the fragment that showed it,
 * through the fragment-result channel, tagged with the identifier the fragment asked with.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfirmationDialogFragmentTest {

    /**
     * The dialog is destructive by default; cancelReturnsFalse copies it with
     * confirmButtonIsDestructive set to false.
     */
    private val deleteDialog = DialogViewData(
        title = "Delete photo?",
        message = "The photo is removed for everyone.",
        cancelButtonText = "Keep",
        confirmButtonText = "Delete",
        confirmButtonIsDestructive = true
    )

    private fun showFromFragment(viewData: DialogViewData, results: MutableList<Any>): Fragment {
        // The class config gives a plain Application, and a bare FragmentActivity hosts the asking
        // fragment.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val asker = Fragment()
        // commitNow attaches the asker at once, so its childFragmentManager is usable on the next
        // line.
        activity.supportFragmentManager.beginTransaction().add(asker, "asker").commitNow()
        ParcelableResultChannel(ConfirmationDialogFragment::class)
            .observe(asker.childFragmentManager, asker) { results += it }
        ConfirmationDialogFragment.create("delete-photo-7", viewData).show(asker.childFragmentManager, "confirm")
        ShadowLooper.idleMainLooper()
        return asker
    }

    /**
     * Views are looked up in the most recently shown Dialog.
     */
    private fun shownView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    @Test
    fun destructiveConfirmReturnsTrueWithTheIdentifier() {
        val results = mutableListOf<Any>()
        val asker = showFromFragment(deleteDialog, results)

        assertEquals("Delete photo?", (shownView(R.id.panelTitle) as TextView).text.toString())
        assertEquals("The photo is removed for everyone.", (shownView(R.id.tvDescription) as TextView).text.toString())
        // a destructive confirm sits on the third button; the second stays hidden
        assertEquals(View.GONE, shownView(R.id.secondButton).visibility)
        val confirm = shownView(R.id.thirdButton) as Button
        assertEquals("Delete", confirm.text.toString())

        confirm.performClick()
        ShadowLooper.idleMainLooper()

        // Exactly one result arrives, carrying the identifier given to create and true. The
        // confirm tag being gone shows the dialog was dismissed.
        assertEquals(listOf(ConfirmationResult("delete-photo-7", true)), results)
        assertNull(asker.childFragmentManager.findFragmentByTag("confirm"))
    }

    @Test
    fun cancelReturnsFalse() {
        val results = mutableListOf<Any>()
        val asker = showFromFragment(deleteDialog.copy(confirmButtonIsDestructive = false), results)

        // Without the destructive flag the third button is hidden, and the first button, pressed
        // here, answers false.
        assertEquals(View.GONE, shownView(R.id.thirdButton).visibility)
        (shownView(R.id.firstButton) as Button).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(ConfirmationResult("delete-photo-7", false)), results)
        assertNull(asker.childFragmentManager.findFragmentByTag("confirm"))
    }
}
