/*
 * Holds a user's connection entries and last-online value; isOnline counts the user online when
 * the connections map is non-null with at least one entry. @IgnoreExtraProperties lets Firebase
 * skip stored fields this class lacks, and @Exclude keeps isOnline from being written as a
 * property.
 */
package com.allator.probuild.app.data.users;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;

@IgnoreExtraProperties
@Keep
public class Presence {
    private HashMap<String, String> connections = new HashMap<>();
    private long lastOnline;

    public HashMap<String, String> getConnections() {
        return connections;
    }

    public long getLastOnline() {
        return lastOnline;
    }

    @Exclude
    public boolean isOnline() {
        return connections != null && !connections.isEmpty();
    }

    public void setConnections(HashMap<String, String> connections) {
        this.connections = connections;
    }

    public void setLastOnline(long lastOnline) {
        this.lastOnline = lastOnline;
    }
}
