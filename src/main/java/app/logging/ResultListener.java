/*
 * Same shape as RequestCallback: a typed result or the failure's exception.
 */
package app.logging;

public interface ResultListener<T> {

  void onSuccess(T result);

  void onFailure(Exception e);
}
