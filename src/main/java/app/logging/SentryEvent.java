/*
 * Assembles one error-report event. The constructor stamps a random id and the time, reads the
 * logger name from the hub, and fixes the release, server name and environment. It also wraps the
 * optional breadcrumbs and throwable. toJson then writes only the fields that are present, nesting
 * each part's own toJson output. addTags may be called between construction and toJson to add
 * tags.
 */
package app.logging;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SentryEvent implements JsonSource {

  @NonNull final private UUID eventId;
  final private long timestamp;
  @NonNull final private SdkInfo sdk;
  private String logger;
  private LogLevel level;
  private BreadcrumbList breadcrumbs;
  @NonNull private Map<String, String> tags;
  private String serverName;
  private UserInfo user;
  private String environment;
  private String release;
  private Message message;
  private EnvironmentInfo contexts;
  private ExceptionChain exception;

  public SentryEvent(@NonNull ReportHub hub,
      LogLevel level, Collection<Breadcrumb> breadcrumbs, Message message, Throwable throwable) {
    this.sdk = new SdkInfo();
    this.eventId = UUID.randomUUID();
    this.timestamp = System.currentTimeMillis() / 1000;
    this.level = level;
    this.logger = hub.getLoggerName();
    this.release = "2.1.0";
    this.tags = new HashMap<>();
    this.serverName = "https://prod.vendor.example";
    this.environment = "production";
    // With null breadcrumbs the field stays null and toJson omits the key.
    if (breadcrumbs != null) {
      this.breadcrumbs = new BreadcrumbList(breadcrumbs);
    }
    // User and environment context are built from the hub when the event is created, not when it
    // is serialized.
    this.user = new UserInfo(hub);
    this.contexts = new EnvironmentInfo(hub);
    // No throwable means no exception block in the JSON.
    if (throwable != null) {
      this.exception = new ExceptionChain(throwable);
    }
    this.message = message;
  }

  @SuppressWarnings("UnusedReturnValue")
  @NonNull
  public SentryEvent addTags(Map<String, String> tags) {
    // Null tags are ignored, and a duplicate key takes the newly added value.
    if (tags != null && this.tags != null) {
      this.tags.putAll(tags);
    }
    return this;
  }

  @NonNull
  @Override
  public JSONObject toJson() throws JSONException {
    final JSONObject result = new JSONObject();
    // The UUID is written as 32 hex digits without dashes, so 123e4567-e89b-12d3-a456-426614174000
    // becomes 123e4567e89b12d3a456426614174000.
    result.put("event_id", eventId.toString().replace("-", ""));
    result.put("timestamp", timestamp);
    result.put("platform", "java");
    if (level != null) {
      result.put("level", level.toString());
    }
    if (!JsonUtils.isEmptyString(logger)) {
      result.put("logger", logger);
    }
    final String transaction = null;
    if (!JsonUtils.isEmptyString(transaction)) {
      result.put("transaction", transaction);
    }
    if (!JsonUtils.isEmptyString(serverName)) {
      result.put("server_name", serverName);
    }
    if (!JsonUtils.isEmptyString(release)) {
      result.put("release", release);
    }
    final String dist = null;
    if (!JsonUtils.isEmptyString(dist)) {
      result.put("dist", dist);
    }
    // Tags are written only when at least one was added.
    if (tags != null && !tags.isEmpty()) {
      result.put("tags", JsonUtils.toJsonObject(tags));
    }
    if (!JsonUtils.isEmptyString(environment)) {
      result.put("environment", environment);
    }
    final Map<String, String> modules = null;
    if (!JsonUtils.isEmptyMap(modules)) {
      result.put("modules", JsonUtils.toJsonObject(modules));
    }
    final Map<String, String> extras = null;
    if (!JsonUtils.isEmptyMap(extras)) {
      result.put("extra", JsonUtils.toJsonObject(extras));
    }
    if (sdk != null) {
      result.put("sdk", sdk.toJson());
    }
    if (exception != null) {
      result.put("exception", exception.toJson());
    }
    // An empty breadcrumb list is left out, as is a null one.
    if (breadcrumbs != null && !breadcrumbs.isEmpty()) {
      result.put("breadcrumbs", breadcrumbs.toJson());
    }
    if (message != null) {
      result.put("message", message.toJson());
    }
    if (user != null) {
      result.put("user", user.toJson());
    }
    if(contexts != null){
      result.put("contexts", contexts.toJson());
    }

    return result;
  }
}
