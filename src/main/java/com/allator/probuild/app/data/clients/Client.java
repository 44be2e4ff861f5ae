package com.allator.probuild.app.data.clients;

import androidx.annotation.Keep;

/**
 * A client record as read from the database; only the name is read by the app.
 */
@Keep
public class Client {
    private String name;

    public String getName() {
        return name;
    }
}
