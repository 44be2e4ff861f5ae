package exceptions;

import java.io.IOException;

/**
 * The device has no network connection, so a backend call was not tried.
 */
public class NoConnectionException extends IOException {

    public NoConnectionException() {
        super("No network connection");
    }
}
