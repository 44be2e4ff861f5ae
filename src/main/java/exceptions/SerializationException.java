/*
 * IOException subtype whose constructor wraps a causing exception and takes no message.
 */
package exceptions;

import java.io.IOException;

public class SerializationException extends IOException {
    public SerializationException(Exception ex) {
        super(ex);
    }
}
