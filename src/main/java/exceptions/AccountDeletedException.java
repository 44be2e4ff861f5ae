package exceptions;

import app.network.http.HttpException;

/**
 * The backend answered with the error code "account_deleted".
 */
public class AccountDeletedException extends HttpException {

    public AccountDeletedException(HttpException ex) {
        super(ex);
    }
}
