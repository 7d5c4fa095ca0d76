/*
 * Captures operating-system details once at construction. toJson writes each value that is
 * present, leaving out empty strings and a null rooted flag.
 */
package app.logging;

import android.os.Build;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class OsInfo implements JsonSource {

  private final String osVersion;
  private final String build;
  private final String kernelVersion;
  private final Boolean rooted;

  public OsInfo(@NonNull DeviceInfoSource deviceInfo) {
    this.osVersion = Build.VERSION.RELEASE;
    this.build = Build.ID;
    this.kernelVersion = readKernelVersion();
    this.rooted = deviceInfo.isRooted();
  }

  private static String readKernelVersion() {
    try {
      // Reading a system property can throw SecurityException under a security manager; any
      // failure leaves the kernel version null, so it is omitted.
      return System.getProperty("os.version");
    } catch (Exception e) {
      return null;
    }
  }

  @NonNull
  @Override
  public JSONObject toJson() throws JSONException {
    final JSONObject result = new JSONObject();
    // The name is a constant, so this check always passes and "name" is always written.
    final String name = "Android";
    if (!JsonUtils.isEmptyString(name)) {
      result.put("name", name);

    }

    if (!JsonUtils.isEmptyString(osVersion)) {
      result.put("version", osVersion);
    }

    if (!JsonUtils.isEmptyString(build)) {
      result.put("build", build);
    }
    if (!JsonUtils.isEmptyString(kernelVersion)) {
      result.put("kernel_version", kernelVersion);
    }
    if (rooted != null) {
      result.put("rooted", rooted);
    }
    return result;
  }
}
