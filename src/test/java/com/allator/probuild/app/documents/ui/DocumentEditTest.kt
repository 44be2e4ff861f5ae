package com.allator.probuild.app.documents.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FormScreenBinding
import app.databinding.NestedScrollCardBinding
import app.databinding.ProgressFormBinding2
import app.databinding.SpinnerFormBinding
import app.databinding.TextInputFormBinding
import app.ui.auth.AuthOptionsFragment
import app.ui.auth.BusinessSignUpFragment
import app.ui.auth.PhoneNumberFragment
import app.ui.auth.ProgressVerifyFragment
import app.ui.auth.VerifyCodeFragment
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.ui.NewUserActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The form editor of a new user's business, opened as the documents list's create menu opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class DocumentEditTest {

    /** A new user creates a business through the sign-in screens, against the backend stand-in. */
    private fun createBusiness() {
        val activity = Robolectric.buildActivity(NewUserActivity::class.java).setup().get()
        fun <T : Fragment> shown(type: Class<T>): T {
            LocalServices.until { activity.supportFragmentManager.findFragmentById(R.id.frame).let { type.isInstance(it) && it!!.view != null } }
            return type.cast(activity.supportFragmentManager.findFragmentById(R.id.frame))!!
        }
        NestedScrollCardBinding.bind(shown(AuthOptionsFragment::class.java).requireView()).primaryButton.performClick()
        SpinnerFormBinding.bind(shown(PhoneNumberFragment::class.java).requireView()).run {
            primaryInput.setText("2025551101")
            secondaryButton.performClick()
        }
        ProgressFormBinding2.bind(shown(ProgressVerifyFragment::class.java).requireView()).secondaryButton.performClick()
        TextInputFormBinding.bind(shown(VerifyCodeFragment::class.java).requireView()).run {
            inputEditText.setText("123456")
            cancelButton.performClick()
        }
        FormScreenBinding.bind(shown(BusinessSignUpFragment::class.java).requireView()).run {
            emailInput.setText("Dale's Decks")
            passwordInput.setText("Dale")
            confirmPasswordInput.setText("Cooper")
            prebuiltActionButton.performClick()
        }
        LocalServices.until { shadowOf(activity).peekNextStartedActivity() != null }
    }

    /** The editor fragment of the document graph that an activity shows. */
    private fun editor(activity: AppCompatActivity): DocumentEditFragment {
        LocalServices.until { activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments.orEmpty().any { it is DocumentEditFragment && it.view != null } }
        return activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.filterIsInstance<DocumentEditFragment>().single()
    }

    /** The texts that the editor's element rows show (labels, values, buttons and field hints), row by row. */
    private fun rows(fragment: DocumentEditFragment): List<List<String>> {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        fun texts(view: View): List<String> = when (view) {
            is TextInputLayout -> listOfNotNull(view.hint?.toString()) + texts(view.getChildAt(0))
            is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.visibility == View.VISIBLE }
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    @Test
    fun aNewInvoiceShowsItsElements() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        createBusiness()

        // As the documents list's "Create invoice" opens it.
        val activity = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.intents.createInvoiceIntent(app, null))
            .setup().get()
        val fragment = editor(activity)
        LocalServices.until { rows(fragment).isNotEmpty() }
        assertTrue(rows(fragment).flatten().contains("Select client"))
    }
}
