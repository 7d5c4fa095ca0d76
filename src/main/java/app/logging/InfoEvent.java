package app.logging;

import androidx.annotation.NonNull;

/**
 * Breadcrumb of type "info".
 */
public class InfoEvent extends Breadcrumb {


    /**
     * The level is always INFO and the type is always "info".
     */
    public InfoEvent(@NonNull String message) {

        super(message, LogLevel.INFO);

    }

    @Override
    @NonNull
    String getType() {
        return "info";
    }

}
