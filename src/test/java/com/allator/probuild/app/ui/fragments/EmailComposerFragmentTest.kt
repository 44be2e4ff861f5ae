/*
 * Signs a team in and writes its encrypted company name and email. It then hosts
 * document_nav_graph in a NavHostFragment on MainActivity, starting at signatureFragment, and
 * navigates to the email composer as the document dialog does. The button found as cancel_button
 * is clicked twice. The first click has no recipient and must produce the notes layout's error and
 * no result. The second has a padded address and must store an EmailComposerData result in the
 * opener's saved state and return to signatureFragment.
 */
package com.allator.probuild.app.ui.fragments

import android.widget.Button
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.app.R
import com.allator.probuild.app.documents.data.EmailComposerData
import com.allator.probuild.app.documents.ui.DocumentDialogDirections
import com.allator.probuild.app.ui.MainActivity
import com.allator.probuild.app.ui.widget.TextInputValidatorLayout
import com.allator.probuild.app.util.SecretCrypto
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The email composer, opened as the document preview opens it: sending with no recipient shows the composer's own
 * error and returns nothing; with an address it hands the composed email back to the screen that opened it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class EmailComposerFragmentTest {

    @Test
    fun noRecipientShowsTheErrorAndAnAddressReturnsTheEmail() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        LocalServices.signIn(component.userSessionManager(), "teamEmail", "userEmail")
        // This is the team secret that the info values below are encrypted with.
        val teamSecret = component.userSessionManager().currentUser.encodedAesTeamSecret
        // The business has its company email set.
        FirebaseDatabase.getInstance().getReference("teams/teamEmail/info").setValue(mapOf(
            "name" to SecretCrypto.encryptAesWithSecret(teamSecret, "Dale's Decks"),
            "email" to SecretCrypto.encryptAesWithSecret(teamSecret, "office@daledecks.test")))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = NavHostFragment()
        // commitNow adds the host synchronously, so its navController is usable on the next line.
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val nav = host.navController
        // Changing the start destination makes signatureFragment the back-stack entry that opens
        // the composer.
        nav.graph = nav.navInflater.inflate(R.navigation.document_nav_graph).apply { setStartDestination(R.id.signatureFragment) }
        // The entry is captured before navigating, because the composer's result is read from its
        // savedStateHandle under EmailComposerFragment's class name.
        val opener = nav.currentBackStackEntry!!
        val open = DocumentDialogDirections.startEmailComposer(EmailComposerData(
            documentKey = "doc1", emailSubject = "Estimate 1", emailMessage = "Please find the estimate attached."))
        nav.navigate(open.actionId, open.arguments)
        fun view() = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        // The composer must be the primary fragment, and its name_input must already hold the
        // team's stored email.
        LocalServices.until { host.childFragmentManager.primaryNavigationFragment is EmailComposerFragment &&
            view().findViewById<EditText>(R.id.name_input).text.toString() == "office@daledecks.test" }

        val send = view().findViewById<Button>(R.id.cancel_button)
        send.performClick()
        LocalServices.until { true }
        assertEquals(app.getString(R.string.send_email_optional), view().findViewById<TextInputValidatorLayout>(R.id.notes_layout).error)
        assertNull(opener.savedStateHandle.get<EmailComposerData>(EmailComposerFragment::class.java.name))

        // The padded value checks trimming: emailTo is asserted without the surrounding spaces.
        view().findViewById<EditText>(R.id.notes_input).setText(" client@example.com ")
        send.performClick()
        LocalServices.until { opener.savedStateHandle.get<EmailComposerData>(EmailComposerFragment::class.java.name) != null }
        val sent = opener.savedStateHandle.get<EmailComposerData>(EmailComposerFragment::class.java.name)!!
        assertEquals(listOf("doc1", "client@example.com", "Estimate 1"), listOf(sent.documentKey, sent.emailTo, sent.emailSubject))
        // The composer has been popped, leaving its opener as the current destination.
        assertEquals(R.id.signatureFragment, nav.currentDestination!!.id)
    }
}
