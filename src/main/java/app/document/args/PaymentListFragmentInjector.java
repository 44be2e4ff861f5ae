/*
 * Single void method receiving a PaymentListFragment; it returns nothing to callers.
 */
package app.document.args;

import com.allator.probuild.app.documents.ui.PaymentListFragment;

public interface PaymentListFragmentInjector {

    void injectPaymentListFragment(PaymentListFragment paymentListFragment);
}
