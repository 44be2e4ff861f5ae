/*
 * IOException subtype created only by wrapping another exception as its cause.
 */
package exceptions;

import java.io.IOException;

public class EncodingException extends IOException {

    public EncodingException(Exception ex) {
        super(ex);
    }
}
