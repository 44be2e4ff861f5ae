/*
 * Describes how a document definition may be used: a name, a hidden flag, a sort weight, a map of
 * role names to flags and an optional protocol version window. isSupportedVersion tests a version
 * against that window and compareTo sorts by weight, so a caller can filter a list and then order
 * it. Both methods carry Firebase's @Exclude so the database mapper does not treat them as
 * properties.
 */
package com.allator.probuild.app.data.users;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

@Keep
public class DocumentDefinitionAccess implements Comparable<DocumentDefinitionAccess> {
    private boolean hidden;
    /**
     * Boxed so null can stand for no bound, which isSupportedVersion treats as open.
     */
    private Long maxProtocolVersion;
    private Long minProtocolVersion;
    private String name;
    private long orderWeight;
    private Map<String, Boolean> roles = new HashMap<>();

    public Long getMaxProtocolVersion() {
        return maxProtocolVersion;
    }

    public Long getMinProtocolVersion() {
        return minProtocolVersion;
    }

    public String getName() {
        return name;
    }

    public long getOrderWeight() {
        return orderWeight;
    }

    public Map<String, Boolean> getRoles() {
        return roles;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Inclusive at both ends, with a null bound open: for min 2 and max 5, versions 2 to 5 pass
     * while 1 and 6 fail; with min 2 and no max, 100 passes.
     */
    @Exclude
    public boolean isSupportedVersion(long version) {
        return (minProtocolVersion == null || version >= minProtocolVersion)
                && (maxProtocolVersion == null || version <= maxProtocolVersion);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setMaxProtocolVersion(Long maxProtocolVersion) {
        this.maxProtocolVersion = maxProtocolVersion;
    }

    public void setMinProtocolVersion(Long minProtocolVersion) {
        this.minProtocolVersion = minProtocolVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderWeight(long orderWeight) {
        this.orderWeight = orderWeight;
    }

    public void setRoles(Map<String, Boolean> roles) {
        this.roles = roles;
    }

    /**
     * Ascending by orderWeight; Long.compare avoids the overflow that subtracting two longs can
     * hit, and equal weights compare as 0.
     */
    @Exclude
    @Override
    public int compareTo(DocumentDefinitionAccess o) {
        return Long.compare(orderWeight, o.orderWeight);
    }
}
