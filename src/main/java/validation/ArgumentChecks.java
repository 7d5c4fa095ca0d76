package validation;

import app.exceptions.ValidationException;

/**
 * Checks on arguments given from outside.
 */
public final class ArgumentChecks {

    private ArgumentChecks() {
    }

    /**
     * Refuses a missing or blank value, naming it.
     */
    public static void validate(String value, String name) {
        // trim drops spaces and control characters, so a value made only of them counts as blank.
        if (value == null || value.trim().isEmpty()) {
            throw new ValidationException(name + " must not be empty");
        }
    }
}
