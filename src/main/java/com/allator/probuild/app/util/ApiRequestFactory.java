/*
 * Builds a Glide image URL and adds an Authorization header only when credentials are given. A
 * crypto failure while building the header yields a plain URL instead, and any other exception
 * propagates unchanged.
 */
package com.allator.probuild.app.util;

import app.auth.Credentials;
import app.crypto2.CryptoException;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.GlideUrl;

@SuppressWarnings("WeakerAccess")
public abstract class ApiRequestFactory {

  public static GlideUrl buildRequest(
      final String baseUrl, final Credentials credentials) {
    GlideUrl request;
    try {
      if (credentials == null) {
        request = new GlideUrl(baseUrl);
      } else {
        final String s = credentials.getUsername() + ":" + credentials.getPassword();
        // The header value is "Token " plus base64 of "username:password": for user "a" and
        // password "b" that is base64 of "a:b", giving "Token YTpi".
        final String base64Credentials = "Token " + StringUtils.base64Encode(s.getBytes());
        request =
            new GlideUrl(
                baseUrl, new LazyHeaders.Builder().addHeader(
                    "Authorization", base64Credentials).build());
      }
    } catch (final Exception ex) {
      // Only crypto failures fall back to a request without credentials.
      if (!(ex instanceof CryptoException)) {
        throw ex;
      }
      request = new GlideUrl(baseUrl);
    }
    return request;
  }

}
