package com.lanrovia.FraudEngine.Requests;

import java.util.HashMap;

/**
 * Configurable email request.
 */
public class EmailRequest {
    /**
     * Every option here is a boxed type with no default, so null means the option was never set.
     */
    public Integer abuseStrictness;
    /**
     * Extra key/value pairs; this map is created once and only ever added to, never replaced.
     */
    public HashMap<String,String> custom = new HashMap<>();
    public String email;
    public Boolean fast;
    public Boolean suggestDomain;
    public Integer timeout;

    /**
     * Returns abuse strictness.
     */
    public Integer getAbuseStrictness() {
        return abuseStrictness;
    }

    /**
     * Returns the live map, not a copy, so changes through it alter this request.
     */
    public HashMap<String, String> getCustom() {
        return custom;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Null when never set, as with every other boxed getter here; unboxing it directly would
     * throw.
     */
    public Boolean getFast() {
        return fast;
    }

    public Boolean getSuggestDomain() {
        return suggestDomain;
    }

    public Integer getTimeout() {
        return timeout;
    }

    /**
     * @param abuseStrictness the strictness to report abuse
     */
    public void setAbuseStrictness(Integer abuseStrictness) {
        this.abuseStrictness = abuseStrictness;
    }

    /**
     * A repeated key overwrites the earlier value, because HashMap keeps one value per key.
     */
    public void setCustom(String key, String val) {
        this.custom.put(key,val);
    }

    /**
     * @param email the email to check
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @param fast flag to request a fast result
     */
    public void setFast(Boolean fast) {
        this.fast = fast;
    }

    /**
     * @param suggestDomain flag to return a suggested domain
     */
    public void setSuggestDomain(Boolean suggestDomain) { this.suggestDomain = suggestDomain; }

    /**
     * @param timeout the timeout to use for this request
     */
    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }
}
