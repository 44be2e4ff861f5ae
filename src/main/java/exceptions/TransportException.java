/*
 * IOException subtype holding the exception it wraps as its cause.
 */
package exceptions;

import java.io.IOException;

public class TransportException extends IOException {
    public TransportException(Exception ex) {
        super(ex);
    }
}
