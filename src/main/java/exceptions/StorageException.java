/*
 * IOException subtype that always wraps another exception passed to its one constructor.
 */
package exceptions;

import java.io.IOException;

public class StorageException extends IOException {

    public StorageException(Exception ex) {
        super(ex);
    }
}
