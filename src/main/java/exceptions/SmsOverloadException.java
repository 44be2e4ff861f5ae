package exceptions;

import app.network.http.HttpException;

/**
 * The backend answered with the error code "sms_overload".
 */
public class SmsOverloadException extends HttpException {

    public SmsOverloadException(HttpException ex) {
        super(ex);
    }
}
