/*
 * IOException subtype whose sole constructor takes a causing exception to wrap.
 */
package exceptions;

import java.io.IOException;

public class CryptoException extends IOException {

    public CryptoException(Exception ex) {
        super(ex);
    }
}
