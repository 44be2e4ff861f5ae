/*
 * Holds a unit symbol and whether it is a prefix; symbol starts null and prefix false until set.
 */
package com.allator.probuild.app.data.documents.definitions;

import androidx.annotation.Keep;

@Keep
public class ValueUnit {
    private String symbol;
    private boolean prefix;

    public String getSymbol() {
        return symbol;
    }

    public boolean isPrefix() {
        return prefix;
    }

    public void setPrefix(boolean prefix) {
        this.prefix = prefix;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
