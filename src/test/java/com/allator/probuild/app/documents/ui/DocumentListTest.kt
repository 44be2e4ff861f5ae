package com.allator.probuild.app.documents.ui

import androidx.lifecycle.ViewModelProvider
import app.data.DataStore
import app.data.DbPath
import app.documents.viewmodel.CreateMenuViewModel
import app.ui3.DocumentsListItemViewData
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.app.common.model.api.FirebaseDataApi
import documentlist.DocumentListItemData
import kotlinx.coroutines.runBlocking
import com.allator.probuild.LocalServices
import com.allator.probuild.app.common.NavigationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** More -> Documents: the user's document list of a new business and its search. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class DocumentListTest {

    /** A new user creates a business through the sign-in screens, against the backend stand-in. */
    private fun createBusiness() {
        LocalServices.newBusiness("2025550191", "Dale's Decks", "Dale", "Cooper")
    }

    @Test
    fun emptyListThenSavedDocumentsAndTheirSearch() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        createBusiness()

        // As the More menu's "Documents" opens it.
        val list = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.intents.createReportIntent(app, false))
            .setup().get()
        val fragment = LocalServices.until { list.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments.orEmpty().any { it is DocumentUserListFragment } }
            .let { list.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.filterIsInstance<DocumentUserListFragment>().single() }
        val viewModel = ViewModelProvider(fragment)[CreateMenuViewModel::class.java]
        // What the screen shows (its view data: Robolectric does not always lay Compose out).
        LocalServices.until { viewModel.viewState.value?.status?.isEmpty == true }
        val empty = viewModel.viewState.value!!
        assertEquals("My documents", empty.title)
        assertEquals("No documents yet", empty.status.empty!!.title)
        assertEquals("Search documents", empty.status.searchPlaceholder)
        // A new business's creator is its admin, who may open the team's list.
        assertEquals("View all", empty.viewAllButtonText)

        // Two saved documents, listed where the editor's save lists them (the user's list and the team's).
        val user = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager().currentUser!!
        val batch = DataStore(FirebaseDataApi()).createBatch()
        mapOf("doc1" to DocumentListItemData(documentType = "invoice", number = 1.0, total = 250.0, clientKey = "c1", clientName = "Acme Ltd"),
            "doc2" to DocumentListItemData(documentType = "estimate", number = 2.0, total = 90.0, clientKey = "c2", clientName = "Bolt Co"))
            .forEach { (key, item) ->
                batch.set(DbPath.DocumentsListItem(user.teamKey, user.userKey, key), item)
                batch.set(DbPath.DocumentsListAllItem(user.teamKey, key), item)
            }
        assertTrue(runBlocking { batch.commit() })
        // The rows the screen shows: type and number, client, total.
        fun rows() = viewModel.viewState.value!!.items.map { it as DocumentsListItemViewData }
            .map { listOf(it.documentName, it.client.text, it.total) }
        LocalServices.until { rows().size == 2 }
        assertEquals(setOf(listOf("Invoice 1", "Acme Ltd", "$250.00"), listOf("Estimate 2", "Bolt Co", "$90.00")), rows().toSet())
        // The search matches the client's name whatever its case, and the type with its number.
        viewModel.presenter.search("acme")
        LocalServices.until { rows().size == 1 }
        assertEquals("Acme Ltd", rows().single()[1])
        viewModel.presenter.search("estimate 2")
        LocalServices.until { rows().singleOrNull()?.get(1) == "Bolt Co" }
        viewModel.presenter.search("")
        LocalServices.until { rows().size == 2 }
    }
}
