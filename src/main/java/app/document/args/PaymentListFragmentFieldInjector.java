/*
 * Static setter that stores an ImageLoader into a PaymentListFragment's imageLoader field; null is
 * assigned as is.
 */
package app.document.args;

import coil.ImageLoader;

import com.allator.probuild.app.documents.ui.PaymentListFragment;

public abstract class PaymentListFragmentFieldInjector {
    public static void injectAppServices(PaymentListFragment paymentListFragment,
                                         ImageLoader appServices) {
        paymentListFragment.imageLoader = appServices;
    }
}
