/*
 * Static setter that stores an ImageLoader into a PaymentEditFragment's imageLoader field; null is
 * assigned as is.
 */
package app.document.args;

import coil.ImageLoader;

import com.allator.probuild.app.documents.ui.PaymentEditFragment;

public abstract class PaymentEditFragmentFieldInjector {
    public static void injectAppServices(PaymentEditFragment paymentEditFragment,
                                         ImageLoader appServices) {
        paymentEditFragment.imageLoader = appServices;
    }
}
