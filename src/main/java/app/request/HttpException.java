/*
 * IOException that carries an HTTP status code, which is also appended to the message. The shorter
 * constructors supply a default message and a null cause.
 */
package app.request;

import java.io.IOException;

/**
 * An {@link java.io.IOException} subclass that holds an HTTP status code.
 */
public final class HttpException extends IOException {
  private static final long serialVersionUID = 1L;

  private final int statusCode;

  public HttpException(int statusCode) {
    // For example, status 404 gives the message "Http request failed, status code: 404".
    this("Http request failed", statusCode);
  }

  public HttpException(String message, int statusCode) {
    this(message, statusCode, null);
  }

  public HttpException(String message, int statusCode, Throwable cause) {
    super(message + ", status code: " + statusCode, cause);
    this.statusCode = statusCode;
  }

}
