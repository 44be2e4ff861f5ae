/*
 * IOException subtype created either from a message string or from a causing exception.
 */
package exceptions;

import java.io.IOException;

public class ProtocolException extends IOException {

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(Exception ex) {
        super(ex);
    }
}
