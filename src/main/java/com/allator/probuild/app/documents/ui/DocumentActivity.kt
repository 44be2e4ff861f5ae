/*
 * Shows one document either as a rendered report or as an edit form by switching between two
 * fragments, with a draggable bottom sheet whose collapsed bar holds edit, view and send actions
 * and whose expanded part shows workflow and email state. Document data arrives through the view
 * model's document LiveData and is pushed into the bind methods, the permission check, the
 * edit-mode switch and the options menu. User actions flow back to viewModel.repository to save,
 * refresh, perform menu actions, confirm deletes and send email. Emails are composed in
 * EmailComposerActivity under request codes 4003 and 4004, which onActivityResult handles. The
 * flags editMode, canModifyDocuments and sheetReady together decide which buttons and menu items
 * are visible, and the sheet can only be set up after the first layout pass.
 */
package com.allator.probuild.app.documents.ui

import actions.DocumentAction
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.allator.probuild.R
import com.allator.probuild.app.AppContext
import com.allator.probuild.app.common.NavigationActivity
import com.allator.probuild.app.data.users.UserPermissions
import com.allator.probuild.app.documents.model.DocumentInstanceViewModel
import com.allator.probuild.app.model.users.TimesheetUser
import com.allator.probuild.app.ui.EmailComposerActivity
import com.allator.probuild.app.ui.dialogs.UnsavedChangesDialog
import com.allator.probuild.app.ui.widget.TimeFormatterTextView
import com.allator.probuild.app.util.ComposerDataMapper
import com.allator.probuild.app.util.DateUtils
import com.allator.probuild.app.util.DrawableTintHelper
import com.allator.probuild.app.util.LayoutUtils
import com.allator.probuild.app.util.ViewUtils
import confirmation.DeleteDialog
import dialogresults.ConfirmationDialogFactory
import documentdata.DocumentViewData
import documentinfo.DocumentInfoViewData
import email.EmailComposerData
import livedata.observeEvent
import session.SessionManager
import tracking.AnalyticsTracker
import viewdata.DeleteViewData
import viewdata.MenuViewData
import workflow.WorkflowViewData
import kotlin.math.abs

/**
 * Acts as the click listener for every button in the bottom sheet and also receives the report
 * fragment's and the unsaved-changes dialog's listener callbacks.
 */
class DocumentActivity : PermissionAwareActivity(), View.OnClickListener,
        DocumentReportFragment.DocumentFragmentListener, UnsavedChangesDialog.DialogListener {
    @BindView(R.id.edit_pdf)
    lateinit var editButton: Button
    @BindView(R.id.send)
    lateinit var sendButton: Button
    @BindView(R.id.bottom_sheet_toggle_icon)
    lateinit var bottomSheetToggleIcon: ImageView
    @BindView(R.id.bottom_sheet_layout)
    lateinit var bottomSheetLayout: ViewGroup
    @BindView(R.id.bottom_sheet_action_bar)
    lateinit var bottomSheetActionBar: ViewGroup
    @BindView(R.id.project_name)
    lateinit var projectName: TextView
    @BindView(R.id.client_name)
    lateinit var clientName: TextView
    @BindView(R.id.view_pdf)
    lateinit var viewButton: Button
    @BindView(R.id.resend)
    lateinit var resendButton: Button
    @BindView(R.id.bottom_sheet_info_bar)
    lateinit var bottomSheetInfoBar: ViewGroup
    @BindView(R.id.bottom_sheet_expanded_icon)
    lateinit var bottomSheetExpandedIcon: ImageView
    @BindView(R.id.document_state)
    lateinit var documentState: TextView
    @BindView(R.id.bottom_email_error_icon)
    lateinit var bottomEmailErrorIcon: ImageView
    @BindView(R.id.bottom_sheet_info_content)
    lateinit var bottomSheetInfoContent: ViewGroup
    @BindView(R.id.document_created_at)
    lateinit var documentCreatedAt: TimeFormatterTextView
    /**
     * Activity-scoped through viewModels(), so the same view model instance survives configuration
     * changes while the views and fragments are rebuilt.
     */
    private val viewModel: DocumentInstanceViewModel by viewModels()
    private lateinit var reportFragment: DocumentReportFragment
    private lateinit var editFragment: DocumentEditFragment
    /**
     * Stays null until the first document emission; the document observer uses that null to detect
     * the first load, and sendEmail and resendEmail return early while it is null.
     */
    private var documentData: DocumentViewData? = null
    /**
     * Holds the last editRequestKey that already forced edit mode, so each distinct key switches
     * into edit only once.
     */
    private var currentDocumentKey: String? = null
    /**
     * Last workflow key seen, so the sheet auto-expands only when the key changes after the first
     * load.
     */
    private var currentWorkflowKey: String? = null
    private var editMode = false
    /**
     * Becomes true once a save completes; canExit then keeps the result set by that save instead
     * of overwriting it with RESULT_CANCELED.
     */
    private var documentSaved = false
    private var canModifyDocuments = false
    /**
     * Stays false until the layout callback in onCreate runs; until then updateActionVisibility
     * skips the button and sheet changes because view sizes are still zero.
     */
    private var sheetReady = false
    /**
     * Measured after layout and used by applySheetOffset as the vertical travel distance for the
     * action bar and the info views.
     */
    private var toggleIconWidth = 0

    /**
     * Snaps the offset to exactly 0 or 1 on settled states so the exact equality checks in
     * applySheetOffset, which rebind the click listeners, match even if the last slide value was
     * fractional.
     */
    private val sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_COLLAPSED -> applySheetOffset(0f)
                BottomSheetBehavior.STATE_EXPANDED -> applySheetOffset(1f)
            }
        }

        // BottomSheetBehavior reports negative offsets below the peek height, so abs folds them
        // into the 0..1 range that applySheetOffset expects.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            applySheetOffset(abs(slideOffset))
        }
    }

    /**
     * Returns the enum constant's name so it can be compared with MenuViewData action strings and
     * passed to performAction; any item not listed yields null.
     */
    private fun menuItemToAction(menuItem: MenuItem): String? = when (menuItem.itemId) {
        R.id.delete -> DocumentAction.DELETE
        R.id.convert_to_invoice -> DocumentAction.CONVERT_TO_INVOICE
        R.id.payments -> DocumentAction.PAYMENTS

        R.id.print -> DocumentAction.PRINT

        R.id.create_copy -> DocumentAction.COPY

        else -> null

    }?.name

    /**
     * True only for notification launches that carry all four email-error extras; the workflow-key
     * extra is not required here.
     */
    private fun hasEmailErrorExtras() = isLaunchedFromNotification()
            && intent.extras?.containsKey("EXTRA_EMAIL_ERROR_TO") == true
            && intent.extras?.containsKey("EXTRA_EMAIL_ERROR_SUBJECT") == true
            && intent.extras?.containsKey("EXTRA_EMAIL_ERROR_MESSAGE") == true
            && intent.extras?.containsKey("EXTRA_EMAIL_ERROR_PDF_FILENAME") == true

    /**
     * Does nothing without loaded data or while viewModel.isDocumentSaved is false; otherwise
     * calls save(false) before opening the composer prefilled from the document's email defaults.
     */
    private fun sendEmail() {
        val viewData = documentData ?: return
        if (!viewModel.isDocumentSaved) return
        viewModel.repository.save(false)
        // Each emailDefaults field is read with a safe call, so when there are no defaults the
        // composer opens with only the document key set.
        EmailComposerData().apply {
            documentKey = viewData.info.documentKey
            pdfFilename = viewData.info.emailDefaults?.pdfFilename
            recipient = viewData.info.emailDefaults?.recipient
            subject = viewData.info.emailDefaults?.subject
            message = viewData.info.emailDefaults?.message
        }.let { data ->
            startActivityForResult(EmailComposerActivity.createIntent(this, data), 4003)
        }
    }

    /**
     * Prefills the composer from the current workflow and marks it as a resend; the result comes
     * back under 4004 and is sent through the repository rather than the report fragment.
     */
    private fun resendEmail() {
        val viewData = documentData ?: return
        if (!viewModel.isDocumentSaved) return
        EmailComposerData().apply {
            viewData.workflow?.let { workflow ->
                documentKey = viewData.info.documentKey
                workflowKey = workflow.workflowKey
                recipient = workflow.recipient
                subject = workflow.subject
                message = workflow.message
                pdfFilename = workflow.pdfFilename
                isResend = true
            }
        }.let { d ->
            startActivityForResult(EmailComposerActivity.createIntent(AppContext.getContext(), d), 4004)
        }
    }

    /**
     * Rebuilds the composer data entirely from the launching intent's extras, so it works before
     * any document data has loaded.
     */
    private fun resendFailedEmail() {
        EmailComposerData().apply {
            documentKey = intent.getStringExtra("EXTRA_DOCUMENT_KEY")
            workflowKey = intent.getStringExtra("EXTRA_EMAIL_ERROR_WORKFLOW_KEY")
            recipient = intent.getStringExtra("EXTRA_EMAIL_ERROR_TO")
            subject = intent.getStringExtra("EXTRA_EMAIL_ERROR_SUBJECT")
            message = intent.getStringExtra("EXTRA_EMAIL_ERROR_MESSAGE")
            pdfFilename = intent.getStringExtra("EXTRA_EMAIL_ERROR_PDF_FILENAME")
            isResend = true
        }.let { d ->
            startActivityForResult(EmailComposerActivity.createIntent(AppContext.getContext(), d), 4004)
        }
    }

    /**
     * Needs the project extra that projectIntent adds; returns without navigating when that extra
     * is missing or while isDocumentSaved is false.
     */
    private fun openProject() {
        val project = intent.getStringExtra("EXTRA_PROJECT_KEY") ?: return
        if (!viewModel.isDocumentSaved) return
        viewModel.repository.save(false)
        startActivity(NavigationActivity.newIntent(baseContext, project))
    }

    /**
     * Uses the workflow key as the dialog argument; the tag lookup stops a second dialog from
     * stacking on repeated taps.
     */
    private fun showInfoDialog() {
        val docInfo = documentData?.workflow?.workflowKey ?: return
        val tag = MessageDialog::class.qualifiedName
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) MessageDialog.newInstance(docInfo).show(supportFragmentManager, tag)
    }

    /**
     * Must run after layout: the peek height comes from the action bar's measured height, so a
     * collapsed sheet shows exactly that bar.
     */
    private fun setupBottomSheet() {
        val sheet = BottomSheetBehavior.from(bottomSheetLayout)
        sheet.peekHeight = bottomSheetActionBar.height
        sheet.addBottomSheetCallback(sheetCallback)
        // A notification launch opens the sheet expanded so the workflow and email error are
        // visible straight away.
        if (isLaunchedFromNotification()) sheet.state = BottomSheetBehavior.STATE_EXPANDED
        // Starts the whole sheet shifted down by its own height; updateActionVisibility later
        // animates it back to 0 once the report is loaded.
        bottomSheetLayout.translationY = bottomSheetLayout.height.toFloat()
        bottomSheetLayout.visibility = View.VISIBLE
        // Applies the initial offset directly, because setting the state here may not fire
        // onStateChanged before the first frame.
        applySheetOffset(if (sheet.state == BottomSheetBehavior.STATE_EXPANDED) 1f else 0f)
    }

    /**
     * On a fresh start both fragments are added; after recreation the FragmentManager has already
     * restored them, so they are only looked up again to refill the lateinit fields.
     */
    private fun setupFragments(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            val editFragment = DocumentEditFragment.newInstance(null)
            val reportFragment = DocumentReportFragment.newInstance()
            supportFragmentManager.beginTransaction()
                    .add(R.id.edit_root_fragment, editFragment)
                    .add(R.id.report_fragment, reportFragment)
                    .commit()
            this.editFragment = editFragment
            this.reportFragment = reportFragment
        } else {
            editFragment = supportFragmentManager.findFragmentById(R.id.edit_root_fragment) as DocumentEditFragment
            reportFragment = supportFragmentManager.findFragmentById(R.id.report_fragment) as DocumentReportFragment
        }
    }

    /**
     * Hides any menu item whose action has no entry with a non-null title in the menu data; with
     * no document loaded every action item is hidden.
     */
    private fun bindMenuItem(menuItem: MenuItem, menuViewData: MenuViewData?) {
        val actionKey = menuItemToAction(menuItem)
        val item = menuViewData?.items?.firstOrNull { it.action == actionKey }
        menuItem.setVisible(item?.title != null)
        menuItem.title = item?.title
    }

    /**
     * Cross-fades the collapsed bar and the expanded info. For example, with toggleIconWidth 48
     * and expandedOffset 0.5, collapsedOffset is 0.5, the info views sit at translationY 12 (24 *
     * 0.5), and the action bar moves to -24 with alpha 0.5.
     */
    private fun applySheetOffset(expandedOffset: Float) {
        val collapsedOffset = 1f - expandedOffset
        val infoYOffset = (toggleIconWidth / 2f) * collapsedOffset
        bottomSheetToggleIcon.alpha = collapsedOffset
        bottomSheetActionBar.alpha = collapsedOffset
        bottomSheetActionBar.translationY = (-toggleIconWidth * expandedOffset)
        bottomSheetExpandedIcon.alpha = expandedOffset
        bottomSheetInfoBar.alpha = expandedOffset
        bottomSheetInfoBar.translationY = infoYOffset
        bottomSheetInfoContent.alpha = expandedOffset
        bottomSheetInfoContent.translationY = infoYOffset
        // Collapsed-bar controls stop reacting once fully expanded; resend only reacts while not collapsed
        sendButton.setOnClickListener(if (expandedOffset == 1f) null else this)
        bottomEmailErrorIcon.setOnClickListener(if (expandedOffset == 1f) null else this)
        resendButton.setOnClickListener(if (expandedOffset != 0f) this else null)
    }

    /**
     * The local flag is true only when the report is loaded and the user may modify documents;
     * edit and view buttons then swap based on editMode, while send appears whenever the flag is
     * true.
     */
    private fun updateActionVisibility() {
        if (sheetReady) {
            val isFragmentResumed = reportFragment.isReportLoaded() && canModifyDocuments
            viewButton.visibility = if (isFragmentResumed && editMode) View.VISIBLE else View.GONE
            editButton.visibility = if (isFragmentResumed && !editMode) View.VISIBLE else View.GONE
            sendButton.visibility = if (isFragmentResumed) View.VISIBLE else View.GONE
            if (isFragmentResumed) {
                // Clears the listener before cancelling, because a ViewPropertyAnimator keeps its
                // listener across animate() calls and a pending hide would otherwise set the sheet
                // INVISIBLE right after it is shown.
                bottomSheetLayout.animate().setListener(null).cancel()
                bottomSheetLayout.visibility = View.VISIBLE
                bottomSheetLayout.animate().translationY(0f)
            } else {
                bottomSheetLayout.animate().translationY(bottomSheetLayout.height.toFloat()).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        bottomSheetLayout.visibility = View.INVISIBLE
                    }
                })
            }
        }
        // Runs even before the sheet is ready so the menu items' visibility tracks the same flags.
        invalidateOptionsMenu()
    }

    /**
     * A null name shows a placeholder string in italic; a real name resets the style to normal so
     * a reused view does not stay italic.
     */
    private fun bindClientName(clientNameText: String?) {
        if (clientNameText != null) {
            clientName.text = clientNameText
            clientName.typeface = Typeface.create(clientName.typeface, Typeface.NORMAL)
        } else {
            clientName.setText(R.string.project_client_not_set)
            clientName.typeface = Typeface.create(clientName.typeface, Typeface.ITALIC)
        }
    }

    /**
     * A null info leaves the title and date untouched; a date that cannot be parsed clears both
     * the text and the stored time.
     */
    private fun bindDocumentInfo(infoViewData: DocumentInfoViewData?) {
        infoViewData?.let {
            title = infoViewData.title
            val created = DateUtils.parseDate(infoViewData.createdAt)
            if (created != null) {
                documentCreatedAt.setTime(created.time)
            } else {
                documentCreatedAt.setText(null)
                documentCreatedAt.clearTime()
            }
        }
    }

    private fun bindProjectName(projectName: String?) {
        if (projectName != null) {
            this.projectName.text = projectName
            this.projectName.typeface = Typeface.create(this.projectName.typeface, Typeface.NORMAL)
        } else {
            this.projectName.setText(R.string.document_project_not_set)
            this.projectName.typeface = Typeface.create(this.projectName.typeface, Typeface.ITALIC)
        }
    }

    /**
     * Resend and the error icon are shown only when the workflow reports an email error; a null
     * workflow clears the state text and hides both.
     */
    private fun bindWorkflow(workflowViewData: WorkflowViewData?) {
        val expectedActive = (workflowViewData?.hasEmailError ?: false)
        documentState.text = workflowViewData?.stateText
        resendButton.visibility = if (expectedActive) View.VISIBLE else View.GONE
        bottomEmailErrorIcon.visibility = if (expectedActive) View.VISIBLE else View.GONE
    }

    /**
     * Switches only on a real change, and entering edit also requires canModifyDocuments; leaving
     * edit is always allowed. For example, with editMode false and no permission,
     * setEditMode(true) does nothing.
     */
    private fun setEditMode(editMode: Boolean) {
        if (this.editMode != editMode && (!editMode || canModifyDocuments)) {
            this.editMode = editMode
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .show(if (editMode) editFragment else reportFragment)
                    .hide(if (editMode) reportFragment else editFragment)
                    .commit()
            // Hides the keyboard that the edit form may have left open.
            if (!editMode) ViewUtils.hideKeyboard(currentFocus)
            updateActionVisibility()
        }
    }

    /**
     * A null editRequestKey changes nothing; a new key forces edit mode once and is then
     * remembered.
     */
    private fun switchToEditIfNewDocument() {
        val documentKey = documentData?.info?.editRequestKey ?: return
        if (currentDocumentKey != documentKey) {
            setEditMode(true)
            currentDocumentKey = documentKey
        }
    }

    /**
     * On first load the key is only recorded; a later change of workflow key expands the sheet to
     * show the new workflow state.
     */
    private fun handleWorkflowChange(firstLoad: Boolean) {
        val workflowKey = documentData?.workflow?.workflowKey ?: return
        if (currentWorkflowKey != workflowKey) {
            if (!firstLoad) BottomSheetBehavior.from(bottomSheetLayout).state = BottomSheetBehavior.STATE_EXPANDED
            currentWorkflowKey = workflowKey
        }
    }

    /**
     * Does nothing while currentPermissions() returns null or the access value is unchanged;
     * losing access while editing drops back to the report view.
     */
    private fun refreshPermissions() {
        val permissions = currentPermissions()
        if (permissions != null) {
            val updatedDocumentAccess = permissions.canModifyDocuments()
            if (canModifyDocuments != updatedDocumentAccess) {
                canModifyDocuments = updatedDocumentAccess
                if (!canModifyDocuments && editMode) setEditMode(false)
                updateActionVisibility()
            }
        }
    }

    /**
     * The fixed identifier string is what the result listener registered in onCreate matches to
     * route confirm or cancel to the repository.
     */
    private fun showDeleteConfirmation(viewData: DeleteViewData) {
        val tag = DeleteDialog::class.qualifiedName
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) DeleteDialog.newInstance("DELETE_DIALOG_IDENTIFIER", viewData).show(supportFragmentManager, tag)
    }

    private fun discardAndFinish() {
        ViewUtils.hideKeyboard(currentFocus)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Without loaded data there is nothing to save, so the screen closes as cancelled; otherwise
     * it calls save(true), and any exit follows from the saved event's isExitOnComplete flag.
     */
    private fun finishEditing() {
        if (documentData == null) discardAndFinish() else saveDocument()
    }

    /**
     * Unsaved changes show the unsaved-changes dialog (at most one, by tag) and block the exit;
     * its discard callback later finishes through discardAndFinish.
     */
    private fun canExit(): Boolean {
        val documentInfo = documentData?.info
        return when {
            documentInfo?.hasUnsavedChanges == true -> {
                val tag = UnsavedChangesDialog::class.qualifiedName
                val fragment = supportFragmentManager.findFragmentByTag(tag)
                if (fragment == null) UnsavedChangesDialog.newInstance().show(supportFragmentManager, tag)
                return false
            }
            else -> {
                // Sets RESULT_CANCELED only when nothing was saved, so a result already set by the
                // saved observer is kept.
                if (!documentSaved) setResult(Activity.RESULT_CANCELED)
                ViewUtils.hideKeyboard(currentFocus)
                true
            }
        }
    }

    private fun saveDocument() {
        viewModel.repository.save(true)
    }

    override fun onPermissionsLoaded(permissions: UserPermissions) {
        refreshPermissions()
    }

    override fun onUserProfileLoaded(userProfile: TimesheetUser) {
        refreshPermissions()
    }

    /**
     * Refreshes the repository and rechecks visibility, since the report's loaded state feeds the
     * button and menu rules.
     */
    override fun onDataChanged() {
        viewModel.repository.refresh()
        updateActionVisibility()
    }

    override fun onCloseRequested() {
        if (canExit()) finish()
    }

    /**
     * Non-OK results, a missing extra or an extra of another type are all ignored for both request
     * codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 4003 comes from sendEmail; the composed data is handed to the report fragment.
            4003 -> if (resultCode == Activity.RESULT_OK) data
                    ?.getSerializableExtra("EXTRA_COMPOSER_DATA")
                    ?.let { it as? EmailComposerData }
                    ?.let { reportFragment.onEmailComposed(it) }

            // 4004 comes from either resend path; the data is mapped to an email request and sent
            // for the current session user.
            4004 -> if (resultCode == Activity.RESULT_OK) data
                    ?.getSerializableExtra("EXTRA_COMPOSER_DATA")
                    ?.let { it as? EmailComposerData }
                    ?.let { viewModel.repository.sendEmail(SessionManager.getInstance().currentUser.userKey, ComposerDataMapper.toEmailRequest(it)) }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back first collapses an open sheet, then returns to the mode the screen was launched in, and
     * only then tries to exit. For example, a view-mode launch that switched to edit goes back to
     * the report on the first press instead of closing.
     */
    override fun onBackPressed() {
        val sheet = BottomSheetBehavior.from(bottomSheetLayout)
        when {
            sheet.state != BottomSheetBehavior.STATE_COLLAPSED -> sheet.state = BottomSheetBehavior.STATE_COLLAPSED
            // The toggle relies on setEditMode: going back to edit needs permission, which this
            // branch already checks.
            canModifyDocuments && editMode != intent.getBooleanExtra("EXTRA_EDIT_MODE", false) -> setEditMode(!editMode)
            canExit() -> super.onBackPressed()
        }
    }

    /**
     * Edit and view only respond while the sheet is collapsed, where their bar is fully visible.
     */
    override fun onClick(v: View) {
        val behaviour = BottomSheetBehavior.from(bottomSheetLayout)
        when (v.id) {
            R.id.edit_pdf -> if (behaviour.state == BottomSheetBehavior.STATE_COLLAPSED) setEditMode(true)
            R.id.view_pdf -> if (behaviour.state == BottomSheetBehavior.STATE_COLLAPSED) setEditMode(false)
            R.id.bottom_sheet_toggle_icon -> if (behaviour.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                behaviour.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            R.id.send -> sendEmail()
            R.id.resend -> resendEmail()
            R.id.bottom_email_error_icon -> behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            R.id.bottom_sheet_info_content -> showInfoDialog()
        }
    }

    /**
     * Observers are registered before the fragments are set up; LiveData only delivers once the
     * activity is started, so reportFragment is assigned by the time the callbacks use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document)
        title = ""
        ButterKnife.bind(this)
        viewModel.getDocumentLive().observe(this) { viewData ->
            val firstLoad = (documentData == null)
            documentData = viewData
            bindDocumentInfo(viewData.info)
            bindProjectName(viewData.info.projectName)
            bindClientName(viewData.info.clientName)
            bindWorkflow(viewData.workflow)
            refreshPermissions()
            switchToEditIfNewDocument()
            handleWorkflowChange(firstLoad)
            invalidateOptionsMenu()
        }
        viewModel.getBusyLive().observeEvent(this) {
            // A true event reloads the report in the report fragment.
            if (it) reportFragment.reloadReport()
        }
        viewModel.getLoadingLive().observeEvent(this) {
            // A true event navigates to the project through openProject.
            if (it) openProject()
        }
        viewModel.getHasElementLive().observeEvent(this) {
            // The delete dialog is shown only when a true event arrives and elementLive currently
            // holds a value.
            if (it) viewModel.elementLive.value?.let { viewData -> showDeleteConfirmation(viewData) }
        }
        // A true event closes the screen with RESULT_FIRST_USER + 1 as the result code.
        viewModel.getErrorLive().observeEvent(this) {
            if (it) {
                setResult(Activity.RESULT_FIRST_USER + 1)
                ViewUtils.hideKeyboard(currentFocus)
                finish()
            }
        }
        // Chooses the result code in order: a copy gives RESULT_FIRST_USER + 3, a converted
        // document gives RESULT_FIRST_USER + 2, and anything else gives RESULT_OK; each carries
        // the document name and key.
        viewModel.getSavedLive().observeEvent(this) {
            Intent().apply {
                putExtra("EXTRA_DOCUMENT_NAME", it.metadata.name)
                putExtra("EXTRA_DOCUMENT_KEY", it.metadata.key)
                if (it.isCopy) {
                    setResult(Activity.RESULT_FIRST_USER + 3, this)
                } else when (it.metadata.isConverted) {
                    true -> setResult(Activity.RESULT_FIRST_USER + 2, this)
                    false -> setResult(Activity.RESULT_OK, this)
                }
                documentSaved = true
                if (it.isExitOnComplete) {
                    ViewUtils.hideKeyboard(currentFocus)
                    finish()
                }
            }
        }
        // Registered on every create so the delete-dialog result is still delivered after
        // recreation.
        ConfirmationDialogFactory(DeleteDialog::class).apply {
            registerResultListener(supportFragmentManager, this@DocumentActivity) {
                when (it.identifier) {
                    "DELETE_DIALOG_IDENTIFIER" -> if (it.isConfirmed) viewModel.repository.confirmDelete() else viewModel.repository.cancelDelete()
                }
            }
        }
        setupFragments(savedInstanceState)
        // A saved state wins over the intent, so rotating the screen keeps the mode the user
        // switched to.
        editMode = if (savedInstanceState != null) {
            savedInstanceState.getBoolean("STATE_EDIT_MODE")
        } else {
            intent.getBooleanExtra("EXTRA_EDIT_MODE", false)
        }
        documentSaved = savedInstanceState != null && savedInstanceState.getBoolean("STATE_DOCUMENT_SAVED")
        // Applies the restored mode to the fragments without animation, unlike setEditMode, and
        // without its permission check.
        supportFragmentManager.beginTransaction()
                .show(if (editMode) editFragment else reportFragment)
                .hide(if (editMode) reportFragment else editFragment)
                .commit()
        // Sizes are only known after layout, so the sheet setup and the first visibility pass wait
        // for it.
        LayoutUtils.runAfterLayout(bottomSheetLayout) {
            toggleIconWidth = bottomSheetToggleIcon.width
            sheetReady = true
            setupBottomSheet()
            updateActionVisibility()
        }
        viewButton.setOnClickListener(this)
        // Both mode buttons start hidden; updateActionVisibility shows the right one once the
        // report is loaded.
        viewButton.visibility = View.GONE
        editButton.setOnClickListener(this)
        editButton.visibility = View.GONE
        bottomSheetToggleIcon.setOnClickListener(this)
        bottomEmailErrorIcon.setOnClickListener(this)
        sendButton.setOnClickListener(this)
        resendButton.setOnClickListener(this)
        bottomSheetInfoContent.setOnClickListener(this)
        DrawableTintHelper.tintDrawables(this, viewButton.compoundDrawablesRelative, R.color.gray_extra_dark)
        DrawableTintHelper.tintDrawables(this, editButton.compoundDrawablesRelative, R.color.gray_extra_dark)
        DrawableTintHelper.tintDrawables(this, sendButton.compoundDrawablesRelative, R.color.white)
        // Only on a fresh start, so recreating the activity does not reopen the composer.
        if (savedInstanceState == null && hasEmailErrorExtras()) resendFailedEmail()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_document, menu)
        DrawableTintHelper.tintMenu(this, menu, R.color.white)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        BottomSheetBehavior.from(bottomSheetLayout).removeBottomSheetCallback(sheetCallback)
    }

    /**
     * Done, edit and preview are handled locally; any other item that maps to an action goes to
     * the repository with the current user's key, and everything else falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {
        R.id.done -> {
            finishEditing()
            true
        }
        R.id.edit -> {
            setEditMode(true)
            true
        }
        R.id.preview -> {
            setEditMode(false)
            true
        }
        else -> menuItemToAction(menuItem)?.let {
            viewModel.repository.performAction(it, SessionManager.getInstance().currentUser.userKey)
            true
        } ?: super.onOptionsItemSelected(menuItem)
    }

    /**
     * Done shows whenever the report is loaded and editing is allowed; edit and preview each show
     * only in the opposite mode; all other items follow the document's menu data.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val count = menu.size()
        for (i in 0 until count) {
            val item = menu.getItem(i)
            when (item.itemId) {
                R.id.done -> item.setVisible(reportFragment.isReportLoaded() && canModifyDocuments)
                R.id.edit -> item.setVisible(reportFragment.isReportLoaded() && canModifyDocuments && !editMode)
                R.id.preview -> item.setVisible(reportFragment.isReportLoaded() && canModifyDocuments && editMode)
                else -> bindMenuItem(item, documentData?.menu)
            }
        }
        return true
    }

    /**
     * Stores the view model's state as well as the two flags that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        viewModel.saveState()
        outState.putBoolean("STATE_EDIT_MODE", editMode)
        outState.putBoolean("STATE_DOCUMENT_SAVED", documentSaved)
        super.onSaveInstanceState(outState)
    }

    /**
     * Starts and stops view tracking in pairs with onStop; both are skipped while documentKey is
     * null.
     */
    override fun onStart() {
        super.onStart()
        viewModel.documentKey?.let {
            AnalyticsTracker.getInstance().viewTracker.startViewing(SessionManager.getInstance().currentUser, it)
        }
    }

    override fun onStop() {
        super.onStop()
        viewModel.documentKey?.let {
            AnalyticsTracker.getInstance().viewTracker.stopViewing(SessionManager.getInstance().currentUser, it)
        }
    }

    override fun onDiscardRequested() {
        discardAndFinish()
    }

    companion object {
        /**
         * A new document carries no document key and opens straight into edit mode.
         */
        fun newDocumentIntent(
            context: Context,
            documentDefinitionKey: String
        ): Intent = buildIntent(context, documentDefinitionKey, null, null, true)

        fun emailErrorIntent(
            context: Context,
            documentDefinitionKey: String,
            documentKey: String,
            workflowKey: String,
            emailErrorTo: String,
            emailErrorSubject: String,
            emailErrorMessage: String,
            emailErrorPDFFilename: String
        ): Intent = buildIntent(context, documentDefinitionKey, documentKey, null, false).apply {
            putExtra("EXTRA_EMAIL_ERROR_WORKFLOW_KEY", workflowKey)
            putExtra("EXTRA_EMAIL_ERROR_TO", emailErrorTo)
            putExtra("EXTRA_EMAIL_ERROR_SUBJECT", emailErrorSubject)
            putExtra("EXTRA_EMAIL_ERROR_MESSAGE", emailErrorMessage)
            putExtra("EXTRA_EMAIL_ERROR_PDF_FILENAME", emailErrorPDFFilename)
        }

        /**
         * Reuses the email-error workflow-key extra without the other error extras, so
         * hasEmailErrorExtras stays false.
         */
        fun workflowIntent(
            context: Context,
            documentDefinitionKey: String,
            documentKey: String,
            workflowKey: String
        ): Intent = buildIntent(context, documentDefinitionKey, documentKey, null, false).apply {
            putExtra("EXTRA_EMAIL_ERROR_WORKFLOW_KEY", workflowKey)
        }

        fun viewIntent(
            context: Context,
            documentKey: String,
            editMode: Boolean = false
        ): Intent = buildIntent(context, null, documentKey, null, editMode)

        /**
         * Adds the project key that openProject reads to navigate back to the project.
         */
        fun projectIntent(
            context: Context,
            documentDefinitionKey: String?,
            documentKey: String?,
            documentSecret: String?,
            editMode: Boolean,
            projectKey: String
        ): Intent = buildIntent(context, documentDefinitionKey, documentKey, documentSecret, editMode).apply {
            putExtra("EXTRA_PROJECT_KEY", projectKey)
        }

        /**
         * Always writes all four base extras, storing null values when a key is not given.
         */
        private fun buildIntent(
            context: Context,
            documentDefinitionKey: String?,
            documentKey: String?,
            documentSecret: String?,
            editMode: Boolean
        ): Intent = Intent(context, DocumentActivity::class.java).apply {
            putExtra("EXTRA_DOCUMENT_DEFINITION_KEY", documentDefinitionKey)
            putExtra("EXTRA_DOCUMENT_KEY", documentKey)
            putExtra("EXTRA_DOCUMENT_SECRET", documentSecret)
            putExtra("EXTRA_EDIT_MODE", editMode)
        }
    }
}
