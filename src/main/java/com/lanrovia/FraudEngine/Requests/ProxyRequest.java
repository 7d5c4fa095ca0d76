package com.lanrovia.FraudEngine.Requests;

import java.util.HashMap;

/**
 * Configurable proxy request.
 */
public class ProxyRequest {
    /**
     * All fields are public, so the setters are not the only way values change.
     */
    public Boolean allowPublicAccessPoints;
    public HashMap<String,String> custom = new HashMap<>();
    public String ip;
    public Boolean lighterPenalties;
    /**
     * The only option with a default; it stays true unless set, and setting null clears it.
     */
    public Boolean mobile = true;
    public Integer transactionStrictness;
    public String userAgent;
    public String userLanguage;

    /**
     * Returns if public access points are allowed.
     * @return allowPublicAccessPoints
     */
    public Boolean getAllowPublicAccessPoints() {
        return allowPublicAccessPoints;
    }

    /**
     *  Returns a HashMap containing the custom variables.
     * @return custom
     */
    public HashMap<String, String> getCustom() {
        return custom;
    }

    /**
     * Always returns null.
     * @return null
     */
    public Boolean getFast() {
        return null;
    }

    /**
     * Returns value associated with IP parameter.
     * @return ip
     */
    public String getIP() {
        return ip;
    }

    /**
     * Returns if penalties are lighter strict.
     * @return lighterPenalties
     */
    public Boolean getLighterPenalties() {
        return lighterPenalties;
    }

    /**
     *  Returns value associated with mobile (Default: true).
     * @return mobile
     */
    public Boolean getMobile() {
        return mobile;
    }

    /**
     * Returns the strictness value.
     * @return transactionStrictness
     */
    public Integer getTransactionStrictness() {
        return transactionStrictness;
    }

    /**
     * Returns the user agent set.
     * @return userAgent
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Null until setUserLanguage is called.
     */
    public String getUserLanguage() {
        return userLanguage;
    }

    /**
     * @param allowPublicAccessPoints the value to set as allowPublicAccessPoints
     */
    public void setAllowPublicAccessPoints(Boolean allowPublicAccessPoints) {
        this.allowPublicAccessPoints = allowPublicAccessPoints;
    }

    /**
     * Sets a custom variable to {@code key}
     * @param key the key to replace
     * @param val the value to set
     */
    public void setCustom(String key, String val) {
        this.custom.put(key,val);
    }

    /**
     * @param ip the IP4 / IP6 address to validate
     */
    public void setIP(String ip) {
        this.ip = ip;
    }

    /**
     * @param lighterPenalties flag to decrease fraud score penalties
     */
    public void setLighterPenalties(Boolean lighterPenalties) {
        this.lighterPenalties = lighterPenalties;
    }

    /**
     * Default: true
     * @param mobile flag
     */
    public void setMobile(Boolean mobile) {
        this.mobile = mobile;
    }

    /**
     * @param transactionStrictness strictness value
     */
    public void setTransactionStrictness(Integer transactionStrictness) {
        this.transactionStrictness = transactionStrictness;
    }

    /**
     * Associates the request with the given user agent.
     *
     * @param userAgent user agent
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * @param _userLanguage user language
     */
    public void setUserLanguage(String _userLanguage) {
        this.userLanguage = _userLanguage;
    }
}
