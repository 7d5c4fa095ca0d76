/*
 * Describes the reporting library itself; toJson returns a fixed name and version pair on every
 * call.
 */
package app.logging;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class SdkInfo implements JsonSource {

  @NonNull
  @Override
  public JSONObject toJson() throws JSONException {
    return new JSONObject()
        .put("name", "vendor.java.android")
        .put("version", "1.0.0");
  }
}
