/*
 * Receives a typed result on success, or the failure's exception.
 */
package app.logging;

public interface RequestCallback<T> {

  void onSuccess(T result);

  void onError(Exception e);
}
