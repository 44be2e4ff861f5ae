package app.network.http;

import java.io.IOException;

/**
 * A call that did not get a successful answer: the HTTP status and the body the server sent, or
 * status 0 with the cause when no answer came at all.
 */
public class HttpException extends IOException {
    private final int code;
    private final String body;

    public HttpException(int code, String body) {
        super("HTTP " + code);
        this.code = code;
        this.body = body;
    }

    public HttpException(IOException cause) {
        super(cause);
        this.code = 0;
        this.body = null;
    }

    protected HttpException(HttpException other) {
        super(other.getMessage(), other);
        this.code = other.code;
        this.body = other.body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
