package com.allator.probuild.app.util;

import auth.Credentials;
import app.crypto2.CryptoException;
import app.glide.loader.HttpHeaders;
import app.glide.loader.HttpRequest;

@SuppressWarnings("WeakerAccess")
public abstract class ApiRequestFactory {

  /**
   * Without credentials, no Authorization header is set. With them, the header is "Token " plus
   * base64 of "username:password".
   */
  public static HttpRequest buildRequest(
      final String baseUrl, final Credentials credentials) {
    HttpRequest request;
    try {
      if (credentials == null) {
        request = new HttpRequest(baseUrl);
      } else {
        // getBytes() uses the default charset for non-ASCII names and passwords.
        final String s = credentials.getUsername() + ":" + credentials.getPassword();
        final String base64Credentials = "Token " + StringUtils.base64Encode(s.getBytes());
        request =
            new HttpRequest(
                baseUrl, new HttpHeaders.HttpHeadersBuilder().addHeader(
                    "Authorization", base64Credentials).build());
      }
    } catch (final Exception ex) {
      // Only crypto failures fall back to a request without credentials.
      if (!(ex instanceof CryptoException)) {
        throw ex;
      }
      request = new HttpRequest(baseUrl);
    }
    return request;
  }

}
