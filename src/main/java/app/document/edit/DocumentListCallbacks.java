/*
 * Abstract receiver of user actions on a document list. Selection changes, search typing and
 * submission, finishing actions and item clicks each arrive through their own method, so an
 * implementer must override every one.
 */
package app.document.edit;

import app.eltatec.WorkflowCreatedEvent;

import app.viewdata2.DocumentMetadataViewData;

public abstract class DocumentListCallbacks {
    public abstract void onDocumentSelected(DocumentMetadataViewData document);
    public abstract void onDocumentDeselected(DocumentMetadataViewData document);
    public abstract void onQueryChanged(String query);
    public abstract void onSearchSubmitted(String query);
    public abstract void onCancel();
    public abstract void onDone();
    public abstract void onRefresh();
    public abstract void onItemClicked(WorkflowCreatedEvent item);
}
