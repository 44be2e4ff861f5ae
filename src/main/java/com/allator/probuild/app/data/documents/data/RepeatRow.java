/*
 * Pairs a document key with a weight that fixes the row's place when rows are sorted.
 */
package com.allator.probuild.app.data.documents.data;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class RepeatRow implements Comparable<RepeatRow> {
    private String documentKey;
    private long orderWeight;

    public String getDocumentKey() {
        return documentKey;
    }

    public long getOrderWeight() {
        return orderWeight;
    }

    public void setDocumentKey(String documentKey) {
        this.documentKey = documentKey;
    }

    public void setOrderWeight(long orderWeight) {
        this.orderWeight = orderWeight;
    }

    /**
     * Ascending by orderWeight via Long.compare, which cannot overflow as subtraction could; equal
     * weights give 0 even when document keys differ.
     */
    @Override
    public int compareTo(@NonNull RepeatRow o) {
        return Long.compare(orderWeight, o.orderWeight);
    }
}
