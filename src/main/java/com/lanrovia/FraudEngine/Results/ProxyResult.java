/*
 * Holds one proxy check result, the type that iOnProxyResult.onResult receives, as a set of
 * nullable wrapper fields with a plain getter and setter for each and no other logic. Every field
 * is public, so assigning it directly and calling its setter change the same storage. No field has
 * an initializer, so each reads as null until something sets it. Setters take any value, including
 * null, without checks, and getters return the stored value as is.
 */
package com.lanrovia.FraudEngine.Results;

/**
 * Structured class to contain RawData and validation booleans.
 */
public class ProxyResult {
    /**
     * Boolean flags are tri-state here: null means never set, which differs from false, so an if
     * on an unset getter value throws NullPointerException when unboxed.
     */
    public Boolean botStatus;
    public Boolean recentAbuse;
    public Boolean success;
    public Boolean isVpn;
    public Boolean isTor;
    public Boolean isCrawler;
    public Boolean isProxy;
    /**
     * Unlike ProxyRequest.mobile, which starts as true, this field has no default, so a fresh
     * result reports null rather than true.
     */
    public Boolean mobile;
    /**
     * Unboxing an unset score throws, for example float s = new ProxyResult().getFraudScore()
     * fails with NullPointerException.
     */
    public Float fraudScore;
    public Float latitude;
    public Float longitude;
    public Integer asn;
    public String city;
    public String browser;
    public String deviceBrand;
    public String deviceModel;
    public String operatingSystem;
    public String connectionType;
    public String countryCode;
    public String host;
    public String isp;
    public String message;
    public String region;
    /**
     * Kept beside the parsed fields but not linked to them: setting raw changes no other field,
     * and setting any other field leaves raw as it was.
     */
    public String raw;
    public String requestID;
    public String organization;
    public String timezone;

    /**
     * Returns null when no ASN was set, so callers comparing with int must check for null first.
     */
    public Integer getASN() {
        return asn;
    }

    public Boolean getBotStatus() {
        return botStatus;
    }

    public String getBrowser() {
        return browser;
    }

    public String getCity() {
        return city;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public Float getFraudScore() {
        return fraudScore;
    }

    public String getHost() {
        return host;
    }

    public String getISP() {
        return isp;
    }

    public Boolean getIsCrawler() {
        return isCrawler;
    }

    public Boolean getIsProxy() {
        return isProxy;
    }

    public Boolean getIsTOR() {
        return isTor;
    }

    public Boolean getIsVPN() {
        return isVpn;
    }

    public Float getLatitude() { return latitude; }

    public Float getLongitude() {
        return longitude;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the stored flag only; it does not fall back to ProxyRequest's default of true.
     */
    public Boolean getMobile() {
        return mobile;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getOrganization() {
        return organization;
    }

    public String getRaw() {
        return raw;
    }

    public Boolean getRecentAbuse() {
        return recentAbuse;
    }

    public String getRegion() {
        return region;
    }

    public String getRequestID() {
        return requestID;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setASN(Integer asn) {
        this.asn = asn;
    }

    public void setBotStatus(Boolean status) {
        this.botStatus = status;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setFraudScore(Float score) {
        this.fraudScore = score;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setISP(String isp) {
        this.isp = isp;
    }

    public void setIsCrawler(Boolean crawler) {
        this.isCrawler = crawler;
    }

    public void setIsProxy(Boolean proxy) {
        this.isProxy = proxy;
    }

    public void setIsTOR(Boolean tor) {
        this.isTor = tor;
    }

    public void setIsVPN(Boolean vpn) {
        this.isVpn = vpn;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Passing null puts the field back into its unset state.
     */
    public void setMobile(Boolean mobile) {
        this.mobile = mobile;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setRecentAbuse(Boolean recentAbuse) {
        this.recentAbuse = recentAbuse;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    /**
     * Stored on its own; nothing here requires message to be set when success is false, or cleared
     * when it is true.
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * Stores the string as given, with no parsing into a time zone type, so an invalid name is
     * kept unchanged.
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
