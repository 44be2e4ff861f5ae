/*
 * Describes one element of a document definition: an element type from the constants below, a
 * group key, a map of condition strings, a Configuration, and a weight that orders elements when
 * sorted.
 */
package com.allator.probuild.app.data.documents.definitions;

import androidx.annotation.Keep;

import java.util.HashMap;

@Keep
public class Definition implements Comparable<Definition> {
    public final static String ELEMENT_TYPE_GROUP = "group";
    public final static String ELEMENT_TYPE_ITEM_REPEAT = "repeat";
    public final static String ELEMENT_TYPE_PHOTO_REPEAT = "photoRepeat";
    public final static String ELEMENT_TYPE_QUESTION = "question";

    /**
     * configuration and conditions start non-null, so their getters return usable objects until a
     * setter stores something else.
     */
    private Configuration configuration = new Configuration();
    private HashMap<String, String> conditions = new HashMap<>();
    private String elementType;
    private String groupKey;
    private long orderWeight;

    public HashMap<String, String> getConditions() {
        return conditions;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public String getElementType() {
        return elementType;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public long getOrderWeight() {
        return orderWeight;
    }

    public void setConditions(HashMap<String, String> conditions) {
        this.conditions = conditions;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setOrderWeight(long orderWeight) {
        this.orderWeight = orderWeight;
    }

    /**
     * Ascending by orderWeight with no tie-break; equals is not overridden, so two distinct
     * elements of equal weight compare 0 yet are unequal.
     */
    @Override
    public int compareTo(Definition o) {
        return Long.compare(this.orderWeight, o.orderWeight);
    }
}
