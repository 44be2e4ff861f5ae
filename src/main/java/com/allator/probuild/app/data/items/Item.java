package com.allator.probuild.app.data.items;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * A saved line item: a name, a description, a rate (null when none was entered) and whether it
 * is taxable (null on items stored without the flag). Passed between screens as a Serializable
 * extra.
 */
@Keep
public class Item implements Serializable {
    private String name;
    private String description;
    private Double rate;
    private Boolean taxable;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Double getRate() {
        return rate;
    }

    public Boolean isTaxable() {
        return taxable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public void setTaxable(Boolean taxable) {
        this.taxable = taxable;
    }
}
