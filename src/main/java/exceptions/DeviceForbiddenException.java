package exceptions;

import app.network.http.HttpException;

/**
 * The backend answered with the error code "device_forbidden".
 */
public class DeviceForbiddenException extends HttpException {

    public DeviceForbiddenException(HttpException ex) {
        super(ex);
    }
}
