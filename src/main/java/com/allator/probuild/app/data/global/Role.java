/*
 * Data holder for a role with a name, a description and an order weight. compareTo sorts roles by
 * ascending weight, the same way Permission does, and two roles with equal weights compare as 0
 * whatever their names.
 */
package com.allator.probuild.app.data.global;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

@Keep
public class Role implements Comparable<Role> {

    private String name;
    private String description;
    private long orderWeight;

    public Role() {
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getOrderWeight() {
        return orderWeight;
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
    public int compareTo(Role other) {
        // Long.compare avoids casting a long difference to int, so weights far apart cannot
        // overflow into the wrong sign.
        return Long.compare(orderWeight, other.orderWeight);
    }
}
