package exceptions;

import app.network.http.HttpException;

/**
 * The backend answered with the error code "invalid_access_code".
 */
public class InvalidAccessCodeException extends HttpException {

    public InvalidAccessCodeException(HttpException ex) {
        super(ex);
    }
}
