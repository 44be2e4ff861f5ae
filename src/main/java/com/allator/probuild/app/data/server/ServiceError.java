package com.allator.probuild.app.data.server;

/**
 * The body of a failed backend call: the error code the server names, e.g. "invalid_phone".
 */
public class ServiceError {
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
