/*
 * Holds the nested ListCallback marker interface, which declares no methods.
 */
package app.survey2;

public final class ListResponses {

    public interface ListCallback {
    }
}
