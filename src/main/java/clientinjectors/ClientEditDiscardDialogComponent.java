package clientinjectors;

import com.allator.probuild.app.clients.ui.ClientEditDiscardDialog;

/**
 * What the component does for BaseClientEditDiscardDialog of ClientEditDiscardDialog: fills its injected fields once, on attach.
 */
public interface ClientEditDiscardDialogComponent {
    void inject(ClientEditDiscardDialog instance);
}
