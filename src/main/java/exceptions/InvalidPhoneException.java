package exceptions;

import app.network.http.HttpException;

/**
 * The backend answered with the error code "invalid_phone".
 */
public class InvalidPhoneException extends HttpException {

    public InvalidPhoneException(HttpException ex) {
        super(ex);
    }
}
