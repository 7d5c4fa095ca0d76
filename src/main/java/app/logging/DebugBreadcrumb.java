/*
 * Breadcrumb variant that always uses level INFO and serializes with type "debug".
 */
package app.logging;

import androidx.annotation.NonNull;

public class DebugBreadcrumb extends Breadcrumb {

  public DebugBreadcrumb(@NonNull String category) {
    super(category, LogLevel.INFO);
  }

  @Override
  @NonNull
  String getType() {
    return "debug";
  }
}
