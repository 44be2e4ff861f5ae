/*
 * IOException subtype built either from a plain message or by wrapping a causing exception.
 */
package exceptions;

import java.io.IOException;

public class ConfigException extends IOException {

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(Exception ex) {
        super(ex);
    }
}
