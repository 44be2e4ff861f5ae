/*
 * IOException subtype whose only constructor wraps another exception as its cause.
 */
package exceptions;

import java.io.IOException;

public class CodecException extends IOException {

    public CodecException(Exception ex) {
        super(ex);
    }
}
