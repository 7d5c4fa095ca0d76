/*
 * Converts maps, collections and JsonSource or JsonArraySource objects into org.json values, posts
 * a SentryEvent's JSON to the report endpoint through HttpClient, and inspects class and process
 * names. toJsonArray and toJsonObject call each other for nested values, so maps and lists of any
 * depth become nested JSON, while types with no JSON form fall back to toString. Event sending is
 * fire-and-forget: exceptions are logged or dropped and never reach the caller.
 */
package app.logging;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Each element is first converted if it is a map, collection or JSON source, then put with a
     * matching primitive overload. A Float is widened to double, so 1.1f is stored as about
     * 1.100000023841858; NaN or infinite doubles make put throw JSONException. Elements must not
     * be null, since a null reaches toString and throws.
     */
    static <T> JSONArray toJsonArray(@NonNull Collection<T> values) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (Object value : values) {
            if (value instanceof Map<?, ?>) {
                value = JsonUtils.toJsonObject((Map<?, ?>) value);
            } else if (value instanceof Collection<?>) {
                value = JsonUtils.toJsonArray((Collection<?>) value);
            } else if (value instanceof JsonSource) {
                value = ((JsonSource) value).toJson();
            } else if (value instanceof JsonArraySource) {
                value = ((JsonArraySource) value).toJsonArray();
            }
            // Anything not matched below, such as a String or a Short 5, is stored as its toString
            // text, here "5".
            if (value instanceof JSONObject || value instanceof JSONArray) {
                jsonArray.put(value);
            } else if (value instanceof Integer) {
                jsonArray.put((int) value);
            } else if (value instanceof Long) {
                jsonArray.put((long) value);
            } else if (value instanceof Boolean) {
                jsonArray.put((boolean) value);
            } else if (value instanceof Float) {
                jsonArray.put(((Float) value).doubleValue());
            } else if (value instanceof Double) {
                jsonArray.put((double) value);
            } else {
                jsonArray.put(value.toString());
            }
        }
        return jsonArray;
    }


    /**
     * Hands the event to the error-report server (see sendErrorEvent).
     */
    static void submitEvent(SentryEvent event) {
        sendErrorEvent(event);
    }

    /**
     * Serializes the event and posts it asynchronously as JSON; the system property
     * logging.sentry.endpoint can replace the default URL. Any exception thrown here, for example
     * by toJson, is dropped.
     */
    static void sendErrorEvent(SentryEvent errorEvent) {
        try {
            JSONObject parsedJson = errorEvent.toJson();
            Map<String, String> header = new HashMap<>(2);
            header.put("Content-Type", "application/json");
            // No query params, an uncompressed body (false) and asynchronous sending (true).
            postJson(
                    System.getProperty("logging.sentry.endpoint", "https://prod.sdk.example/v1/frontend-error/sentry"),
                    parsedJson,
                    Collections.<String, String>emptyMap(),
                    header,
                    false,
                    true
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs the full JSON body at debug level before sending. With async false the call blocks in
     * HttpClient.send and discards its HttpResponse; with async true a LoggingCallback receives
     * the result.
     */
    private static void postJson(String url, JSONObject json, Map<String, String> params, Map<String, String> header, boolean compressed, boolean async) {
        Log.d("SdkSentry", "HTTP POST " + url + " with JSON body " + json);
        NetworkRequest request = new NetworkRequest("POST", url, header, params, json.toString());
        if (compressed) {
            request.addGzipHeader();
        }
        try {
            if (!async) {
                HttpClient.send(request);
            } else {
                HttpClient.sendAsync(request, new LoggingCallback());
            }
        } catch (Exception e) {
            Log.e("SdkSentry", "Exception while making network request.", e);
        }
    }

    static boolean isEmptyString(String key) {
        return key == null || key.isEmpty();
    }

    static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Keys become strings through toString, so Integer key 1 is stored as "1"; two keys with the
     * same string form keep the value seen last, since put replaces. Values get the same
     * conversion as in toJsonArray, and a null key or value throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    static JSONObject toJsonObject(@NonNull Map<?, ?> map) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Iterator<? extends Map.Entry<?, ?>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<?, ?> next = iterator.next();
            String key = next.getKey().toString();
            Object value = next.getValue();
            if (value instanceof Map<?, ?>) {
                value = JsonUtils.toJsonObject((Map<? extends String, ?>) value);
            } else if (value instanceof Collection<?>) {
                value = JsonUtils.toJsonArray((Collection<?>) value);
            } else if (value instanceof JsonSource) {
                value = ((JsonSource) value).toJson();
            } else if (value instanceof JsonArraySource) {
                value = ((JsonArraySource) value).toJsonArray();
            }
            if (value instanceof JSONObject || value instanceof JSONArray) {
                jsonObject.put(key, value);
            } else if (value instanceof Integer) {
                jsonObject.put(key, (int) value);
            } else if (value instanceof Long) {
                jsonObject.put(key, (long) value);
            } else if (value instanceof Boolean) {
                jsonObject.put(key, (boolean) value);
            } else if (value instanceof Float) {
                jsonObject.put(key, ((Float) value).doubleValue());
            } else if (value instanceof Double) {
                jsonObject.put(key, (double) value);
            } else {
                jsonObject.put(key, value.toString());
            }
        }
        return jsonObject;
    }


    /*
     * True for java/android classes and for class names that do not contain the name of the
     * current process (without any ':' suffix).
     */
    public static boolean isNotOwnProcess(@NonNull String className) {
        // The prefix test also matches names like "javax.net.Socket". Example: process
        // "com.app:remote" gives "com.app", so "com.app.Foo" returns false and "org.lib.Bar"
        // returns true.
        if (className.startsWith("java") || className.startsWith("android")) {
            return true;
        }

        String processName;
        // From API 28 the public Application.getProcessName is used; older versions read the name
        // from ActivityThread by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            try {
                @SuppressLint("PrivateApi") Class<?> activityThread = Class.forName("android.app.ActivityThread");
                // currentProcessName is used from API 18 on, currentPackageName below that.
                String methodName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        ? "currentProcessName"
                        : "currentPackageName";
                Method method = activityThread.getDeclaredMethod(methodName);
                processName = (String) method.invoke(null);
            } catch (Exception e) {
                // The fallback name looks like "PID1234"; a class then counts as its own only if
                // its name contains that text.
                processName = "PID" + Process.myPid();
            }
        }

        String ownProcess = null;
        if (processName != null) {
            // Text after the first ':' names a sub-process and is dropped, so all processes of one
            // app share the same prefix.
            String[] split = processName.split(":");
            if (split.length >= 1) {
                ownProcess = split[0];
            }
        }

        if (ownProcess == null) {
            // The process name is unknown, so the class is not treated as foreign.
            return false;
        }

        return !className.contains(ownProcess);
    }

    /**
     * Splits on dots: "a.b.C" gives ("a.b", "C"), and a name without dots gives ("", name).
     */
    @NonNull
    static Pair<String, String> splitClassName(@NonNull String name) {
        String[] parts = name.split("\\.");
        String className = parts[parts.length - 1];

        StringBuilder packageName = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            if (i > 0) {
                packageName.append('.');
            }
            packageName.append(parts[i]);
        }

        return new Pair<>(packageName.toString(), className);
    }
}
