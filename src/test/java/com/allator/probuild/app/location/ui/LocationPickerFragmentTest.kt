/*
 * Opens LocationPickerFragment as the only destination of a graph built in code inside
 * NavigationActivity. The test types an address into the search field and taps the footer, then
 * checks that the picker sends back a ListEntry with that text through a
 * SerializableResultChannel. The activity is started with its help-and-feedback intent, and its
 * nav_host graph is then replaced by one that starts at the picker.
 */
package com.allator.probuild.app.location.ui

import android.widget.EditText
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import app.databinding.RecyclerScreenBinding
import app.lifecycle2.SerializableResultChannel
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import model.ListEntry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The location picker hands the address typed into it back to the screen that opened it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class, LocalServices.FusedLocation::class])
class LocationPickerFragmentTest {

    @Test
    fun aTypedAddressIsReturnedToTheOpeningScreen() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val activity = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.createHelpAndFeedbackIntent(app)).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        host.navController.graph = host.navController.createGraph(startDestination = "picker") {
            fragment<LocationPickerFragment>("picker")
        }
        var picked: ListEntry? = null
        // The observer is registered before the picker's view exists, so a result sent as soon as
        // the footer is tapped reaches it.
        SerializableResultChannel(LocationPickerFragment::class).observe(host.childFragmentManager, activity) { picked = it as ListEntry }
        LocalServices.until { host.childFragmentManager.fragments.any { it is LocationPickerFragment && it.view != null } }
        val picker = host.childFragmentManager.fragments.filterIsInstance<LocationPickerFragment>().single()
        // The picker's view is bound as a RecyclerScreenBinding, which gives typed access to its
        // search field and footer.
        val binding = RecyclerScreenBinding.bind(picker.requireView())
        binding.searchInput.setText("12 Main Street, Springfield")
        // Tapping the footer hands back the search field's text, which the assertion below
        // compares with what was typed.
        binding.footerLayout.performClick()
        LocalServices.until { picked != null }
        assertEquals("12 Main Street, Springfield", picked!!.text)
    }
}
