/*
 * Single void method receiving a SignatureDiscardDialog, shaped like ProjectFragmentInjector.
 */
package app.document.args;

import com.allator.probuild.app.documents.ui.SignatureDiscardDialog;

public interface SignatureDiscardDialogInjector {

    void injectSignatureDiscardDialog(SignatureDiscardDialog signatureDiscardDialog);
}
