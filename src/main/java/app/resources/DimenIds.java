/*
 * Holds three fixed int constants under a dimension-id class name.
 */
package app.resources;

public final class DimenIds {

    public static final int firstDimen=2131165383;

    public static final int secondDimen=2131165384;

    public static final int thirdDimen=2131165385;
}
