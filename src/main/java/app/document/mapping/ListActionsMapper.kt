/*
 * Builds the documents list screen from a localized state and a list result. The screen holds the
 * resolved items, a status block with its empty or no-results state, column headers, a create
 * menu, an export menu, a view-all button and a delete confirmation dialog. listType (USER or ALL)
 * and showAll decide which of these controls appear. createView casts its untyped inputs;
 * buildListResult then uses getListLabel, buildShareInfo and buildSelectedItem.
 */
package app.document.mapping

import app.actions.CreateAction
import app.actions.ExportAction
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.documents.DocumentListItemResult
import app.documents.DocumentListResult
import app.instance.view.CachedViewProvider
import app.model3.ActionViewData
import app.model3.DialogViewData
import app.model3.EmptyViewData
import app.model3.MainActionViewData
import app.model3.MenuViewData
import app.observable.ObservableValue
import app.ui3.DocumentsListHeaderViewData
import app.ui3.DocumentsListItemViewData
import app.ui3.DocumentsListStatusViewData
import app.viewdata2.DocumentsListViewData
import localize.LocalizedState

/**
 * In USER scope the screen offers the create action and the view-all button. In ALL scope it
 * offers the export menu, but only when showAll is false. showAll also clears the export button
 * text.
 */
class ListActionsMapper(
    localizedContextResult: ObservableValue<*>,
    private val listType: ListScope,
    private val showAll: Boolean
) : CachedViewProvider<Any?, Any?, Any>(localizedContextResult) {
    /**
     * listHelper receives the same observable as the base provider, and resultMapper builds the
     * delete dialog.
     */
    private val listHelper = SummaryPresenter(localizedContextResult)
    private val resultMapper = SettingFactory()
    
    enum class ListScope {
        USER,
        ALL
    }
    
    /**
     * The documentKey is the name each item is resolved by in resolveAll.
     */
    private fun extractName(item: DocumentListItemResult): String {
        return item.documentKey
    }
    
    /**
     * The first argument must be a LocalizedState and the second a DocumentListResult; any other
     * type throws ClassCastException.
     */
    override fun createView(observable1: Any?, observable2: Any?): Any? {
        return buildListResult(observable1 as LocalizedState, observable2 as DocumentListResult)
    }
    
    protected fun buildListResult(observable1: LocalizedState, observable2: DocumentListResult): DocumentsListViewData {
        val localization = observable1.locale
        // A null item list and a null resolve result both become an empty list. Each raw item is
        // cast to DocumentListItemResult, so another type throws.
        val transformedItems = listHelper.resolveAll(observable2.items ?: emptyList()) { item -> extractName(item as DocumentListItemResult) } ?: emptyList()
        // isEmpty is true only when no more items are coming, nothing is loading and no item
        // resolved. The same condition is passed to buildShareInfo, so the empty block appears
        // exactly when isEmpty is true. A null query is shown as an empty string.
        val status = DocumentsListStatusViewData(
            isEmpty = !observable2.hasMoreItems && !observable2.isLoadingItems && transformedItems.isEmpty(),
            isLoadingItems = observable2.isLoadingItems,
            isPreparingExport = observable2.isPreparingExport,
            hasMoreItems = observable2.hasMoreItems,
            searchPlaceholder = localization.documentsSearchPlaceholder(),
            searchQuery = observable2.searchQuery ?: "",
            empty = buildShareInfo(!observable2.hasMoreItems && !observable2.isLoadingItems && transformedItems.isEmpty(), observable2.searchQuery, localization)
        )
        val header = DocumentsListHeaderViewData(
            name = localization.nameHeader(),
            createdAt = localization.createdAtHeader(),
            client = localization.clientHeader(),
            project = localization.projectHeader(),
            emailStatus = localization.emailStatusHeader(),
            total = localization.totalHeader()
        )
        
        val labelEntries = getListLabel(localization)
        
        val createAction = localization.mainActionText()
        val actionTitle = localization.menuTitle()
        
        // There is one entry per CreateAction constant. The when is used as an expression over the
        // enum, so it must cover every constant; a new constant will not compile until it gets a
        // label here.
        val menuActions = CreateAction.values().map { action ->
            ActionViewData(
                actionKey = action.name,
                actionIcon = CreateAction.icon(action).name,
                actionLabel = when (action) {
                    CreateAction.CREATE_INVOICE -> localization.createInvoiceActionText()
                    CreateAction.CREATE_ESTIMATE -> localization.createEstimateActionText()
                }
            )
        }
        
        val actionMenu = MenuViewData(
            title = actionTitle,
            actions = menuActions
        )
        
        val mainActionEntries = MainActionViewData(
            text = createAction,
            actionMenu = actionMenu
        )
        
        // The create button and its menu are offered only on the user's own list.
        val mainAction = if (listType == ListScope.USER) mainActionEntries else null
        
        val exportButtonTextUnified = localization.exportMenuTitle()
        // Export entries are built the same way, one per ExportAction constant, each labelled
        // through an exhaustive when.
        val menuOptions = ExportAction.values().map { action ->
            ActionViewData(
                actionKey = action.name,
                actionIcon = ExportAction.icon(action).name,
                actionLabel = when (action) {
                    ExportAction.EXPORT_CSV -> localization.exportButtonText()
                }
            )
        }
        
        val adminDropDown = MenuViewData(
            title = exportButtonTextUnified,
            actions = menuOptions
        )
        
        // The export menu is only offered on the full list when showAll is off
        val exportDropDown = if (listType == ListScope.ALL && !showAll) adminDropDown else null
        
        // The view-all button is shown only to admins who are looking at their own list.
        val idCellMenu = if (observable2.isAdmin && listType == ListScope.USER) localization.viewAllButtonText() else null
        
        val messageAction = localization.deleteLabel()
        // Only resolved items that are DocumentsListItemViewData can be matched for the delete
        // dialog.
        val deleteDialog = buildSelectedItem(transformedItems.filterIsInstance<DocumentsListItemViewData>(), observable2, localization)
        
        return DocumentsListViewData(
            title = labelEntries,
            mainAction = mainAction,
            menu = exportDropDown,
            viewAllButtonText = idCellMenu,
            status = status,
            items = transformedItems,
            deleteDialog = deleteDialog,
            deleteButtonText = messageAction,
            header = header,
            exportButtonText = if (showAll) null else localization.exportButtonText(),
            createEstimateButtonText = localization.createEstimateButtonText(),
            createInvoiceButtonText = localization.createInvoiceButtonText()
        )
    }
    
    /**
     * The title depends only on the scope: the user documents label or the all documents label.
     */
    private fun getListLabel(localization: LocalizedStrings): String {
        return when (listType) {
            ListScope.USER -> localization.userDocumentsLabel()
            ListScope.ALL -> localization.allDocumentsLabel()
        }
    }
    
    /**
     * A non-empty search query gives a no-results state with the query formatted into the subtitle
     * and no button. Otherwise the plain empty state is shown, with a create button only in USER
     * scope. For example, ALL scope with no query gives the empty title and a null button.
     */
    private fun buildShareInfo(isEmpty: Boolean, searchQuery: String?, localization: LocalizedStrings): EmptyViewData? {
        return if (isEmpty) {
            if (!searchQuery.isNullOrEmpty()) {
                EmptyViewData(
                    isSearching = true,
                    title = localization.noResultsTitle(),
                    subtitle = StringFormatter.format(localization.noResultsSubtitleFormat(), searchQuery),
                    actionButtonText = null
                )
            } else {
                val actionButtonLabel = when (listType) {
                    ListScope.USER -> localization.createDocumentButtonText()
                    ListScope.ALL -> null
                }
                
                EmptyViewData(
                    isSearching = false,
                    title = localization.emptyTitle(),
                    subtitle = localization.emptySubtitle(),
                    actionButtonText = actionButtonLabel
                )
            }
        } else null
    }
    
    /**
     * The dialog is built only when a pending key is set and matches a resolved item. A pending
     * key whose item is not among the current items yields null, and the dialog title is that
     * item's documentName.
     */
    private fun buildSelectedItem(items: List<DocumentsListItemViewData>, observable2: DocumentListResult, localization: LocalizedStrings): DialogViewData? {
        if (observable2.pendingDeleteEltaTecKey != null) {
            val selectedKey = observable2.pendingDeleteEltaTecKey
            val item = items.firstOrNull { it.documentKey == selectedKey }
            if (item != null) {
                return resultMapper.createSetting(localization, item.documentName)
            }
        }
        return null
    }
}
