/*
 * IOException subtype; its single constructor records the given exception as the cause.
 */
package exceptions;

import java.io.IOException;

public class KeyException extends IOException {

    public KeyException(Exception ex) {
        super(ex);
    }
}
