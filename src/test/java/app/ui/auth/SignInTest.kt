/*
 * Drives NewUserActivity's sign-in screens under Robolectric by finding the fragment shown in
 * R.id.frame and clicking through its view binding, with LocalServices started before every test
 * and polled through LocalServices.until while screens change. The helpers chain: phoneAndCode
 * walks the choice, phone, progress and code screens; createBusinessWithPassword continues through
 * the business form and password creation; logInAgain resets the user session and logs back in
 * through the business list. Most tests end by waiting for an intent that starts MainActivity.
 */
package app.ui.auth

import android.content.Intent
import android.text.InputType
import android.widget.EditText
import android.view.View
import androidx.fragment.app.Fragment
import app.databinding.DetailFormBinding
import app.databinding.FormCoordinatorBinding
import app.databinding.FormScreenBinding
import app.databinding.NestedScrollCardBinding
import app.databinding.ProgressFormBinding2
import app.databinding.RecyclerPageBinding
import app.databinding.SpinnerFormBinding
import app.databinding.TextInputFormBinding
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.google.android.material.textfield.TextInputLayout
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.allator.probuild.app.ui.ChangePasswordActivity
import com.allator.probuild.app.ui.MainActivity
import com.allator.probuild.app.ui.NewUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Sign-in through NewUserActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class SignInTest {

    /**
     * Set by open() or by logoThenSignInChoice; screen() and shown() read it, so a test assigns it
     * before using them, and logInAgain replaces it with a new activity.
     */
    private lateinit var activity: NewUserActivity

    @Before
    fun start() {
        // Runs before every test, so the services are up before any activity is built.
        LocalServices.start(RuntimeEnvironment.getApplication())
    }

    private fun open() {
        // setup() takes the activity through create, start, resume and visible in one call.
        activity = Robolectric.buildActivity(NewUserActivity::class.java).setup().get()
    }

    /**
     * Null while nothing has been added to the frame container.
     */
    private fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.frame)

    /**
     * Waits through LocalServices.until until the frame holds a fragment of the wanted class whose
     * view exists, then casts it; callers' requireView() depends on that view check.
     */
    private fun <T : Fragment> shown(type: Class<T>): T =
        LocalServices.until { type.isInstance(screen()) && screen()!!.view != null }.let { type.cast(screen()) }

    /** From the sign-in choice ("Create a business", else "Log in") through the phone and the stand-in's code. */
    private fun phoneAndCode(number: String, createBusiness: Boolean = true) {
        val options = NestedScrollCardBinding.bind(shown(AuthOptionsFragment::class.java).requireView())
        (if (createBusiness) options.primaryButton else options.secondaryButton).performClick()
        // The number goes into primaryInput, and secondaryButton submits it.
        val phone = SpinnerFormBinding.bind(shown(PhoneNumberFragment::class.java).requireView())
        phone.primaryInput.setText(number)
        phone.secondaryButton.performClick()
        // This button moves on to typing the code by hand instead of waiting for it.
        ProgressFormBinding2.bind(shown(ProgressVerifyFragment::class.java).requireView()).secondaryButton.performClick()
        val code = TextInputFormBinding.bind(shown(VerifyCodeFragment::class.java).requireView())
        // This code is accepted, while phoneSignIn shows "999999" being refused.
        code.inputEditText.setText("123456")
        // cancelButton is the button that submits the typed code on this screen.
        code.cancelButton.performClick()
    }

    /** A new business that wants a password, through the create-password screen. */
    /** A password field hides what is typed. */
    private fun assertHidden(vararg fields: EditText) = fields.forEach {
        // The check is exact equality: TYPE_CLASS_TEXT (1) or TYPE_TEXT_VARIATION_PASSWORD (128)
        // gives 129, so any other flag or a visible-password variation fails it.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, it.inputType)
    }

    private fun createBusinessWithPassword(number: String, business: String, firstName: String, lastName: String) {
        phoneAndCode(number)
        // The three inputs take the business name, first name and last name in that order,
        // whatever the binding names say.
        val form = FormScreenBinding.bind(shown(BusinessSignUpFragment::class.java).requireView())
        form.emailInput.setText(business)
        form.passwordInput.setText(firstName)
        form.confirmPasswordInput.setText(lastName)
        // With the switch checked, the form leads to CreatePasswordFragment; createBusinessSignsIn
        // leaves it unchecked and goes straight to MainActivity.
        form.switchButton.isChecked = true
        form.prebuiltActionButton.performClick()
        val create = FormCoordinatorBinding.bind(shown(CreatePasswordFragment::class.java).requireView())
        assertHidden(create.primaryInput, create.secondaryInput)
        // Both fields get the same text so they match; logInAgain later expects this password to
        // be accepted.
        create.primaryInput.setText("s3cret-pass")
        create.secondaryInput.setText("s3cret-pass")
        create.actionButton.performClick()
    }

    @Test
    fun logoThenSignInChoice() {
        // Before its first layout the activity shows the logo, which then hands over to the choice.
        val controller = Robolectric.buildActivity(NewUserActivity::class.java).create().start().resume()
        activity = controller.get()
        // The activity has been resumed but not made visible, so the logo is still the screen in
        // the frame.
        assertEquals(LogoFragment::class.java, screen()!!.javaClass)
        // Once visible, the logo hands over and AuthOptionsFragment takes the frame.
        controller.visible()
        val options = NestedScrollCardBinding.bind(shown(AuthOptionsFragment::class.java).requireView())
        assertEquals(activity.getString(R.string.label_create_business), options.primaryButton.text.toString())
        // The secondary button is the log-in path that logInAgain takes.
        assertEquals(View.VISIBLE, options.secondaryButton.visibility)
    }

    @Test
    fun phoneSignIn() {
        open()
        NestedScrollCardBinding.bind(shown(AuthOptionsFragment::class.java).requireView()).secondaryButton.performClick()
        val phone = SpinnerFormBinding.bind(shown(PhoneNumberFragment::class.java).requireView())
        // Submitting an empty number keeps the phone screen open and sets the invalid-number error
        // on primaryInputLayout.
        phone.secondaryButton.performClick()
        assertEquals(activity.getString(R.string.invalid_phone_number_please_enter_a_valid_phone_number),
            phone.primaryInputLayout.error.toString())

        phone.primaryInput.setText("2025550143")
        phone.secondaryButton.performClick()
        // The code is awaited by SMS; the person types it in instead.
        ProgressFormBinding2.bind(shown(ProgressVerifyFragment::class.java).requireView()).secondaryButton.performClick()
        val code = TextInputFormBinding.bind(shown(VerifyCodeFragment::class.java).requireView())
        code.inputEditText.setText("999999")
        code.cancelButton.performClick()
        // The refusal arrives later, so the test waits until the caption is both visible and
        // non-empty.
        LocalServices.until { code.captionText.visibility == View.VISIBLE && code.captionText.text.isNotEmpty() }
        // The backend refuses it (invalid_access_code); the screen shows its general message for that.
        assertEquals(activity.getString(R.string.message_unknown_error), code.captionText.text.toString())

        code.inputEditText.setText("123456")
        code.cancelButton.performClick()
        // Because this run came through "Log in", an accepted code leads to the business list.
        shown(BusinessListFragment::class.java)
    }

    @Test
    fun createBusinessSignsIn() {
        open()
        phoneAndCode("2025550144")
        // Reached through phoneAndCode's default, which takes the create-business path.
        val form = FormScreenBinding.bind(shown(BusinessSignUpFragment::class.java).requireView())
        form.emailInput.setText("Dale's Decks")
        form.passwordInput.setText("Dale")
        form.confirmPasswordInput.setText("Cooper")
        // The switch stays unchecked here, so submitting starts MainActivity directly.
        form.prebuiltActionButton.performClick()
        // peekNextStartedActivity polls without consuming the intent; nextStartedActivity then
        // removes it from the shadow's queue.
        val next = LocalServices.until { shadowOf(activity).peekNextStartedActivity() != null }
            .let { shadowOf(activity).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Building MainActivity from that intent and checking that it is not finishing shows the
        // new session is accepted.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertFalse(main.isFinishing)
    }

    @Test
    fun createBusinessWithPasswordSetsItUp() {
        open()
        createBusinessWithPassword("2025550146", "Audrey's Roofs", "Audrey", "Horne")
        // Only peeks, so the MainActivity intent is left in the queue.
        LocalServices.until { shadowOf(activity).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun passwordLogIn() {
        open()
        createBusinessWithPassword("2025550147", "Lucy's Tiles", "Lucy", "Moran")
        // nextStartedActivity consumes the MainActivity intent here, so the wait in logInAgain
        // matches only a later start.
        LocalServices.until { shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        logInAgain("2025550147", "wrong-pass", "s3cret-pass")
    }

    @Test
    fun changePassword() {
        open()
        createBusinessWithPassword("2025552601", "Josie's Floors", "Josie", "Packard")
        LocalServices.until { shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java,
            Intent(activity, ChangePasswordActivity::class.java)).setup().get()
        // Pressing update with an empty field sets the empty-password error on
        // password_text_layout.
        shadowOf(screen).clickMenuItem(R.id.update)
        assertEquals(screen.getString(R.string.edit_text_new_password_empty_error),
            screen.findViewById<TextInputLayout>(R.id.password_text_layout).error.toString())
        screen.findViewById<EditText>(R.id.password_text).setText("n3w-pass")
        shadowOf(screen).clickMenuItem(R.id.update)
        // The screen finishes once the change goes through.
        LocalServices.until { screen.isFinishing }
        // The old password should now be refused and the new one accepted.
        logInAgain("2025552601", "s3cret-pass", "n3w-pass")
    }

    /** The device forgets its users; the person logs in again from the choice with the same phone: refused, then accepted. */
    private fun logInAgain(number: String, refused: String, accepted: String) {
        ((RuntimeEnvironment.getApplication() as BaseApplication).generatedComponent() as ApplicationComponent)
            .userSessionManager().reset()
        // A new NewUserActivity is opened after the reset and replaces activity.
        open()
        // createBusiness = false takes the secondary, log-in button on the choice screen.
        phoneAndCode(number, createBusiness = false)
        // Its single business wants the password: the list shows it, and choosing it asks for the password.
        val chooseBusiness = {
            val list = RecyclerPageBinding.bind(shown(BusinessListFragment::class.java).requireView())
            LocalServices.until { list.recyclerView.childCount > 0 }
            list.recyclerView.getChildAt(0).performClick()
            DetailFormBinding.bind(shown(LoginFragment::class.java).requireView())
        }
        // chooseBusiness waits for the list's first row, clicks it, and returns the LoginFragment
        // binding; it is called again after going back.
        var login = chooseBusiness()
        assertHidden(login.primaryInput)
        login.primaryInput.setText(refused)
        login.actionButton.performClick()
        // The password check answers later, so the test waits for the error before reading it.
        LocalServices.until { login.primaryInputLayout.error != null }
        assertEquals(activity.getString(R.string.error_login_password_invalid), login.primaryInputLayout.error.toString())
        // A failed login drops the chosen business, so the person goes back and chooses it again.
        activity.onBackPressed()
        login = chooseBusiness()
        login.primaryInput.setText(accepted)
        login.actionButton.performClick()
        // The earlier MainActivity intent has already been consumed, so this matches the start
        // that follows the accepted password.
        val next = LocalServices.until { shadowOf(activity).peekNextStartedActivity() != null }
            .let { shadowOf(activity).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // The session from the accepted password is enough for MainActivity to stay open.
        assertFalse(main.isFinishing)
    }
}
