package app.auth;

/**
 * What a backend call authenticates with: a user name and a password, sent under the call's
 * auth scheme.
 */
public interface Credentials {
    String getUsername();

    String getPassword();
}
