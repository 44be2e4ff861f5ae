/*
 * Checked IOException subtype for encryption failures, built from either a message or a cause.
 */
package app.crypto2;

import java.io.IOException;

public class CryptoException extends IOException {

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
