package clientinjectors;

import com.allator.probuild.app.clients.ui.ClientEditDeleteDialog;

/**
 * What the component does for BaseClientEditDeleteDialog of ClientEditDeleteDialog: fills its injected fields once, on attach.
 */
public interface ClientEditDeleteDialogComponent {
    void inject(ClientEditDeleteDialog instance);
}
