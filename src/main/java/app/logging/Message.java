/*
 * Wraps preformatted text so that it serializes as a JSON object with a single "formatted" field.
 */
package app.logging;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements JsonSource {

  final private @NonNull String message;

  public Message(@NonNull String message) {
    this.message = message;
  }

  @NonNull
  @Override
  public JSONObject toJson() throws JSONException {
    return new JSONObject().put("formatted",message);
  }
}
