/*
 * Holds one choice for a question: the text shown, the value it stands for as any Object, and a
 * weight that sets its place among sorted choices.
 */
package com.allator.probuild.app.data.documents.definitions;

import androidx.annotation.Keep;

@Keep
public class Option implements Comparable<Option> {
    private String display;
    private long orderWeight;
    private Object value;

    public String getDisplay() {
        return display;
    }

    public long getOrderWeight() {
        return orderWeight;
    }

    public Object getValue() {
        return value;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setOrderWeight(long orderWeight) {
        this.orderWeight = orderWeight;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Lower weights sort first; Configuration.getOrderedOptions relies on this.
     */
    @Override
    public int compareTo(Option o) {
        return Long.compare(this.orderWeight, o.orderWeight);
    }
}
