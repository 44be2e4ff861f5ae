/*
 * A call is assembled on a mutable Builder and sent by execute. execute opens an HttpURLConnection
 * to baseUrl plus path and applies the timeouts, an optional Accept header and an optional
 * Authorization header. If a body was set, it writes the body through the GsonConverter, then
 * reads the status and the answer. A 2xx answer is converted to the requested type, or to null
 * when empty. Any other status, and any I/O failure, leaves as an HttpException, and the
 * connection is disconnected in every case. execute does not reset the builder, so the same
 * builder can send the same call again.
 */
package app.network.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * One call to the backend, put together by {@link Builder}: a POST with a JSON body, or a GET
 * when the call has no body. Any status outside 2xx throws an {@link HttpException} carrying the
 * body the server answered with.
 */
public final class HttpRequest {

    /**
     * Only the nested Builder is meant to be used; no instance of this class is created.
     */
    private HttpRequest() {
    }

    public static final class Builder {
        private String baseUrl;
        /**
         * Defaults to empty, so the URL is baseUrl alone when path is never set.
         */
        private String path = "";
        /**
         * Both timeouts default to 0, which HttpURLConnection treats as no timeout.
         */
        private int connectTimeout;
        private int readTimeout;
        private GsonConverter converter = new GsonConverter();
        private String authScheme;
        private String username;
        private String password;
        /**
         * json adds only the Accept header. The body's Content-Type is set whenever there is a
         * body.
         */
        private boolean json;
        /**
         * Kept apart from body, so body(null) still makes a POST.
         */
        private boolean hasBody;
        private Object body;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder connectTimeout(int millis) {
            this.connectTimeout = millis;
            return this;
        }

        public Builder readTimeout(int millis) {
            this.readTimeout = millis;
            return this;
        }

        public Builder converter(GsonConverter converter) {
            this.converter = converter;
            return this;
        }

        public Builder authScheme(String authScheme) {
            this.authScheme = authScheme;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder asJson() {
            this.json = true;
            return this;
        }

        public Builder body(Object body) {
            this.hasBody = true;
            this.body = body;
            return this;
        }

        public Builder withoutBody() {
            this.hasBody = false;
            this.body = null;
            return this;
        }

        public Object execute(Class<?> responseType) throws HttpException, UnsupportedEncodingException {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                // The method follows hasBody alone: body() makes a POST, and withoutBody() or no
                // call at all makes a GET.
                connection.setRequestMethod(hasBody ? "POST" : "GET");
                if (json) {
                    connection.setRequestProperty("Accept", "application/json");
                }
                // The header is sent only when both scheme and username are set, and a missing
                // password counts as empty. For example, scheme "Basic" and username "a" with no
                // password encode "a:" and send "Basic YTo=".
                if (authScheme != null && username != null) {
                    String pair = username + ":" + (password != null ? password : "");
                    connection.setRequestProperty("Authorization", authScheme + " "
                            + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
                }
                if (hasBody) {
                    // The body is turned into UTF-8 bytes before output is enabled.
                    byte[] bytes = converter.toBody(body).getBytes(StandardCharsets.UTF_8);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // Closing the stream finishes the body before getResponseCode asks for the
                    // answer.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(bytes);
                    }
                }
                int code = connection.getResponseCode();
                // For error statuses, getInputStream would throw, so the error stream is read
                // instead. That stream may be null, and read turns null into an empty string.
                InputStream stream = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
                String answer = read(stream);
                if (code < 200 || code >= 300) {
                    throw new HttpException(code, answer);
                }
                // An empty success answer, as a 204 gives, returns null without calling the
                // converter.
                return answer.isEmpty() ? null : converter.fromBody(answer, responseType);
            } catch (HttpException e) {
                throw e;
            } catch (IOException e) {
                // Failures with no answer, such as a refused connection, a timeout or a malformed
                // URL when baseUrl is unset, become code 0 with the cause attached.
                throw new HttpException(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Reads the whole stream into memory in 8 KB chunks and decodes it as UTF-8, closing the
         * stream afterwards.
         */
        private static String read(InputStream stream) throws IOException {
            if (stream == null) {
                return "";
            }
            try (InputStream in = stream) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        }
    }
}
