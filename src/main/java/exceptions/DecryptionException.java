/*
 * IOException subtype that carries an underlying exception passed in as its cause.
 */
package exceptions;

import java.io.IOException;

public class DecryptionException extends IOException {

    public DecryptionException(Exception ex) {
        super(ex);
    }
}
