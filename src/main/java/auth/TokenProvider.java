/*
 * Defines a contract for an auth token: read it at once, request it as a Task, and register
 * listeners, kept for SDK use.
 */
package auth;

import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

@KeepForSdk
public interface TokenProvider {
  @KeepForSdk
  public abstract String getToken();

  @KeepForSdk
  @NonNull
  public abstract Task<String> requestToken();

  @KeepForSdk
  public abstract void addListener(TokenListener listener);

  @KeepForSdk
  public static interface TokenListener {}
}
