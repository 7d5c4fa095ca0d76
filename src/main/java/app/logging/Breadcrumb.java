/*
 * Builds a breadcrumb that toJson turns into a JSON object with type, category, timestamp,
 * optional message, data and level; subclasses change only the type.
 */
package app.logging;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Breadcrumb implements JsonSource {

  final private long timestamp;
  private String messageText;
  final private @NonNull String category;
  final private @NonNull Map<String, String> data;
  final private @NonNull LogLevel level;

  public Breadcrumb(@NonNull String category,
      @NonNull LogLevel level) {
    this.category = category;
    this.data = new HashMap<>();
    // Whole seconds since the epoch, fixed when the crumb is built.
    this.timestamp = System.currentTimeMillis() / 1000;
    this.level = level;
  }

  @NonNull
  String getType() {
    return "default";
  }

  public Breadcrumb setMessage(String message) {
    messageText = message;
    return this;
  }

  @Override
  public final JSONObject toJson() throws JSONException {
    final JSONObject result = new JSONObject();
    result.put("type", getType());
    result.put("category", category);
    result.put("timestamp", timestamp);
    // Written as null first, so the key is present even when the map is empty.
    result.put("data", JSONObject.NULL);
    if (!JsonUtils.isEmptyString(this.messageText)) {
      result.put("message", this.messageText);
    }
    if (!JsonUtils.isEmptyMap(data)) {
      result.put("data", JsonUtils.toJsonObject(data));
    }
    if (level != null) {
      result.put("level", level.toString());
    }
    return result;
  }

  public Breadcrumb setData(Map<String, String> data) {
    if (data != null) {
      // Copies entries in; null is ignored and a repeated key keeps the newer value.
      this.data.putAll(data);
    }
    return this;
  }
}
