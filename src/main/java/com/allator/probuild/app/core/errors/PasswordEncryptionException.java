package com.allator.probuild.app.core.errors;

/** The private secret could not be encrypted with the chosen password. */
public class PasswordEncryptionException extends Exception {

    public PasswordEncryptionException(Throwable cause) {
        super(cause);
    }
}
