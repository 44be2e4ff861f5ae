/*
 * Abstract receiver of results from a document view: deletion outcomes, messages, row opening,
 * scrolling, and a changed document delivered with its key.
 */
package app.document.edit;

import app.eltatec.OpenRowEvent;
import app.eltatec.ScrollToElementEvent;

import app.viewdata2.DocumentMetadataViewData;

public abstract class DocumentViewCallbacks {
    public abstract void onDeleteFailed(String message);
    public abstract void onDeleted(String message);
    public abstract void onOpenRow(OpenRowEvent event);
    public abstract void onMessageShown(String message);
    public abstract void onDocumentUpdated(String key, DocumentMetadataViewData document);
    public abstract void onScrollToElement(ScrollToElementEvent event);
}
