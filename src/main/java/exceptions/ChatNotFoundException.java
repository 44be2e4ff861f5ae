package exceptions;

import app.network.http.HttpException;

/**
 * The backend answered with the error code "chat_not_found".
 */
public class ChatNotFoundException extends HttpException {

    public ChatNotFoundException(HttpException ex) {
        super(ex);
    }
}
