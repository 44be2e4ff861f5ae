/*
 * Data holder for a permission with a name, a description, a map of default access flags and an
 * order weight. compareTo ranks permissions by ascending weight, and @Exclude marks it to be
 * skipped by Firebase database mapping.
 */
package com.allator.probuild.app.data.global;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

import java.util.HashMap;

@Keep
public class Permission implements Comparable<Permission> {
    /**
     * Starts as an empty map rather than null, but setDefaultAccess can replace it with any map,
     * null included.
     */
    private HashMap<String, Boolean> defaultAccess = new HashMap<>();
    private String description;
    private String name;
    private long orderWeight;

    public Permission() {
    }

    public HashMap<String, Boolean> getDefaultAccess() {
        return defaultAccess;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public long getOrderWeight() {
        return orderWeight;
    }

    public void setDefaultAccess(HashMap<String, Boolean> defaultAccess) {
        this.defaultAccess = defaultAccess;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderWeight(long orderWeight) {
        this.orderWeight = orderWeight;
    }

    @Exclude
    @Override
    public int compareTo(Permission other) {
        // Long.compare gives the sign of the difference without subtracting; for weights 2 and 5
        // the result is negative, so 2 sorts first.
        return Long.compare(orderWeight, other.orderWeight);
    }
}
