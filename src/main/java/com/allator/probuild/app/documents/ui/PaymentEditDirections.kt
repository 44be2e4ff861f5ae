/*
 * Builds navigation directions for the start_payment_edit action, carrying a document key and an
 * optional payment key; the data class is private, so callers go through the companion factory.
 */
package com.allator.probuild.app.documents.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.allator.probuild.R

public abstract class PaymentEditDirections {
  private data class StartPaymentEdit(
    public val documentKey: String,
    public val paymentKey: String?
  ) : NavDirections {
    override val actionId: Int = R.id.start_payment_edit

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("documentKey", this.documentKey)
        // A null paymentKey is still put, so the Bundle holds that key with a null value.
        result.putString("paymentKey", this.paymentKey)
        return result
      }
  }

  public companion object {
    public fun startPaymentEdit(documentKey: String, paymentKey: String?): NavDirections =
        StartPaymentEdit(documentKey, paymentKey)
  }
}
