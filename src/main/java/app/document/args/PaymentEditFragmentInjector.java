/*
 * Single void method receiving a PaymentEditFragment; it returns nothing to callers.
 */
package app.document.args;

import com.allator.probuild.app.documents.ui.PaymentEditFragment;

public interface PaymentEditFragmentInjector {

    void injectPaymentEditFragment(PaymentEditFragment paymentEditFragment);
}
