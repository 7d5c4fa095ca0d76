package app.logging;

/**
 * Receives one measurement given in both dp and px.
 */
public interface DimensionListener {

  void onDimensions(int dp, int px);
}
