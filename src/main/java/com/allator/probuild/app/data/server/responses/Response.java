package com.allator.probuild.app.data.server.responses;

/**
 * Base of the server's JSON responses; a call whose body the app ignores parses into this.
 */
public class Response {
}
