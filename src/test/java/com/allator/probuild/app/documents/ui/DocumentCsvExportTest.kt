/*
 * Signs in and writes two document list items straight into the team's all-documents list in one
 * batch. It then opens the report screen, navigates to DocumentAllListFragment and triggers CSV
 * export through that fragment's ExportCsvViewModel controller. The file's location comes from the
 * view model's ExportCsvReady event or from the share chooser the activity started, whichever is
 * seen first. The test then reads the file from the app cache and checks for a header plus one row
 * per document.
 */
package com.allator.probuild.app.documents.ui

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.actions.ExportAction
import app.data.DataStore
import app.data.DbPath
import app.documents.viewmodel.ExportCsvViewModel
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.common.model.api.FirebaseDataApi
import documentlist.DocumentListItemData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import android.content.Intent
import android.net.Uri
import java.io.File
import org.robolectric.Shadows.shadowOf

/** The team's document list (More -> Documents -> View all) exports its documents to a CSV file. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class DocumentCsvExportTest {

    @Test
    fun exportWritesARowPerDocument() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val users = ((app as BaseApplication).generatedComponent() as ApplicationComponent).userSessionManager()
        LocalServices.signIn(users, "team1211")
        val user = users.currentUser!!
        // One batch writes both items; commit returns whether it succeeded, and that is asserted
        // before any screen opens.
        val batch = DataStore(FirebaseDataApi()).createBatch()
        mapOf("doc1" to DocumentListItemData(documentType = "invoice", number = 1.0, total = 250.0, clientKey = "c1", clientName = "Acme Ltd"),
            "doc2" to DocumentListItemData(documentType = "estimate", number = 2.0, total = 90.0, clientKey = "c2", clientName = "Bolt Co"))
            .forEach { (key, item) -> batch.set(DbPath.DocumentsListAllItem(user.teamKey, key), item) }
        assertTrue(runBlocking { batch.commit() })

        val activity = Robolectric.buildActivity(NavigationActivity::class.java, NavigationActivity.intents.createReportIntent(app, false))
            .setup().get()
        val host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        host.navController.navigate(R.id.action_to_documentAllListFragment)
        // Waits for the fragment to exist with its view, since the view model below is scoped to
        // that fragment.
        LocalServices.until { host.childFragmentManager.fragments.any { it is DocumentAllListFragment && it.view != null } }
        val fragment = host.childFragmentManager.fragments.filterIsInstance<DocumentAllListFragment>().single()
        val viewModel = ViewModelProvider(fragment)[ExportCsvViewModel::class.java]
        // Two loaded items show that the view model has read both batch writes before the export
        // runs.
        LocalServices.until { viewModel.viewState.value?.items?.size == 2 }

        // The list's export menu entry, as its drop-down hands on the action's key.
        viewModel.controller.performAction(ExportAction.EXPORT_CSV.name)
        // The saved file reaches the screen as an event, which shares it; read whichever comes first.
        var path: String? = null
        LocalServices.until {
            // tryReceive does not block, so each poll takes at most one pending event. Otherwise
            // it reads the stream Uri inside the EXTRA_INTENT of the chooser the activity started.
            // An event of any other type is taken from the channel and dropped.
            path = (viewModel.events.tryReceive().getOrNull() as? ExportCsvViewModel.ExportCsvEvent.ExportCsvReady)?.metadata?.devicePath
                ?: shadowOf(activity).nextStartedActivity?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                    ?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.toString()
            path != null
        }
        // The file provider serves it from the cache's share folder (file_provider_paths.xml).
        val uri = Uri.parse(path)
        // The first path segment must be the share folder; the whole Uri path is then resolved
        // under cacheDir.
        assertEquals("share", uri.pathSegments.first())
        // Blank lines are dropped, so a trailing newline is not counted as a row.
        val lines = File(app.cacheDir, uri.path!!).readLines().filter { it.isNotBlank() }
        // A header and a row per document.
        assertEquals(3, lines.size)
        // drop(1) skips the header, and each client name must appear in some data row.
        assertTrue(lines.drop(1).any { "Acme Ltd" in it } && lines.drop(1).any { "Bolt Co" in it })
    }
}
