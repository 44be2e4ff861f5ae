/*
 * Hosts a Compose document preview inside a fragment and turns the screen's callbacks into
 * navigation, printing, an activity launch and activity results. The view model supplies the
 * preview and bottom-sheet data as LiveData, plus an event stream. Two pieces of Compose state
 * kept in the content, a bottom-sheet visibility flag and a pending PrintJob, link those events to
 * the screen. Composable callbacks pass through private companion helpers that take the fragment
 * explicitly and forward to its private methods. The email composer's result returns through the
 * back stack entry, and the document viewer's result returns through an activity result launcher.
 */
package com.allator.probuild.app.documents.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.chat.data.NotificationChannels
import app.contract.PassThroughContract
import app.data2.ProbuildTheme
import app.database.Analytics
import app.database.UserSessionManager
import app.document2.DocumentKey
import app.documents.viewmodel.DocumentActionsViewModel
import app.documents.viewmodel.WebAssetHandler
import app.ui2.navigateSafely
import app.ui2.observeResult
import app.viewdata2.DocumentInfoPreviewViewData
import app.viewdata2.DocumentPreviewViewData
import app.viewdata3.EmailComposeViewData
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.documents.data.EmailComposerData
import com.allator.probuild.app.ui.fragments.EmailComposerFragment
import components.DocumentEvents
import document.ui.components.DocumentInfoPreviewBottomSheet
import document.ui.components.DocumentPreviewScreen
import document.ui.components.PrintJob
import coil.ImageLoader
import javax.inject.Inject

class DocumentPreviewFragment : DocumentPreviewFragmentBase() {

    @Inject
    lateinit var notifications: NotificationChannels

    @Inject
    lateinit var imageLoader: ImageLoader

    @Inject
    lateinit var webResourceLoader: WebAssetHandler

    @Inject
    lateinit var users: UserSessionManager

    private val viewModel: DocumentActionsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Checking for a null bundle limits the automatic jump to the composer to the first
        // creation; after recreation the restored navigation state already holds wherever the user
        // was, so navigating again would stack a second composer.
        if (savedInstanceState == null) {
            // If the arguments carry email composer data, go to the email composer first
            viewModel.args.composerData?.also {
                navigateSafely(DocumentDialogDirections.startEmailComposer(it))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Observe the composed email returned by the email composer
        findNavController().currentBackStackEntry?.observeResult<EmailComposerData>(
            viewLifecycleOwner,
            EmailComposerFragment::class.java.name,
            onSubmitListener = ::sendComposedEmail
        )

        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(fragment = this@DocumentPreviewFragment, imageLoader = imageLoader) {
                    // Both observed values stay null until their LiveData first emits, and the
                    // screen and sheet receive that null as is.
                    val viewData = viewModel.viewData.observeAsState()
                    val emailComposeData = viewModel.printViewData.observeAsState()
                    val snackbarHostState = remember {
                        SnackbarHostState()
                    }
                    // rememberSaveable keeps the sheet open or closed across recreation, while the
                    // print job below uses plain remember and is lost then.
                    var showEmailCompose = rememberSaveable { createEmailVisibleState() }
                    // Null means no print is pending; a print event sets it, and it is cleared
                    // again once the job has been handed to the print manager.
                    val printJob = remember {
                        mutableStateOf<PrintJob?>(null)
                    }

                    // The screen's edit button opens the viewer, its info button the sheet, its
                    // payments button the payment list and its send button the composer.
                    DocumentPreviewScreen(
                        snackbarHostState = snackbarHostState,
                        webAssetHandler = webResourceLoader,
                        userKey = users.currentUser.userKey,
                        presenter = viewModel.getDocumentRepository(),
                        viewData = getDocumentState(viewData),
                        onEditSelected = { onViewDocumentClick(this@DocumentPreviewFragment) },
                        onInfoSelected = { onPrintRequest(this@DocumentPreviewFragment, showEmailCompose) },
                        onPaymentsSelected = { onEmailClick(this@DocumentPreviewFragment) },
                        onSendSelected = { onResendClick(this@DocumentPreviewFragment) },
                        printJob = getPrintJob(printJob),
                        onPrintJobReady = { job, adapter ->
                            onPrintJobReady(this@DocumentPreviewFragment, printJob, job, adapter)
                        },
                    )

                    // The sheet exists in the composition only while the flag is true; dismissing
                    // it sets the flag false, which removes it on the next recomposition.
                    if (isEmailVisible(showEmailCompose)) {
                        DocumentInfoPreviewBottomSheet(
                            data = getEmailComposeState(emailComposeData),
                            onResendEmail = { emailCompose ->
                                onResendEmail(this@DocumentPreviewFragment, emailCompose)
                            },
                            onDismiss = {
                                onEmailComposeDismiss(showEmailCompose)
                            }
                        )
                    }

                    // Events from the view model feed the snackbar, start a print by storing a
                    // PrintJob under the emitted name, or close the activity with a picked
                    // document record.
                    DocumentEvents(
                        events = viewModel.events,
                        snackbarHostState = snackbarHostState,
                        emitPrintRequest = { printName ->
                            onPrintJobNamed(printJob, printName)
                        },
                        emitDocumentRecordSelected = { documentRecord ->
                            onDocumentRecordPicked(this@DocumentPreviewFragment, documentRecord)
                        }
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Muting while started and unmuting in onStop keeps the pair balanced for the same user
        // and document key as the fragment moves between visible and hidden.
        notifications.documentSink.mute(users.currentUser, viewModel.args.documentKey)
    }

    override fun onStop() {
        super.onStop()

        notifications.documentSink.unmute(users.currentUser, viewModel.args.documentKey)
    }

    /**
     * Registered as a property initializer, so it is in place during construction, before the
     * fragment reaches STARTED, which is when registerForActivityResult must already have been
     * called.
     */
    private val resultLauncher = registerForActivityResult(
        PassThroughContract()
    ) {
        onActivityResultFinish(this@DocumentPreviewFragment, it)
    }

    private fun launchDocumentViewer() {
        resultLauncher.launch(
            NavigationActivity.createDocumentIntent(
                requireContext(),
                viewModel.args.documentKey
            )
        )
    }

    /**
     * The record travels as an extra under a fixed key with result code 4, and the hosting
     * activity is finished right away, so the caller receives it at once.
     */
    private fun returnDocumentRecord(documentRecord: DocumentKey) {
        Intent().apply {
            putExtra("EXTRA_DOCUMENT_RECORD", documentRecord)
            requireActivity().setResult(4, this)
        }
        requireActivity().finish()
    }

    /**
     * With a null argument every email field stays null and only the document key is set, so the
     * composer opens without prefilled content.
     */
    private fun launchEmailComposer(emailCompose: EmailComposeViewData?) {
        navigateSafely(
            DocumentDialogDirections.startEmailComposer(
                EmailComposerData().apply {
                    documentKey = viewModel.args.documentKey
                    pdfFilename = emailCompose?.reportPdfFilename
                    emailTo = emailCompose?.toEmailAddress
                    emailSubject = emailCompose?.subject
                    emailMessage = emailCompose?.message
                }
            )
        )
    }

    /**
     * Despite its name, this navigates to the payment list for the current document; the screen's
     * payments button reaches it through onEmailClick.
     */
    private fun openEmailForDocument() {
        navigateSafely(
            DocumentDialogDirections.startPaymentList(viewModel.args.documentKey)
        )
    }

    private fun printDocument(printJob: PrintJob, printAdapter: PrintDocumentAdapter) {
        // Create a print manager instance
        val printManager = requireContext().getSystemService(Context.PRINT_SERVICE) as? PrintManager
            ?: return

        // Default print attributes
        val printAttributes = PrintAttributes.Builder().build()

        // Initiate the print job
        printManager.print(printJob.name, printAdapter, printAttributes)
    }

    /**
     * Hands the email data returned by the email composer to the view model.
     */
    private fun sendComposedEmail(composerData: EmailComposerData) {
        viewModel.composeEmail(composerData)
    }

    /**
     * Each helper takes the fragment as a parameter instead of capturing it, and most only forward
     * to one fragment method or to another helper.
     */
    private companion object {
        private fun onActivityResultFinish(
            fragment: DocumentPreviewFragment,
            result: ActivityResult
        ) {
            when (result.resultCode) {
                // Only result code 5 from the viewer is passed on: the activity sets the same code
                // and finishes, and every other code keeps the preview open.
                5 -> {
                    fragment.requireActivity().setResult(5)
                    fragment.requireActivity().finish()
                }

                else -> {
                    // Nothing to do here
                }
            }
        }

        private fun onDocumentRecordSelected(
            fragment: DocumentPreviewFragment,
            documentRecord: DocumentKey
        ) {
            fragment.returnDocumentRecord(documentRecord)
        }

        private fun fetchViewModel(fragment: DocumentPreviewFragment): DocumentActionsViewModel =
            fragment.viewModel

        private fun requestDocumentViewer(fragment: DocumentPreviewFragment) {
            fragment.launchDocumentViewer()
        }

        private fun sendEmailCompose(
            fragment: DocumentPreviewFragment,
            emailCompose: EmailComposeViewData?
        ) {
            fragment.launchEmailComposer(emailCompose)
        }

        private fun onEmailDocumentRequested(fragment: DocumentPreviewFragment) {
            fragment.openEmailForDocument()
        }

        private fun onPrintRequested(
            fragment: DocumentPreviewFragment,
            printJob: PrintJob,
            printAdapter: PrintDocumentAdapter
        ) {
            fragment.printDocument(printJob, printAdapter)
        }

        private fun getDocumentState(
            state: State<DocumentPreviewViewData?>
        ): DocumentPreviewViewData? = state.value

        private fun getEmailComposeState(
            state: State<DocumentInfoPreviewViewData?>
        ): DocumentInfoPreviewViewData? = state.value

        private fun onViewDocumentClick(fragment: DocumentPreviewFragment) {
            requestDocumentViewer(fragment)
        }

        private fun onPrintRequest(
            fragment: DocumentPreviewFragment,
            showEmailCompose: MutableState<Boolean>
        ) {
            // Clearing the repository error before showing the info sheet stops an earlier error
            // from showing alongside it.
            fetchViewModel(fragment).getDocumentRepository().clearError()
            setEmailVisible(showEmailCompose, true)
        }

        private fun onEmailClick(fragment: DocumentPreviewFragment) {
            onEmailDocumentRequested(fragment)
        }

        private fun onResendClick(fragment: DocumentPreviewFragment) {
            // Reads the current LiveData value directly; before the preview has loaded this is
            // null, and the composer opens with only the document key.
            sendEmailCompose(fragment, fetchViewModel(fragment).viewData.value?.emailCompose)
        }

        private fun onPrintJobReady(
            fragment: DocumentPreviewFragment,
            printJob: MutableState<PrintJob?>,
            job: PrintJob,
            adapter: PrintDocumentAdapter
        ) {
            // Printing comes first, then the pending job is set back to null, so the screen
            // receives no pending job until the next print event stores a new one.
            onPrintRequested(fragment, job, adapter)
            setPrintJob(printJob, null)
        }

        private fun onResendEmail(
            fragment: DocumentPreviewFragment,
            emailCompose: EmailComposeViewData
        ) {
            // The resend event is logged before navigating, so it is recorded even if
            // navigateSafely does not open the composer.
            Analytics.logEvent3("document_resend")
            sendEmailCompose(fragment, emailCompose)
        }

        private fun onEmailComposeDismiss(showEmailCompose: MutableState<Boolean>) {
            setEmailVisible(showEmailCompose, false)
        }


        /**
         * A print run starts only here: storing a PrintJob makes the screen prepare an adapter and
         * report back through onPrintJobReady.
         */
        private fun onPrintJobNamed(printJob: MutableState<PrintJob?>, printName: String) {
            setPrintJob(printJob, PrintJob(printName))
        }

        private fun onDocumentRecordPicked(
            fragment: DocumentPreviewFragment,
            documentRecord: DocumentKey
        ) {
            onDocumentRecordSelected(
                fragment,
                documentRecord
            )
        }

        /**
         * Starts closed, so the sheet is hidden until the info button sets the flag.
         */
        private fun createEmailVisibleState() = mutableStateOf(false)

        private fun isEmailVisible(showEmailCompose: MutableState<Boolean>) =
            showEmailCompose.value

        private fun setEmailVisible(showEmailCompose: MutableState<Boolean>, value: Boolean) {
            showEmailCompose.value = value
        }

        private fun getPrintJob(printJob: MutableState<PrintJob?>) = printJob.value

        private fun setPrintJob(printJob: MutableState<PrintJob?>, value: PrintJob?) {
            printJob.value = value
        }
    }
}
