/*
 * Shows a full-screen dialog for one row of one element in a document, identified by three keys
 * read from its arguments in onCreate. It observes the nav-graph-scoped DocumentViewModel. Each
 * time view data arrives, it looks up the matching row, fades the content in, embeds a
 * DocumentEditFragment for that row once, and shows the photo and item buttons only when the row
 * has them. A new photo goes to viewModel.uploadDocument through ImageRequestDialog, and an item
 * picked in a separate activity comes back through onActivityResult. Confirming the overflow
 * dialog calls repository.selectRow and closes. All three keys must be set in onCreate before any
 * of these paths run.
 */
package com.allator.probuild.app.documents.ui

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.navigation.navGraphViewModels
import com.allator.probuild.R
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.common.ui.dialogs.ImageRequestDialog
import com.allator.probuild.app.util.FragmentUtils
import com.allator.probuild.app.util.ViewUtils
import com.allator.probuild.app.util.toEmailInfo
import app.databinding.FragmentScreenBinding
import app.dialog.TitleMessageDialogFragment
import app.ui.model.RowViewData
import app.ui2.setVisibleOrGone
import items.ItemRecord
import app.viewdata2.DocumentEditViewData
import app.documents.viewmodel.DocumentViewModel

class DocumentElementDialog : DialogFragment(), Toolbar.OnMenuItemClickListener, TitleMessageDialogFragment.ConfirmationListener {
    /**
     * The view model is shared across the document_nav_graph back stack entry, so this dialog sees
     * the same data and repository as the other screens in that graph.
     */
    private val viewModel by navGraphViewModels<DocumentViewModel>(R.id.document_nav_graph) { defaultViewModelProviderFactory }

    /**
     * This holds the embedded editor once it has been added. It stays null until a matching row
     * arrives, or until it is restored from childFragmentManager after recreation.
     */
    private var documentEditFragment: DocumentEditFragment? = null
    /**
     * Non-null only between onCreateView and onDestroyView; callbacks that fire outside that
     * window must tolerate null.
     */
    private var binding: FragmentScreenBinding? = null

    private lateinit var eltaTecKey: String
    private lateinit var elementKey: String
    private lateinit var rowKey: String

    private lateinit var changePhotoLauncher: (Boolean) -> Boolean

    private fun launchChangePhotoRequest() {
        changePhotoLauncher(false)
    }

    private fun saveAnswerAndDismiss() {
        viewModel.repository.selectRow(
            eltaTecKey = eltaTecKey,
            elementKey = elementKey,
            rowKey = rowKey
        )

        dismiss()
    }

    private fun findSelectedItemRecord(
        eltaTecKey: String,
        elementKey: String,
        rowKey: String,
        viewData: DocumentEditViewData
    ): RowViewData? {
        // Check if we are accessing our own element, or the elements of a child document.
        val elements = if (viewData.info.eltaTecKey == eltaTecKey) {
            viewData.elements
        } else viewData.rowDocuments[eltaTecKey]?.elements ?: emptyList()

        // Both the element key and the row key must match. An element whose row is null can never
        // match, and only the first hit is used.
        val element = elements.firstOrNull { it ->
            it.elementKey == elementKey && it.row?.rowKey == rowKey
        }

        return element?.row
    }

    // <editor-fold defaultstate="collapsed" desc="Actions">
    private fun openItemSearch() {
        val intent = NavigationActivity.createItemListIntent(requireContext(), true)
        this@DocumentElementDialog.startActivityForResult(intent, REQUEST_CODE_ITEM)
    }

    private fun onImageUrisSelected(contentUris: List<Uri>) {
        // Only the first selected URI is uploaded; an empty list does nothing.
        contentUris.firstOrNull()?.let { uri ->
            viewModel.uploadDocument(
                eltaTecKey = eltaTecKey,
                elementKey = elementKey,
                rowKey = rowKey,
                uri
            )
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Inner">

    private fun onNavigationClick(view: View) {
        dismiss()
    }

    private fun onChangePhotoClick(view: View) {
        launchChangePhotoRequest()
    }

    private fun onLoadItemClick(view: View) {
        openItemSearch()
    }

    private fun onSaveClick(view: View) {
        val fragment = documentEditFragment

        // The dialog stays open when no editor has been added yet or when the editor reports that
        // the document cannot be submitted.
        if (fragment != null && fragment.canSubmitDocument()) {
            dismiss()
        }
    }

    private fun onViewDataChanged(viewData: DocumentEditViewData) {
        // Returns early once the view is gone, since updates may still be delivered after
        // onDestroyView.
        val binding = binding ?: return
        val record = findSelectedItemRecord(
            eltaTecKey = eltaTecKey,
            elementKey = elementKey,
            rowKey = rowKey,
            viewData = viewData
        )

        if (record != null) {
            // Make the contents of the dialog active
            if (binding.contentLayout.alpha < 1f) {
                binding.contentLayout.animate().alpha(1f)
            }

            // Without this null check, every view data update would add another editor to the
            // container. After recreation, the instance restored in onViewCreated fills this
            // field, so the check also skips re-adding.
            if (documentEditFragment == null) {
                val fragment = DocumentEditFragment.newInstance(record.rowEltaTecKey)

                childFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
                documentEditFragment = fragment
            }
        }

        // With no matching record, both buttons are hidden: record?.photo is then null, just like
        // a row without a photo.
        binding.firstButton.setVisibleOrGone(record?.photo != null)
        binding.thirdButton.setVisibleOrGone(record?.item != null)
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Lifecycle">

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A cancelled result, or one with no data, for this request code is dropped and not
            // passed to super. Only other request codes reach the default handling.
            REQUEST_CODE_ITEM -> if (resultCode == Activity.RESULT_OK && data != null) {
                // The safe cast yields null when the extra is missing or of another type, and that
                // nullable value is what toEmailInfo receives.
                val itemInputInfo = (data.getSerializableExtra(EXTRA_ITEM_RECORD) as? ItemRecord)
                    .toEmailInfo()

                viewModel.repository.saveRowItem(
                    eltaTecKey = eltaTecKey,
                    elementKey = elementKey,
                    rowKey = rowKey,
                    item = itemInputInfo
                )
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_ProBuild_Dialog)

        // Each key must be present in the arguments set by newInstance; a missing key fails fast
        // with IllegalStateException during creation.
        eltaTecKey = FragmentUtils.getArgumentsOrEmpty(this)
            .getString(EXTRA_DOCUMENT_KEY)
            ?: throw IllegalStateException("Not possible to construct this fragment without a eltaTecKey.")

        elementKey = FragmentUtils.getArgumentsOrEmpty(this)
            .getString(EXTRA_ELEMENT_KEY)
            ?: throw IllegalStateException("Not possible to construct this fragment without an elementKey.")

        rowKey = FragmentUtils.getArgumentsOrEmpty(this)
            .getString(EXTRA_ROW_KEY)
            ?: throw IllegalStateException("Not possible to construct this fragment without a rowKey.")

        // The result listener is registered with parentFragmentManager in onCreate, so it exists
        // before launchChangePhotoRequest can be triggered from a button.
        changePhotoLauncher =
            ImageRequestDialog.registerResultListener(parentFragmentManager, this) { imageUris: List<Uri> ->
                onImageUrisSelected(
                    imageUris
                )
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Adjust-resize lets the dialog window shrink when the soft keyboard opens, so fields in
        // the embedded editor stay reachable.
        dialog.window?.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentScreenBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Hides the keyboard after every dismissal, whether it came from the close icon, save or
        // confirmation.
        ViewUtils.hideKeyboardFromActivity(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding drops references to the destroyed view while the fragment itself
        // may live on.
        binding = null
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_overflow -> {
                // The tag lookup stops repeated taps from stacking a second confirmation dialog on
                // top of the first.
                if (parentFragmentManager.findFragmentByTag(TitleMessageDialogFragment::class.qualifiedName) == null) {
                    val title = R.string.remove_document_dialog_title
                    val message = R.string.remove_document_dialog_message
                    TitleMessageDialogFragment.newInstance(title, message).apply {
                        // Setting the target fragment is how the confirmation dialog finds this
                        // dialog, so that onConfirmed below is called here.
                        setTargetFragment(this@DocumentElementDialog, 0)
                    }.show(parentFragmentManager, TitleMessageDialogFragment::class.qualifiedName)
                }
            }
            else -> return false
        }

        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding?.toolbar?.inflateMenu(R.menu.placeholder_toolbar_menu_overflow)
        binding?.toolbar?.setNavigationIcon(R.drawable.ic_close)
        binding?.toolbar?.setNavigationOnClickListener(::onNavigationClick)
        binding?.toolbar?.setOnMenuItemClickListener(this)

        binding?.firstButton?.setOnClickListener(::onChangePhotoClick)
        binding?.thirdButton?.setOnClickListener(::onLoadItemClick)
        binding?.secondButton?.setOnClickListener(::onSaveClick)

        viewModel.viewDataEvent.observe(viewLifecycleOwner, ::onViewDataChanged)

        // On a fresh start the container is empty, so the lookup only runs when there is saved
        // state that may have restored the embedded editor.
        if (savedInstanceState != null) {
            // Retrieve the current document edit fragment if it is available.
            val result = childFragmentManager.findFragmentById(R.id.fragment_container)
            documentEditFragment = result as? DocumentEditFragment
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ConfirmationListener">

    override fun onConfirmed(titleRes: Int, messageRes: Int) {
        // Confirmation calls repository.selectRow with this dialog's three keys, then closes the
        // dialog.
        saveAnswerAndDismiss()
    }

    // </editor-fold>

    companion object {
        private const val EXTRA_ITEM_RECORD = "EXTRA_ITEM_RECORD"

        private const val EXTRA_DOCUMENT_KEY = "EXTRA_DOCUMENT_KEY"
        private const val EXTRA_ELEMENT_KEY = "EXTRA_ELEMENT_KEY"
        private const val EXTRA_ROW_KEY = "EXTRA_ROW_KEY"

        /**
         * Used both to launch item search and to recognise its result in onActivityResult.
         */
        private const val REQUEST_CODE_ITEM = 100

        fun newInstance(documentKey: String, elementKey: String, rowKey: String) =
            DocumentElementDialog().apply {
                // Each key is stored under the same constant that onCreate reads, so changing one
                // constant changes both sides together.
                arguments = Bundle().apply {
                    putString(EXTRA_DOCUMENT_KEY, documentKey)
                    putString(EXTRA_ELEMENT_KEY, elementKey)
                    putString(EXTRA_ROW_KEY, rowKey)
                }
            }
    }
}
