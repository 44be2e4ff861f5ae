/*
 * Holds two string settings, estimate and invoice. Both start null and change only through their
 * setters.
 */
package com.allator.probuild.app.data.contracts;

import androidx.annotation.Keep;

@Keep
public class ContractDefaults {
    private String estimate;
    private String invoice;

    public ContractDefaults()
    {

    }

    public String getEstimate() {
        return estimate;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setEstimate(String estimate) {
        this.estimate = estimate;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }
}
