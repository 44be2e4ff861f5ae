package exceptions;

import app.network.http.HttpException;

/**
 * The backend answered with the error code "invalid_data".
 */
public class InvalidDataException extends HttpException {

    public InvalidDataException(HttpException ex) {
        super(ex);
    }
}
