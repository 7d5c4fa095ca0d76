/*
 * Breadcrumb fixed at INFO level whose type string is "info"; callers choose only the category.
 */
package app.logging;

import androidx.annotation.NonNull;

/**
 * Breadcrumb of type "info".
 */
public class InfoBreadcrumb extends Breadcrumb {


    public InfoBreadcrumb(@NonNull String category) {

        super(category, LogLevel.INFO);

    }

    @Override
    @NonNull
    String getType() {
        return "info";
    }

}
