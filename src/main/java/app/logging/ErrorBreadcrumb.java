/*
 * Breadcrumb variant fixed to level ERROR whose JSON type is "error".
 */
package app.logging;

import androidx.annotation.NonNull;

public class ErrorBreadcrumb extends Breadcrumb {

  public ErrorBreadcrumb(@NonNull String category) {
    super(category, LogLevel.ERROR);
  }

  @Override
  @NonNull
  String getType() {
    return "error";
  }
}
