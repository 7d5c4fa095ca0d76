package app.logging;

/**
 * Receives download progress: the bytes read so far and the total length.
 */
public interface ProgressListener {

  /**
   * totalBytes is -1 when the server sends no length; see downloadFile.
   */
  void onProgress(int bytesSoFar, int totalBytes);
}
