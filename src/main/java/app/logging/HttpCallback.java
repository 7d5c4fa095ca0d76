/*
 * Receives either an HTTP response or the exception that ended the call.
 */
package app.logging;

public interface HttpCallback {

  void onResponse(HttpResponse result);

  void onError(Exception result);
}
