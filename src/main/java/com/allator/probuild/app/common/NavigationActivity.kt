/*
 * Launches screens that each run one navigation graph inside this activity. Every companion
 * factory goes through createNavIntent, which stores a graph resource ID and an optional
 * start-arguments Bundle (the arguments of a generated Directions object) as extras. onCreate
 * reads those two extras back under the same keys and builds the NavHostFragment that hosts the
 * graph, so a key changed on one side must change on the other. Factories whose graph takes no
 * start arguments pass a null bundle.
 */
package com.allator.probuild.app.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.allator.probuild.R
import com.allator.probuild.app.documents.data.EmailComposerData
import com.allator.probuild.app.projects.model.PostOpenMode
import app.injection.PostOpenDirections
import app.injection.PostStartDirections
import app.injection.ProjectOverviewDirections
import app.injection.ProjectStartDirections
import navigation.DashboardGraphDirections
import navigation.DocumentGraphDirections
import navigation.EmailComposerGraphDirections
import navigation.LoginGraphDirections
import navigation.MessagesGraphDirections
import navigation.NotificationsGraphDirections
import navigation.OnboardingGraphDirections
import navigation.PreferencesGraphDirections
import navigation.RegisterGraphDirections
import navigation.ReportGraphDirections
import navigation.TeamGraphDirections
import navigation.UserGraphDirections

class NavigationActivity() : BaseNavigationActivity() {

    companion object intents {

        /**
         * Writes both extras under the exact string keys onCreate reads. A null
         * startDestinationArgs is stored as a null extra, which getBundleExtra later returns as
         * null.
         */
        private fun createNavIntent(context: Context, graphId: Int, startDestinationArgs: Bundle?): Intent {
            return Intent(context, NavigationActivity::class.java).apply {
                putExtra("EXTRA_NAV_GRAPH_ID", graphId)
                putExtra("EXTRA_NAV_START_DESTINATION_ARGS", startDestinationArgs)
            }
        }

        /**
         * clientKey may be null, which makes a new client.
         */
        fun createClientEditIntent(context: Context, clientKey: String?) =
            createNavIntent(context, R.navigation.login_graph, LoginGraphDirections.actionStart(clientKey).arguments)

        /**
         * Unlike createClientEditIntent, this needs a non-null clientKey and hands it to
         * onboarding_graph's start action.
         */
        fun createClientIntent(context: Context, clientKey: String) =
            createNavIntent(context, R.navigation.onboarding_graph, OnboardingGraphDirections.actionStart(clientKey).arguments)

        // Clients
        fun createClientListIntent(context: Context, isSelecting: Boolean) =
            createNavIntent(context, R.navigation.register_graph, RegisterGraphDirections.actionStart(isSelecting).arguments)

        @JvmStatic
        fun createClockInIntent(context: Context) =
            createNavIntent(context, R.navigation.dashboard_graph, DashboardGraphDirections.actionStart().arguments)

        // Contracts
        fun createContractListIntent(context: Context, isSelecting: Boolean) =
            createNavIntent(context, R.navigation.notifications_graph, NotificationsGraphDirections.actionStart(isSelecting).arguments)

        /**
         * Opens the document graph by key alone. The two trailing nulls are the slots that
         * createEstimateIntent and createInvoiceIntent fill instead, each with a null key first.
         */
        fun createDocumentIntent(context: Context, documentKey: String) =
            createNavIntent(context, R.navigation.document_nav_graph, DocumentGraphDirections.actionStart(documentKey, null, null).arguments)

        // Estimates are documents
        fun createEstimateIntent(context: Context, estimateKey: String?) =
            createNavIntent(context, R.navigation.document_nav_graph, DocumentGraphDirections.actionStart(null, "V4_estimateGeneric", estimateKey).arguments)

        // Invoices are documents
        fun createInvoiceIntent(context: Context, invoiceKey: String?) =
            createNavIntent(context, R.navigation.document_nav_graph, DocumentGraphDirections.actionStart(null, "V4_invoiceGeneric", invoiceKey).arguments)

        @JvmStatic
        fun createReportIntent(context: Context, isSelecting: Boolean) =
            createNavIntent(context, R.navigation.report_graph, ReportGraphDirections.actionStart(isSelecting).arguments)

        // Email: the document's preview, from which the email composer opens
        fun createDocumentPreviewIntent(context: Context, documentKey: String, data: EmailComposerData? = null) =
            createNavIntent(context, R.navigation.emailcomposer_graph, EmailComposerGraphDirections.actionStart(documentKey, data).arguments)

        /**
         * Passes a null bundle, so profile_graph starts with no arguments set.
         */
        fun createHelpAndFeedbackIntent(context: Context) =
            createNavIntent(context, R.navigation.profile_graph, null)

        fun createItemListIntent(context: Context, isSelecting: Boolean) =
            createNavIntent(context, R.navigation.preferences_graph, PreferencesGraphDirections.actionStart(isSelecting).arguments)

        fun createHelpIntent(context: Context) =
            createNavIntent(context, R.navigation.help_graph, null)

        /**
         * projectKey may be null here, while every other project and post factory below requires a
         * non-null projectKey.
         */
        fun createProjectEditIntent(context: Context, projectKey: String?) =
            createNavIntent(context, R.navigation.messages_graph, MessagesGraphDirections.actionStart(projectKey).arguments)

        /**
         * Uses ProjectStartDirections.create instead of a graph's actionStart. As with every
         * factory here, only its arguments Bundle is kept, never the action itself.
         */
        fun createProjectMembersIntent(context: Context, projectKey: String) =
            createNavIntent(context, R.navigation.project_graph, ProjectStartDirections.create(projectKey).arguments)

        /**
         * postKey, actionKeyOnFirstLoad and documentKeyToAdd are all String? and passed
         * positionally in this order, so swapping two of them at a call site still compiles but
         * mixes up the values.
         */
        fun createPostEditIntent(context: Context, projectKey: String, postKey: String?, actionKeyOnFirstLoad: String?, documentKeyToAdd: String?) =
            createNavIntent(context, R.navigation.job_graph, PostStartDirections.create(projectKey, postKey, actionKeyOnFirstLoad, documentKeyToAdd).arguments)

        @JvmStatic
        fun createPostDetailIntent(context: Context, projectKey: String, postKey: String, postOpenMode: PostOpenMode) =
            createNavIntent(context, R.navigation.post_graph, PostOpenDirections.create(projectKey, postKey, postOpenMode).arguments)

        fun createProjectTimesheetsIntent(context: Context, projectKey: String) =
            createNavIntent(context, R.navigation.schedule_nav_graph, ProjectOverviewDirections.create(projectKey).arguments)

        fun createSettingsIntent(context: Context) =
            createNavIntent(context, R.navigation.search_graph, null)

        fun createBusinessProfileIntent(context: Context) =
            createNavIntent(context, R.navigation.calendar_graph, null)

        @JvmStatic
        fun createTeamIntent(context: Context, isSelecting: Boolean) =
            createNavIntent(context, R.navigation.team_graph, TeamGraphDirections.actionStart(isSelecting).arguments)

        @JvmStatic
        fun createUserIntent(context: Context, userKey: String) =
            createNavIntent(context, R.navigation.user_graph, UserGraphDirections.actionStart(userKey).arguments)
    }

    /**
     * On first creation the graph comes from the launching intent's extras. On recreation the
     * restored fragment is left in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the fragment lookup and transaction, since R.id.nav_host is a container
        // in this layout.
        setContentView(R.layout.activity_navigation)

        // Only attach a new NavHostFragment when none has been restored yet
        if (supportFragmentManager.findFragmentById(R.id.nav_host) == null) {
            // Reached only on first creation, because a restored host keeps its back stack and
            // replacing it would restart the graph at its start destination. -1 is what is
            // returned when the intent has no graph ID extra.
            val navGraphId = intent.getIntExtra("EXTRA_NAV_GRAPH_ID", -1)
            val startDestinationArgs = intent.getBundleExtra("EXTRA_NAV_START_DESTINATION_ARGS")

            // The bundle becomes the start destination's arguments. A null bundle means it starts
            // with none.
            val navHostFragment = NavHostFragment.create(navGraphId, startDestinationArgs)
            // Making the host the primary navigation fragment lets it take system back presses and
            // pop its own back stack before the activity finishes.
            supportFragmentManager.beginTransaction()
                .replace(R.id.nav_host, navHostFragment)
                .setPrimaryNavigationFragment(navHostFragment)
                .commit()
        }
    }
}
