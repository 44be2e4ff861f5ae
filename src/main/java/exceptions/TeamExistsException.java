package exceptions;

import app.network.http.HttpException;

/**
 * The backend answered with the error code "team_exists".
 */
public class TeamExistsException extends HttpException {

    public TeamExistsException(HttpException ex) {
        super(ex);
    }
}
