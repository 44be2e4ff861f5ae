/*
 * Holds three user secret strings, public, private and private-with-password, fixed at
 * construction since every field is final and there are no setters.
 */
package com.allator.probuild.app.data.users;

public class UserSecret {
    private final String userPrivateSecret;

    private final String userPrivateWithPasswordSecret;

    private final String userPublicSecret;

    /**
     * Parameters come in the order public, private, private-with-password, which differs from the
     * field order, so callers must pass them in this order.
     */
    public UserSecret(
            String userPublicSecret,
            String userPrivateSecret,
            String userPrivateWithPasswordSecret) {
        this.userPublicSecret = userPublicSecret;
        this.userPrivateSecret = userPrivateSecret;
        this.userPrivateWithPasswordSecret = userPrivateWithPasswordSecret;
    }

    public String getUserPrivateSecret() {
        return userPrivateSecret;
    }

    @SuppressWarnings("unused")
    public String getUserPrivateWithPasswordSecret() {
        return userPrivateWithPasswordSecret;
    }

    @SuppressWarnings("unused")
    public String getUserPublicSecret() {
        return userPublicSecret;
    }
}
