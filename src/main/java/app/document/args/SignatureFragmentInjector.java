/*
 * Single void method receiving a SignatureFragment; it returns nothing to callers.
 */
package app.document.args;

import com.allator.probuild.app.documents.ui.SignatureFragment;

public interface SignatureFragmentInjector {

    void injectSignatureFragment(SignatureFragment signatureFragment);
}
