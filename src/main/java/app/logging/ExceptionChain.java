/*
 * Turns a throwable and its causes into JSON. The constructor walks getCause from the outermost
 * throwable inward and stores one entry per distinct throwable. toJson writes the entries in that
 * order under "values". Each entry splits the class name into module and type, and carries the
 * message and a stack trace.
 */
package app.logging;

import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionChain implements JsonSource {

  final private Deque<ExceptionEntry> exceptions;

  public ExceptionChain(@NonNull Throwable ex) {
    exceptions = new ArrayDeque<>();
    // Tracks the throwables already added, so a cycle such as A caused by B caused by A yields two
    // entries and stops instead of looping.
    final Set<Throwable> visited = new HashSet<>();
    Throwable item = ex;
    // follow the cause chain, stopping if a cause repeats
    while (item != null && !visited.contains(item)) {
      exceptions.add(new ExceptionEntry(item));
      visited.add(item);
      item = item.getCause();
    }
  }

  @NonNull
  @Override
  public JSONObject toJson() throws JSONException {
    final JSONObject result = new JSONObject();
    result.put("values", JsonUtils.toJsonArray(exceptions));
    return result;
  }

  static class ExceptionEntry implements JsonSource {

    final private String type;
    final private String value;
    final private String module;
    final private StackTrace stacktrace;

    public ExceptionEntry(@NonNull Throwable exception) {
      final Pair<String, String> className
          = JsonUtils.splitClassName(exception.getClass().getName());
      this.module = className.first;
      this.type = className.second;
      this.value = exception.getMessage();
      this.stacktrace = new StackTrace(exception);
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
      final JSONObject result = new JSONObject();
      result.put("type", type);
      result.put("value", value);
      result.put("stacktrace", stacktrace.toJson());
      // The module key is omitted when the split leaves it empty or null.
      if(!JsonUtils.isEmptyString(module)){
        result.put("module", module);
      }
      return result;
    }
  }
}
