/*
 * Copies four app facts from a DeviceInfoSource at construction and later writes them as a JSON
 * object under app_identifier, app_version, app_build and installer. Each toJson call builds a new
 * object from the stored fields, so later changes in the source are never seen.
 */
package app.logging;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "app" context of an event, read once from the source. Empty fields are left out.
 */
public class AppInfo implements JsonSource {

  private final String identifier;
  private final String version;
  private final String build;
  private final String installer;

  public AppInfo(@NonNull DeviceInfoSource source) {
    this.identifier = source.getBundleId();
    this.version = source.getAppVersion();
    this.build = source.getBuildNumber();
    this.installer = source.getInstallerPackage();
  }

  @NonNull
  @Override
  public JSONObject toJson() throws JSONException {
    final JSONObject result = new JSONObject();
    // E.g. if only the version is non-empty, say 2.1, the result is {"app_version":"2.1"}.
    if (!JsonUtils.isEmptyString(identifier)) {
      result.put("app_identifier", identifier);
    }
    if (!JsonUtils.isEmptyString(version)) {
      result.put("app_version", version);
    }
    if (!JsonUtils.isEmptyString(build)) {
      result.put("app_build", build);
    }
    if (!JsonUtils.isEmptyString(installer)) {
      result.put("installer", installer);
    }
    return result;
  }
}
