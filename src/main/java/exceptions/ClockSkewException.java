package exceptions;

import app.network.http.HttpException;

/**
 * The backend answered with the error code "clock_skew".
 */
public class ClockSkewException extends HttpException {

    public ClockSkewException(HttpException ex) {
        super(ex);
    }
}
