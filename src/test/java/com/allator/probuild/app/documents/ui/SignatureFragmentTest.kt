/*
 * Drives SignatureFragment inside a NavHostFragment added to MainActivity, with the document
 * graph's start destination switched to the signature screen. Each test starts local services and
 * signs a user in, then feeds synthetic MotionEvents to the SignaturePad and taps the button with
 * id clear_button. The FileMetadata that the fragment sends through a ParcelableResultChannel is
 * caught in a local variable. The first test reopens the screen with that metadata, confirms the
 * discard dialog and checks that the stored file is gone. The second test triggers the toolbar's
 * clear item on an empty pad before drawing.
 */
package com.allator.probuild.app.documents.ui

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import app.lifecycle2.ParcelableResultChannel
import com.allator.probuild.LocalServices
import com.allator.probuild.app.R
import com.allator.probuild.app.common.data.FileMetadata
import com.allator.probuild.app.ui.MainActivity
import com.github.gcacace.signaturepad.views.SignaturePad
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Signature capture, in the document graph as the editor opens it: a drawn signature is saved to the device
 * store and handed back; opened again it shows, and the discard dialog's OK deletes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class SignatureFragmentTest {

    /**
     * Signs in under fixed team and user keys through the component's session manager; both tests
     * call it after LocalServices.start and before building MainActivity.
     */
    private fun signIn(component: ApplicationComponent) {
        LocalServices.signIn(component.userSessionManager(), "teamSignature", "userSignature")
    }

    /**
     * Builds a single-pointer MotionEvent whose down time and event time are the same and
     * dispatches it straight to the pad, so x and y are in the pad's own coordinates.
     */
    private fun touch(pad: SignaturePad, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun drawnSignatureIsStoredShownAgainAndDiscardedAfterConfirmation() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        // The application is cast to BaseApplication to reach its generated component, and the
        // sign-in happens before MainActivity is built.
        signIn((app as BaseApplication).generatedComponent() as ApplicationComponent)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = NavHostFragment()
        // commitNow adds the host synchronously, so its navController can be used on the next
        // line.
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val nav = host.navController
        // The inflated graph's start destination is replaced before the graph is set, so setting
        // it opens SignatureFragment directly.
        nav.graph = nav.navInflater.inflate(R.navigation.document_nav_graph).apply { setStartDestination(R.id.signatureFragment) }
        var result: FileMetadata? = null
        // The observer is registered on the host's child FragmentManager with the activity as
        // lifecycle owner; each result overwrites result, so the test sees the latest one.
        ParcelableResultChannel(SignatureFragment::class).observe(host.childFragmentManager, main) { result = it as FileMetadata }
        // The fragment is looked up again on each call, because navigating to the signature
        // destination a second time puts a new fragment in the primary slot.
        fun signature() = host.childFragmentManager.primaryNavigationFragment as SignatureFragment
        // The test waits for the fragment's view, since requireView below would throw before the
        // view exists.
        LocalServices.until { host.childFragmentManager.primaryNavigationFragment?.view != null }

        // The pictures are scaled on a worker thread; Robolectric's graphics are set up here first, on the
        // test's thread (their first setup on a worker thread never ends here).
        Bitmap.createScaledBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 4, 4, true)
            .compress(Bitmap.CompressFormat.PNG, 100, java.io.ByteArrayOutputStream())
        // Draw a stroke and save it.
        val pad = signature().requireView().findViewById<SignaturePad>(R.id.signature_pad)
        touch(pad, MotionEvent.ACTION_DOWN, 20f, 20f)
        // Ten moves go from (30, 25) to (120, 70), 10 px right and 5 px down per step; between the
        // down at (20, 20) and the up at (130, 75) they make one stroke.
        for (i in 1..10) touch(pad, MotionEvent.ACTION_MOVE, 20f + 10 * i, 20f + 5 * i)
        touch(pad, MotionEvent.ACTION_UP, 130f, 75f)
        // Lifting the pen saves the stroke; Save is ignored while that save runs.
        val save = signature().requireView().findViewById<Button>(R.id.clear_button)
        // The tap sits inside the condition block, so every evaluation taps the button again until
        // a result arrives.
        LocalServices.until { save.performClick(); result != null }
        // The result's devicePath is relative to the secure folder under filesDir; a nonzero
        // length shows that bytes were written.
        val stored = File(app.filesDir, "secure/" + result!!.devicePath)
        assertTrue(stored.length() > 0)

        // Opened with the stored file, the signature shows; its discard is confirmed.
        nav.navigate(R.id.signatureFragment, bundleOf("stateSignatureFile" to result))
        // The earlier metadata goes in under the argument name stateSignatureFile; isEmpty turning
        // false shows that the stored picture was loaded back onto the pad.
        LocalServices.until { signature().view?.findViewById<SignaturePad>(R.id.signature_pad)?.isEmpty == false }
        // The toolbar must hold exactly one ImageButton child; single() fails the test on none or
        // several, and tapping that button leads to the discard dialog.
        val toolbar = signature().requireView().findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ImageButton>().single().performClick()
        LocalServices.until { nav.currentDestination?.id == R.id.signatureDiscardDialog }
        // The dialog fragment sits in the host's child manager; its dialog is cast to AppCompat's
        // AlertDialog so the title view and buttons can be read.
        val dialog = host.childFragmentManager.fragments.filterIsInstance<SignatureDiscardDialog>().single().dialog as AlertDialog
        // The title is looked up by AppCompat's alertTitle id, which matches the AppCompat dialog
        // class in use.
        assertEquals(app.getString(R.string.signature_pad_discard_title), dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Deletion and navigation are awaited together: the file must be gone and only one entry
        // may remain on the back stack.
        LocalServices.until { !stored.exists() && nav.previousBackStackEntry == null }
        assertFalse(stored.exists())
    }

    /**
     * The setup matches the first test; the difference is that clear runs before any signature
     * exists.
     */
    @Test
    fun clearingAnEmptyPadStillLetsASignatureBeSaved() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        signIn((app as BaseApplication).generatedComponent() as ApplicationComponent)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = NavHostFragment()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val nav = host.navController
        nav.graph = nav.navInflater.inflate(R.navigation.document_nav_graph).apply { setStartDestination(R.id.signatureFragment) }
        var result: FileMetadata? = null
        ParcelableResultChannel(SignatureFragment::class).observe(host.childFragmentManager, main) { result = it as FileMetadata }
        fun signature() = host.childFragmentManager.primaryNavigationFragment as SignatureFragment
        LocalServices.until { host.childFragmentManager.primaryNavigationFragment?.view != null }
        Bitmap.createScaledBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 4, 4, true)
            .compress(Bitmap.CompressFormat.PNG, 100, java.io.ByteArrayOutputStream())

        // Clear is tapped while nothing is stored yet; a signature drawn after it is still saved.
        val toolbar = signature().requireView().findViewById<Toolbar>(R.id.toolbar)
        // The toolbar menu is filled after the view exists, so the clear item is waited for before
        // it is triggered.
        LocalServices.until { toolbar.menu.findItem(R.id.clearItem) != null }
        // performIdentifierAction returns true only when an item with that id is found and
        // performed.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.clearItem, 0))
        val pad = signature().requireView().findViewById<SignaturePad>(R.id.signature_pad)
        touch(pad, MotionEvent.ACTION_DOWN, 20f, 20f)
        for (i in 1..10) touch(pad, MotionEvent.ACTION_MOVE, 20f + 10 * i, 20f + 5 * i)
        touch(pad, MotionEvent.ACTION_UP, 130f, 75f)
        val save = signature().requireView().findViewById<Button>(R.id.clear_button)
        // Save is retried the same way as in the first test.
        LocalServices.until { save.performClick(); result != null }
        // A nonempty file under the secure folder shows that the earlier clear did not stop the
        // later save.
        assertTrue(File(app.filesDir, "secure/" + result!!.devicePath).length() > 0)
    }
}
