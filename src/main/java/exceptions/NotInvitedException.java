package exceptions;

import app.network.http.HttpException;

/**
 * The backend answered with the error code "not_invited".
 */
public class NotInvitedException extends HttpException {

    public NotInvitedException(HttpException ex) {
        super(ex);
    }
}
