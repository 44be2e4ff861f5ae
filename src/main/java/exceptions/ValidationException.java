/*
 * IOException subtype created either from a validation message or by wrapping an underlying
 * exception.
 */
package exceptions;

import java.io.IOException;

public class ValidationException extends IOException {

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(Exception ex) {
        super(ex);
    }
}
