package exceptions;

import app.network.http.HttpException;

/**
 * The backend answered with the error code "not_found".
 */
public class NotFoundException extends HttpException {

    public NotFoundException(HttpException ex) {
        super(ex);
    }
}
