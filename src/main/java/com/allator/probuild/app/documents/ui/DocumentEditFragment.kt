/*
 * Shows a document's elements as an editable RecyclerView list. It runs in one of two modes: a new
 * document, when no repeat key argument is given, with a toolbar, a delete menu and back handling;
 * or a single row document picked by that key out of the shared view data. Adapter callbacks
 * either write straight to the view model's repository or open a dialog, picker or activity. In
 * the second case the element key is first stored in pendingResultElementKey, so the later result
 * can be routed back through resolveElementKey. View-model events drive rendering, the progress
 * and delete dialogs, finishing the activity with a result, and scrolling to the first element
 * with a required error; that scroll is completed by scrollToPendingRow once the list is idle and
 * the row is on screen.
 */
package com.allator.probuild.app.documents.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.activity.OnBackPressedCallback
import androidx.core.content.IntentCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.common.data.FilePreviewOptions
import com.allator.probuild.app.common.data.FileReference
import com.allator.probuild.app.common.ui.dialogs.DateRequestDialog
import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog
import app.database.UserSessionManager
import app.database2.DatabasePaths
import app.databinding.ButtonListBinding
import app.dialog.ActionChoiceDialogFragment
import app.dialog.ConfirmDialogFragment2
import app.dialog.ConfirmDialogFragment3
import app.dialog.FileDialogFragment
import dialog.ModalProgressDialog as ModalProgressDialogFragment
import app.dialog.TimePickerFragment
import app.dialogs.ConfirmationDialogFragment
import app.document.args.DocumentTouchCallback
import app.document.args.EntryMatcher
import app.document.args.KeyValueStore
import app.document2.DocumentKey
import app.documents.list.ElementAdapter
import com.allator.probuild.app.documents.ui.viewholders.BaseElementViewHolder
import app.documents.viewmodel.DocumentViewModel
import app.util.toFileInfo
import com.allator.probuild.app.common.data.FileMetadata
import app.devicestorage.ExportFileType
import com.allator.probuild.app.common.ui.dialogs.ConfirmationResult
import app.lifecycle2.ParcelableResultChannel
import app.model3.DialogViewData
import app.client.ClientRecord
import com.allator.probuild.app.records.ContractRecord
import com.allator.probuild.app.selection.SelectedDocumentDialog
import com.allator.probuild.app.ui.ContractEditActivity
import com.allator.probuild.app.ui.StoragePhotoPagerActivity
import app.ui2.navigateSafely
import com.allator.probuild.app.util.DeferredLayoutRunner
import com.allator.probuild.app.util.FragmentUtils
import com.allator.probuild.app.util.ViewUtils
import app.viewdata2.DocumentEditViewData
import javax.inject.Inject

/**
 * Dialogs opened with setTargetFragment report back through the listener interfaces implemented
 * here, while the adapter calls the KeyValueStore and EntryMatcher methods.
 */
class DocumentEditFragment : DocumentEditFragmentBase(),
    KeyValueStore, EntryMatcher, ActionChoiceDialogFragment.Listener, TimePickerFragment.Listener,
    FileDialogFragment.FileListener,
    ConfirmDialogFragment2.Listener, ConfirmDialogFragment3.ConfirmListener {
    /**
     * Pairs a document key with an element key; a result is written only when both are known.
     */
    private data class DocumentElementKey(val eltaTecKey: String, val elementKey: String)

    /**
     * Scoped to document_nav_graph, so every destination in that graph gets the same view model
     * instance.
     */
    private val viewModel by navGraphViewModels<DocumentViewModel>(R.id.document_nav_graph) { defaultViewModelProviderFactory }

    @Inject
    lateinit var users: UserSessionManager

    /**
     * Set in onCreate; returns true when the date dialog was actually shown, and only then is the
     * element key recorded.
     */
    private var dateRequestLauncher: ((openModalDialog: String) -> Boolean)? = null
    /**
     * Set in onCreate; same contract as dateRequestLauncher, and openImagePicker always passes
     * true.
     */
    private var imagePickerLauncher: ((allowCamera: Boolean) -> Boolean)? = null

    private var adapter: ElementAdapter? = null
    private var binding: ButtonListBinding? = null
    private var documentViewData: DocumentEditViewData? = null

    private var layoutManager: LinearLayoutManager? = null
    /**
     * Null for a new document; otherwise the key used to pick the row document out of
     * rowDocuments.
     */
    private var repeatDocumentKey: String? = null

    /**
     * Written by putFlag and read one message-loop turn later to decide whether to hide the
     * keyboard.
     */
    private var focusedElementKey: String? = null
    /**
     * Holds the lastValidationErrorAt value that syncActiveRow last acted on, so each new
     * validation error scrolls the list only once.
     */
    private var lastFocusedElementKey: String? = null
    /**
     * Row still waiting to be highlighted; it is cleared only after its view was found and
     * animated, so it survives hiding and scrolling.
     */
    private var pendingScrollRowKey: String? = null

    /**
     * Refreshed on every view data emission and saved in instance state, so results arriving after
     * recreation can still be routed before new view data comes in.
     */
    private var pendingResultEltaTecKey: String? = null
    private var pendingResultElementKey: String? = null

    /**
     * The tag is the dialog's qualified class name, so a second call while a dialog of that type
     * is showing does nothing, and it does not overwrite the pending element key either.
     */
    private fun DialogFragment.showTrackingElement(elementKey: String?, targetFragment: Fragment, requestCode: Int) {
        // prevent from showing fragment twice
        if (targetFragment.parentFragmentManager.findFragmentByTag(this::class.qualifiedName) == null) {
            pendingResultElementKey = elementKey
            ViewUtils.hideKeyboardFromActivity(targetFragment.activity)

            @Suppress("DEPRECATION")
            setTargetFragment(targetFragment, requestCode)
            show(targetFragment.parentFragmentManager, this::class.qualifiedName)
        }
    }

    /**
     * Records the element before launching, so onActivityResult can resolve which element the
     * result belongs to.
     */
    private fun Fragment.startActivityTrackingElement(elementKey: String, intent: Intent, requestCode: Int) {
        pendingResultElementKey = elementKey
        ViewUtils.hideKeyboardFromActivity(activity)
        startActivityForResult(intent, requestCode)
    }

    /**
     * If the launcher is not registered yet, or does not show the picker, no key is recorded and
     * nothing else happens.
     */
    private fun openImagePicker(elementKey: String) {
        val launcher = imagePickerLauncher
        if (launcher != null && launcher(true)) {
            pendingResultElementKey = elementKey
            ViewUtils.hideKeyboardFromActivity(activity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves the key null, which makes this a new document.
        repeatDocumentKey = FragmentUtils.getArgumentsOrEmpty(this).getString("EXTRA_REPEAT_DOCUMENT_KEY")

        val adapterPaths = DatabasePaths.forDocuments(users.currentUser)
        val adapterEncryptor = users.currentUser.teamDataEncryptor

        // Built in onCreate rather than onCreateView, so the adapter outlives the view;
        // PREVENT_WHEN_EMPTY holds back scroll restoration until a snapshot has items.
        adapter = ElementAdapter(adapterPaths, adapterEncryptor, this).apply {
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }

        // Picker results carry no element key, so each result handler below resolves the target
        // from the pending keys.
        imagePickerLauncher = ImageRequestDialog.registerResultListener(parentFragmentManager, this) { uploads ->
            val elementKey = resolveElementKey()
            if (elementKey != null) {
                viewModel.uploadDocuments(elementKey.eltaTecKey, elementKey.elementKey, uploads)
            }
        }

        // The chosen date is stored as the element's value.
        dateRequestLauncher = DateRequestDialog.registerDateResultListener(parentFragmentManager, this) { read ->
            val elementKey = resolveElementKey()
            if (elementKey != null) {
                viewModel.repository.setValue(elementKey.eltaTecKey, elementKey.elementKey, read)
            }
        }

        // The signature result is cast to FileMetadata and added as a file to the pending element,
        // tagged with the current user's key.
        ParcelableResultChannel(SignatureFragment::class).observe(parentFragmentManager, this) { result ->
            val selection = result as FileMetadata
            val elementKey = resolveElementKey()
            if (elementKey != null) {
                viewModel.repository.addFile(
                    elementKey.eltaTecKey, elementKey.elementKey, users.currentUser.userKey, selection.toFileInfo()
                )
            }
        }

        // Only the delete identifier is handled: confirming deletes the document, and any other
        // answer resets the deletion state.
        ParcelableResultChannel(ConfirmationDialogFragment::class).observe(parentFragmentManager, this) { result ->
            val it = result as ConfirmationResult
            if (it.identifier == "DELETE_DIALOG_IDENTIFIER") {
                if (it.confirmation) {
                    viewModel.repository.deleteDocument()
                } else {
                    viewModel.repository.resetDeletionState()
                }
            }
        }

        // Enabled only when this is a new document at creation time; for row documents the default
        // back handling applies.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(isNewDocument()) {
            override fun handleOnBackPressed() {
                tryExitOrConfirm()
            }
        })

        // A null bundle leaves both keys null; view data emissions later refresh the document key.
        pendingResultEltaTecKey = savedInstanceState?.getString("STATE_PENDING_RESULT_DOCUMENT_ANSWER_KEY")
        pendingResultElementKey = savedInstanceState?.getString("STATE_PENDING_RESULT_ELEMENT_KEY")
    }

    /**
     * The document key comes from the current view data, or else from the saved pending key; the
     * element key comes from the argument, or else from the pending one. For example, with no view
     * data yet, a pending document "d1" and an argument "e1", it returns ("d1", "e1"); if either
     * side is null it returns null and callers skip the write.
     */
    private fun resolveElementKey(requestedElementKey: String? = null): DocumentElementKey? {
        val requestedDocumentKey = this.documentViewData?.info?.eltaTecKey ?: pendingResultEltaTecKey
        val selectedElementKey = requestedElementKey ?: pendingResultElementKey

        // falls back to the keys saved for a pending result
        return if (requestedDocumentKey != null && selectedElementKey != null) {
            DocumentElementKey(requestedDocumentKey, selectedElementKey)
        } else {
            null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ButtonListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The retained adapter is detached before the binding is dropped, so it does not keep pointing
     * at the destroyed RecyclerView.
     */
    override fun onDestroyView() {
        binding?.recyclerView?.adapter = null
        binding = null
        layoutManager = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A fresh layout manager is made for each view, since onDestroyView drops it.
        layoutManager = LinearLayoutManager(context)

        // Set up toolbar based on whether this is a new document
        if (isNewDocument()) {
            binding?.appBar?.root?.visibility = View.VISIBLE
            binding?.appBar?.toolbar?.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_24dp)
            binding?.appBar?.toolbar?.navigationIcon?.setTint(Color.WHITE)
            binding?.appBar?.toolbar?.setNavigationOnClickListener { tryExitOrConfirm() }

            // Delete runs the repository's "DELETE" action with the user key; the confirmation
            // then arrives through deleteDialogShownEvent.
            binding?.appBar?.toolbar?.inflateMenu(R.menu.menu_delete)
            binding?.appBar?.toolbar?.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_delete -> {
                        val actionKey = users.currentUser.userKey
                        viewModel.repository.runAction("DELETE", actionKey)
                        true
                    }

                    else -> false
                }
            }
        } else {
            binding?.appBar?.root?.visibility = View.GONE
        }

        binding?.actionButton?.setOnClickListener {
            viewModel.repository.saveDocument()
        }

        binding?.recyclerView?.layoutManager = layoutManager
        binding?.recyclerView?.adapter = adapter
        // When a smooth scroll settles, the pending row may now be visible, so the highlight is
        // retried.
        binding?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollToPendingRow()
                }
            }
        })

        // In row mode the snapshot is rowDocuments[repeatDocumentKey] and may be null, but the
        // title and button text always come from the full view data. documentViewData is assigned
        // before hideProgressBar and syncActiveRow, because both read it.
        viewModel.viewDataEvent.observe(viewLifecycleOwner) {
            val document = if (isNewDocument()) it else it.rowDocuments[repeatDocumentKey]

            binding?.appBar?.toolbar?.title = it.info?.name
            binding?.actionButton?.text = it.saveButtonText
            binding?.container?.visibility = if (isNewDocument()) View.VISIBLE else View.GONE

            documentViewData = document
            pendingResultEltaTecKey = document?.info?.eltaTecKey

            adapter?.setSnapshot(document)

            hideProgressBar()
            syncActiveRow()

            if (isNewDocument()) {
                // For new documents, the modal progress dialog is shown while a save or delete is
                // running and removed otherwise.
                if (it.isSaveInProgress || it.isDeleteInProgress) {
                    showChoiceDialog()
                } else {
                    dismissChoiceDialog()
                }
            }
        }

        // Shows the confirmation only when the event is true and there is dialog data to show.
        viewModel.deleteDialogShownEvent.observe(viewLifecycleOwner) {
            if (it) {
                viewModel.deleteDialogEvent.value?.let { deleteInfo ->
                    showDeleteConfirmation(deleteInfo)
                }
            }
        }

        viewModel.documentStateEvent.observe(viewLifecycleOwner) { exit ->
            if (exit) {
                // Finishes the activity with result code 5.
                requireActivity().setResult(5)
                ViewUtils.hideKeyboard(view)
                requireActivity().finish()
            }
        }

        // Finishes the activity, handing back the document key: result code 4 when the document is
        // new, 3 otherwise.
        viewModel.metaDataStateEvent.observe(viewLifecycleOwner) { next ->
            val key = DocumentKey(next.eltaTecKey)
            val nextIntent = Intent().apply {
                putExtra("EXTRA_DOCUMENT_RECORD", key)
            }

            if (next.newDocument) {
                requireActivity().setResult(4, nextIntent)
            } else {
                requireActivity().setResult(3, nextIntent)
            }

            ViewUtils.hideKeyboard(view)
            requireActivity().finish()
        }

        viewModel.markupDialogShownEvent.observe(viewLifecycleOwner) { shown ->
            if (shown && viewModel.markupDialogEvent.value != null) {
                FragmentUtils.showDialogFragment(this, SelectedDocumentDialog.newInstance())
            }
        }

        viewModel.showViewEvent.observe(viewLifecycleOwner) {
            openRowEditor(it.eltaTecKey, it.elementKey, it.rowKey)
        }

        // Scrolls to the element but does not set pendingScrollRowKey, so no highlight follows.
        viewModel.messageEvent.observe(viewLifecycleOwner) {
            val position = adapter?.findPositionByKey(it.elementKey)
            if (position != null) {
                binding?.recyclerView?.smoothScrollToPosition(position)
            }
        }

        ViewUtils.disableFocus(binding?.recyclerView)

        // Set up touch helper for drag and drop
        val touchHelper = ItemTouchHelper(DocumentTouchCallback())
        touchHelper.attachToRecyclerView(binding?.recyclerView)
    }

    private fun isNewDocument(): Boolean {
        return repeatDocumentKey == null
    }

    /**
     * Acts only when lastValidationErrorAt changes. For example, after a failed save it changes
     * from null to "t1": the list scrolls to the first element with requiredError and "t1" is
     * stored. Later emissions that still carry "t1" do not scroll again, even if errors remain.
     */
    private fun syncActiveRow() {
        if (lastFocusedElementKey != documentViewData?.info?.lastValidationErrorAt) {
            val errorViewDataKey = documentViewData?.elements?.find {
                it.requiredError
            }?.viewKey
            if (errorViewDataKey != null) {
                scrollToRow(errorViewDataKey)
            }

            // remember the last handled validation error
            lastFocusedElementKey = documentViewData?.info?.lastValidationErrorAt
        }
    }

    /**
     * Unknown keys record nothing. Otherwise it tries to highlight right away, and if the row is
     * not visible yet, the idle scroll listener finishes the job.
     */
    private fun scrollToRow(viewDataKey: String) {
        val position = adapter?.findPositionByKey(viewDataKey)
        if (position != null) {
            pendingScrollRowKey = viewDataKey
            binding?.recyclerView?.smoothScrollToPosition(position)
            scrollToPendingRow()
        }
    }

    /**
     * When the fragment is shown again, a pending highlight is retried after the next layout,
     * since positions may be stale while hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val viewDataKey = pendingScrollRowKey
            if (viewDataKey != null) {
                DeferredLayoutRunner.attach(binding?.recyclerView) {
                    scrollToRow(viewDataKey)
                }
            }
        }
    }

    /**
     * Highlights only a row between the first and last visible positions, whose view exists. It
     * gives the row focus through focusGained when it is a BaseElementViewHolder, then animates
     * it.
     */
    private fun scrollToPendingRow() {
        // skip while the fragment is hidden
        if (!isHidden) {
            val viewDataKey = pendingScrollRowKey
            if (viewDataKey != null) {
                val position = adapter?.findPositionByKey(viewDataKey)
                if (position != null) {
                    val layoutManager = this.layoutManager
                    val firstPosition = layoutManager?.findFirstVisibleItemPosition()
                    val lastPosition = layoutManager?.findLastVisibleItemPosition()

                    // check if scroll position is within the visible range
                    if (firstPosition != null && lastPosition != null && position in (firstPosition..lastPosition)) {
                        val view = layoutManager?.findViewByPosition(position)
                        if (view != null) {
                            val holder = binding?.recyclerView?.getChildViewHolder(view)
                            if (holder is BaseElementViewHolder) {
                                holder.focusGained()
                            }

                            // animate item if positioned
                            val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.shmivler)
                            view.startAnimation(animation)

                            // we completed the scroll
                            pendingScrollRowKey = null
                        }
                    }
                }
            }
        }
    }

    /**
     * Row documents never open the element dialog; the call is a no-op there.
     */
    private fun openRowEditor(sourceDocument: String, elementKey: String, rowKey: String) {
        if (isNewDocument()) {
            val fragment = DocumentElementDialog.newInstance(sourceDocument, elementKey, rowKey)
            FragmentUtils.showDialogFragment(this, fragment)
        }
    }

    /**
     * Guarded by tag; the answer comes back through the ConfirmationDialogFragment result channel
     * registered in onCreate.
     */
    private fun showDeleteConfirmation(deleteInfo: DialogViewData) {
        // prevent from showing fragment twice
        if (parentFragmentManager.findFragmentByTag(ConfirmationDialogFragment::class.qualifiedName) == null) {
            val dialog = ConfirmationDialogFragment.create("DELETE_DIALOG_IDENTIFIER", deleteInfo)
            dialog.show(parentFragmentManager, ConfirmationDialogFragment::class.qualifiedName)
        }
    }

    private fun exitWithoutSaving() {
        ViewUtils.hideKeyboard(view)
        requireActivity().setResult(Activity.RESULT_CANCELED)
        requireActivity().finish()
    }

    /**
     * With unsaved changes it shows (or keeps) the discard confirmation and returns false;
     * onAccepted then leaves without saving. Without changes it finishes with RESULT_CANCELED and
     * returns true.
     */
    private fun tryExitOrConfirm(): Boolean {
        // check if there are any unsaved changes
        if (documentViewData?.info?.isModified == true) {
            // prevent from showing fragment twice
            if (parentFragmentManager.findFragmentByTag(ConfirmDialogFragment3::class.qualifiedName) == null) {
                val dialog = ConfirmDialogFragment3.newInstance()
                dialog.setTargetFragment(this, 0)
                dialog.show(parentFragmentManager, ConfirmDialogFragment3::class.qualifiedName)
            }
            return false
        } else {
            ViewUtils.hideKeyboard(view)
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
            return true
        }
    }

    /**
     * Removes the progress dialog found by its tag; if none is showing, nothing happens.
     */
    private fun dismissChoiceDialog() {
        parentFragmentManager.findFragmentByTag(ModalProgressDialogFragment::class.qualifiedName)?.let { fragment ->
            parentFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    private fun showChoiceDialog() {
        // prevent from showing fragment twice
        if (parentFragmentManager.findFragmentByTag(ModalProgressDialogFragment::class.qualifiedName) == null) {
            val dialog = ModalProgressDialogFragment.createInstance()
            dialog.show(parentFragmentManager, ModalProgressDialogFragment::class.qualifiedName)
        }
    }

    /**
     * Turns the progress bar off only once view data has arrived.
     */
    private fun hideProgressBar() {
        if (binding?.progressBar?.isProgressVisible == true && documentViewData != null) {
            binding?.progressBar?.isProgressVisible = false
        }
    }

    /**
     * False when no document key is known yet.
     */
    fun canSubmitDocument(): Boolean {
        return (documentViewData?.info?.eltaTecKey?.let {
            viewModel.repository.hasChanges(it)
        }) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only new documents ask the view model to save its state; the pending keys are stored in
        // both modes.
        if (isNewDocument()) {
            viewModel.saveState()
        }

        outState.putString("STATE_PENDING_RESULT_DOCUMENT_ANSWER_KEY", pendingResultEltaTecKey)
        outState.putString("STATE_PENDING_RESULT_ELEMENT_KEY", pendingResultElementKey)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 103 and 104 come from onSecondOption and onFirstOption, 105 from clearCache, 106 from
        // putLabel, and 107 from putOption; any other code goes to super.
        when (requestCode) {
            103, 104 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // If the extra is missing or of another type, record is null, and the client
                    // key is set to null.
                    val record = data.getSerializableExtra("EXTRA_CLIENT_RECORD") as? ClientRecord
                    val elementKey = resolveElementKey()
                    if (elementKey != null) {
                        viewModel.repository.setClientKey(elementKey.eltaTecKey, record?.clientKey)
                    }
                }
            }

            105 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val record = data.getSerializableExtra("EXTRA_CONTRACT_RECORD") as? ContractRecord
                    val elementKey = resolveElementKey()
                    if (elementKey != null) {
                        viewModel.repository.setContractKey(elementKey.eltaTecKey, record?.key)
                    }
                }
            }

            106 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val contractKey = data.getStringExtra("EXTRA_CONTRACT_KEY")
                    val elementKey = resolveElementKey()
                    if (elementKey != null) {
                        viewModel.repository.setContractKey(elementKey.eltaTecKey, contractKey)
                    }
                } else if (resultCode == 2) {
                    val elementKey = resolveElementKey()
                    if (elementKey != null) {
                        viewModel.repository.setContractKey(elementKey.eltaTecKey, null)
                    }
                }
            }

            107 -> {
                // Result code 2 with a selected file opens FileDialogFragment for that element.
                if (resultCode == 2 && data != null) {
                    val selection = IntentCompat.getParcelableExtra(data, "EXTRA_FILE_SELECTED", FileReference::class.java)
                    if (selection != null) {
                        val elementKey = resolveElementKey()
                        if (elementKey != null) {
                            attachFileToElement(elementKey.elementKey, selection)
                        }
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The dialog's confirmation comes back through onFileConfirmed.
     */
    private fun attachFileToElement(elementKey: String, file: FileReference) {
        FileDialogFragment.newInstance(file).showTrackingElement(elementKey, this, 0)
    }

    /**
     * Only storage references lead anywhere, navigating to their storage path; other kinds are
     * ignored.
     */
    override fun onFileConfirmed(file: FileReference) {
        when (file) {
            is FileReference.StorageFileReference -> {
                viewModel.repository.navigate(file.storagePath)
            }

            else -> {}
        }
    }

    /**
     * Asks the repository whether the row may move from sourceRowKey to targetRowKey; false when
     * no document key is known.
     */
    override fun matchesEntry(elementKey: String, sourceRowKey: String, targetRowKey: String): Boolean {
        return documentViewData?.info?.eltaTecKey?.let {
            viewModel.repository.canMoveRow(it, elementKey, sourceRowKey, targetRowKey)
        } ?: false
    }

    override fun putText(elementKey: String, repeatDocumentDefinitionKey: String) {
        openImagePicker(elementKey)
    }

    override fun putTextDefault(elementKey: String, projectKey: String) {
        // Launched with request code 102.
        val intent = NavigationActivity.intents.createProjectEditIntent(requireContext(), projectKey)
        startActivityTrackingElement(elementKey, intent, 102)
    }

    /**
     * The element key is used only to resolve the document; it is the document's client key that
     * gets cleared.
     */
    override fun clearValue(elementKey: String) {
        val key = resolveElementKey(elementKey)
        if (key != null) {
            viewModel.repository.setClientKey(key.eltaTecKey, null)
        }
    }

    /**
     * Opens the row editor for the current document, which only happens for new documents.
     */
    override fun putTextWithScope(elementKey: String, repeatDocumentDefinitionKey: String, rowKey: String) {
        documentViewData?.info?.eltaTecKey?.let {
            openRowEditor(it, elementKey, rowKey)
        }
    }

    override fun putLink(elementKey: String, clientKey: String) {
        // Launched with request code 101.
        val intent = NavigationActivity.intents.createClientEditIntent(requireContext(), clientKey)
        startActivityTrackingElement(elementKey, intent, 101)
    }

    override fun putLabel(elementKey: String, contractKey: String) {
        val intent = ContractEditActivity.createDocumentEditIntent(requireContext(), contractKey)
        startActivityTrackingElement(elementKey, intent, 106)
    }

    /**
     * Adds a row to the element, tagged with the current user's key.
     */
    override fun putAlias(elementKey: String, repeatDocumentDefinitionKey: String) {
        ViewUtils.hideKeyboardFromActivity(activity)

        documentViewData?.info?.eltaTecKey?.let {
            val actionKey = users.currentUser.userKey
            viewModel.repository.addRow(it, elementKey, actionKey)
        }
    }

    override fun putEnabled(elementKey: String, value: Boolean) {
        val key = resolveElementKey(elementKey)
        if (key != null) {
            viewModel.repository.setCheckedState(key.eltaTecKey, key.elementKey, value)
        }
    }

    override fun putPath(elementKey: String, value: String) {
        val key = resolveElementKey(elementKey)
        if (key != null) {
            viewModel.repository.setValue(key.eltaTecKey, key.elementKey, value)
        }
    }

    /**
     * The dialog's two options land in onFirstOption and onSecondOption.
     */
    override fun lockKey(elementKey: String) {
        val fragment = ActionChoiceDialogFragment.newInstance()
        fragment.showTrackingElement(elementKey, this, 0)
    }

    override fun touchKey(elementKey: String) {
        viewModel.repository.resetElement(elementKey)
    }

    /**
     * The element is recorded so that the signature result, received through the channel in
     * onCreate, is attached to it. stored is the device path of the element's last file, or null
     * when it has none.
     */
    override fun removeKey(elementKey: String) {
        ViewUtils.hideKeyboard(view)
        pendingResultElementKey = elementKey
        // The pad opens with the element's stored signature (its device file, a PNG as the pad saves it).
        val stored = documentViewData?.elements?.find { it.elementKey == elementKey }?.files?.lastOrNull()?.info?.devicePath
        navigateSafely(SignatureFragmentDirections.actionToSignature(
            stored?.let { FileMetadata(it, ExportFileType.PNG.buildFileName(), ExportFileType.PNG.mimeType, 0) }))
    }

    override fun resetKey(path: String) {
        viewModel.repository.navigate(path)
    }

    override fun clearCache(elementKey: String) {
        // Launched with request code 105.
        val intent = NavigationActivity.intents.createContractListIntent(requireContext(), true)
        startActivityTrackingElement(elementKey, intent, 105)
    }

    override fun clearCacheEntry(elementKey: String) {
        openImagePicker(elementKey)
    }

    override fun putOption(elementKey: String, path: String, allowDelete: Boolean, allowShare: Boolean) {
        // Previews the stored file; request 107 can return a file to attach.
        val selection = FileReference.StorageFileReference(path, null)
        val options = FilePreviewOptions(allowDelete, allowShare, false)
        val intent = StoragePhotoPagerActivity.createIntent(requireContext(), emptyList(), selection, options)
        startActivityTrackingElement(elementKey, intent, 107)
    }

    override fun putFlag(elementKey: String, hasFocus: Boolean) {
        // even if the focus was just cleared, it might be assigned to another field
        // delay execution by one loop, and hide the keyboard
        focusedElementKey = if (hasFocus) elementKey else null
        // For example, when focus moves from field A to field B, putFlag(A, false) clears the key,
        // then putFlag(B, true) sets it to B before the posted check runs, so the keyboard stays
        // open.
        binding?.recyclerView?.post {
            if (focusedElementKey == null) {
                ViewUtils.hideKeyboard(view)
            }
        }
    }

    /**
     * Confirming in this dialog calls onConfirmed, which clears the contract key.
     */
    override fun markKey(elementKey: String) {
        val fragment = ConfirmDialogFragment2.newInstance()
        fragment.showTrackingElement(elementKey, this, 0)
    }

    override fun putDescription(elementKey: String, existingDate: String?) {
        val launcher = dateRequestLauncher
        // No date yet opens the picker on today's (an empty timestamp does not parse).
        if (launcher != null && launcher(existingDate.orEmpty())) {
            pendingResultElementKey = elementKey
            ViewUtils.hideKeyboardFromActivity(activity)
        }
    }

    /**
     * The selected timestamp becomes the value of the pending element.
     */
    override fun onTimeSelected(timestamp: String) {
        val elementKey = resolveElementKey()
        if (elementKey != null) {
            viewModel.repository.setValue(elementKey.eltaTecKey, elementKey.elementKey, timestamp)
        }
    }

    override fun onFirstOption() {
        // Opens the client list with request code 104; the result sets the document's client key.
        startActivityForResult(NavigationActivity.intents.createClientListIntent(requireContext(), true), 104)
    }

    override fun onSecondOption() {
        // Opens client editing with a null key and request code 103; the result sets the
        // document's client key.
        startActivityForResult(NavigationActivity.intents.createClientEditIntent(requireContext(), null), 103)
    }

    override fun onConfirmed() {
        val elementKey = resolveElementKey()
        if (elementKey != null) {
            viewModel.repository.setContractKey(elementKey.eltaTecKey, null)
        }
    }

    override fun onAccepted() {
        exitWithoutSaving()
    }

    companion object {
        /**
         * Passing null creates the new-document mode; a key shows that row document.
         */
        fun newInstance(repeatDocumentKey: String?): DocumentEditFragment {
            val fragment = DocumentEditFragment()
            val args = Bundle()
            args.putString("EXTRA_REPEAT_DOCUMENT_KEY", repeatDocumentKey)
            fragment.arguments = args
            return fragment
        }
    }
}
