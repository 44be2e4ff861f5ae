package exceptions;

import app.network.http.HttpException;

/**
 * The backend answered with the error code "account_exists".
 */
public class AccountExistsException extends HttpException {

    public AccountExistsException(HttpException ex) {
        super(ex);
    }
}
