/*
 * IOException subtype that can be built only from a causing exception.
 */
package exceptions;

import java.io.IOException;

public class NetworkException extends IOException {

    public NetworkException(Exception ex) {
        super(ex);
    }
}
