package com.allator.probuild.app.data.server;

/**
 * The server secret to use when encrypting user secrets for storing on our server
 */
public class ServerSecret {
    /**
     * Both fields stay null until their setters run, and nothing here checks or parses them.
     */
    private String publicSecret;
    private String version;

    public String getPublicSecret() {
        return publicSecret;
    }

    public String getVersion() {
        return version;
    }

    public void setPublicSecret(String publicSecret) {
        this.publicSecret = publicSecret;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
