/*
 * Immutable holder for an HTTP status code, a response body and an optional status exception.
 */
package app.logging;

public class HttpResponse {

  private final int code;
  private final String body;
  private final HttpStatusException errorResponse;

  public HttpResponse(int code, String body, HttpStatusException errorResponse) {
    this.code = code;
    this.body = body;
    this.errorResponse = errorResponse;
  }

  public int getCode() {
    return code;
  }

  public HttpStatusException getErrorResponse() {
    return errorResponse;
  }

  public String getBody() {
    return body;
  }

  /**
   * Only 2xx codes count as success: 204 passes, while 199 and 301 do not.
   */
  public boolean isSuccessful() {
    return code >= 200 && code < 300;
  }

  @Override
  public String toString() {
    // Headers are not stored, so toString always prints them as null.
    return "Result{" +
      "code=" + code +
      ", response='" + body + '\'' +
      ", errorResponse=" + errorResponse +
      ", headers=" + null +
      '}';
  }
}
