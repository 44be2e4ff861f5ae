package com.allator.probuild.app.data.server.responses;

/**
 * Used for a server response where there is no data.
 */
public class EmptyResponse {
}
