/*
 * One poll choice made of display text and a long weight, both plain properties with no checks;
 * the primitive orderWeight is 0 until set.
 */
package com.allator.probuild.app.data.polls;

import androidx.annotation.Keep;

@Keep
public class PollOption {

    private long orderWeight;
    private String value;

    public long getOrderWeight() {
        return orderWeight;
    }

    public String getValue() {
        return value;
    }

    public void setOrderWeight(long orderWeight) {
        this.orderWeight = orderWeight;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
