/*
 * Serializable settings holder with getters for limit, batch, paging, retry, timeout and token
 * values. Only enabled has a setter, and it returns this for chaining. In a freshly built object
 * the int fields are zero and the token is null.
 */
package app.model;

import java.io.Serializable;

public class SettingsData implements Serializable {

    private int limit;
    private int batchSize;
    private String token;
    private int pageSize;
    private int offset;
    private int retryCount;
    private int timeoutMs;
    /**
     * Boxed, so getEnabled returns null until setEnabled runs or a deserialized value fills it.
     */
    private Boolean enabled;

    public int getLimit() {
        return limit;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public String getToken() {
        return token;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getOffset() {
        return offset;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public SettingsData setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
