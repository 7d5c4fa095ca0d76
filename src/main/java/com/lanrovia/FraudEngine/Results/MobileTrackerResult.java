package com.lanrovia.FraudEngine.Results;

import android.util.Log;

/**
 * Structured class to contain RawData and validation booleans.
 */
public class MobileTrackerResult {
    /**
     * Every field is boxed and public, so each one may be null when it was never set.
     */
    public Boolean botStatus;
    public Boolean recentAbuse;
    public Boolean success;
    public Boolean deviceSuspicious;
    public Boolean deviceEmulated;
    public Boolean isVpn;
    public Boolean isTor;
    public Boolean isCrawler;
    public Boolean isProxy;
    public Float fraudScore;
    public Float latitude;
    public Float longitude;
    /**
     * Integer, while the coordinates are Float; null when unset.
     */
    public Integer asn;
    public Integer revision;
    public String city;
    public String organization;
    public String connectionType;
    public String countryCode;
    public String deviceID;
    public String host;
    public String isp;
    public String message;
    public String region;
    public String raw;
    public String requestID;
    public String timezone;

    /**
     * Filled in only through setDebug and read only by printDebug.
     */
    public String debugFirst;
    public String debugSecond;

    /**
     * Reported ASN associated with the IP address.
     * @return asn
     */
    public Integer getASN() {
        return asn;
    }

    /**
     * Reported bot status.
     * @return botStatus
     */
    public Boolean getBotStatus() {
        return botStatus;
    }

    /**
     * Reported approximate city where the IP address resides.
     * @return city
     */
    public String getCity() {
        return city;
    }

    /**
     * Reported connection type associated with the IP address.
     * @return connectionType
     */
    public String getConnectionType() {
        return connectionType;
    }

    /**
     * Reported country code where the IP address resides.
     * @return countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Indicates this request is from an emulator.
     * @return deviceEmulated
     */
    public Boolean getDeviceEmulated() {
        return deviceEmulated;
    }

    /**
     * Reported device ID.
     * @return deviceID
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Indicates this request is suspicious.
     * @return deviceSuspicious
     */
    public Boolean getDeviceSuspicious() {
        return deviceSuspicious;
    }

    /**
     * Reported fraud score for this request.
     * @return fraudScore
     */
    public Float getFraudScore() {
        return fraudScore;
    }

    /**
     * Reported hostname where the user is originating from.
     * @return host
     */
    public String getHost() {
        return host;
    }

    /**
     * Reported ISP associated with the IP address.
     * @return isp
     */
    public String getISP() {
        return isp;
    }

    /**
     * True if the request was identified as a crawler.
     * @return isCrawler
     */
    public Boolean getIsCrawler() {
        return isCrawler;
    }

    /**
     * True if the user's IP address is using a proxy.
     * @return isProxy
     */
    public Boolean getIsProxy() {
        return isProxy;
    }

    /**
     * True if the user's IP address is using a TOR proxy.
     * @return isTor
     */
    public Boolean getIsTOR() {
        return isTor;
    }

    /**
     * True if the user's IP address is using a VPN proxy.
     * @return isVpn
     */
    public Boolean getIsVPN() {
        return isVpn;
    }

    /**
     * Reported latitude approximation for the IP address.
     * @return latitude
     */
    public Float getLatitude() {
        return latitude;
    }

    /**
     * Reported longitude approximation for the IP address.
     * @return longitude
     */
    public Float getLongitude() {
        return longitude;
    }

    /**
     * The generated message if an error has occurred.
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Reported organization associated with the IP address.
     * @return organization
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * Raw response string.
     * @return raw
     */
    public String getRaw() {
        return raw;
    }

    /**
     * True if the mobile tracker result returned recent abuse.
     * @return recentAbuse
     */
    public Boolean getRecentAbuse() {
        return recentAbuse;
    }

    /**
     * Reported approximate region/state where the IP address resides.
     * @return region
     */
    public String getRegion() {
        return region;
    }

    /**
     * Reported request ID associated with the result.
     * @return requestID
     */
    public String getRequestID() {
        return requestID;
    }

    /**
     * Returns the revision.
     * @return revision
     */
    public Integer getRevision() {
        return revision;
    }

    /**
     * Returns if the request is successful.
     * @return success
     */
    public Boolean getSuccess() {
        return success;
    }

    /**
     * Approximate timezone where the IP address resides.
     * @return timezone
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * Prints the stored debug strings to the verbose log when they are set.
     */
    public void printDebug() {
        // Each string is logged only when non-null, so setDebug(null, x) logs only x.
        if (debugFirst != null) Log.v("LanroVia", debugFirst);
        if (debugSecond != null) Log.v("LanroVia", debugSecond);
    }

    /**
     * Nullable, like every setter here; nothing checks or validates the value.
     */
    public void setASN(Integer asn) {
        this.asn = asn;
    }

    /**
     * Sets the bot status.
     * @param status botStatus flag
     */
    public void setBotStatus(Boolean status) {
        this.botStatus = status;
    }

    /**
     * Sets the city.
     * @param city associated with request
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Sets the connection type for the given request.
     * @param connectionType for the associated request
     */
    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Stores debugging strings printed by {@link #printDebug()}.
     * @param first string
     * @param second string
     */
    public void setDebug(String first, String second) {
        // Both strings are replaced together; a null argument clears that slot.
        debugFirst = first;
        debugSecond = second;
    }

    /**
     * Sets emulator mode for the given request.
     * @param emulated flag
     */
    public void setDeviceEmulated(Boolean emulated) {
        this.deviceEmulated = emulated;
    }

    /**
     * Sets deviceID to given value.
     * @param deviceID value
     */
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * Sets if device is reported as suspicious.
     * @param suspicious flag
     */
    public void setDeviceSuspicious(Boolean suspicious) {
        this.deviceSuspicious = suspicious;
    }

    /**
     * Sets the fraud score to given value.
     * @param score value
     */
    public void setFraudScore(Float score) {
        this.fraudScore = score;
    }

    /**
     * Sets the host.
     * @param host of request
     */
    public void setHost(String host) {
        this.host = host;
    }

    public void setISP(String isp) {
        this.isp = isp;
    }

    /**
     * Sets the isCrawler state.
     * @param crawler flag
     */
    public void setIsCrawler(Boolean crawler) {
        this.isCrawler = crawler;
    }

    /**
     * Sets if request IP is using a proxy.
     * @param proxy flag
     */
    public void setIsProxy(Boolean proxy) {
        this.isProxy = proxy;
    }

    /**
     * Sets if the request IP is using TOR proxy.
     * @param tor flag
     */
    public void setIsTOR(Boolean tor) {
        this.isTor = tor;
    }

    /**
     * Sets if request IP is using a VPN.
     * @param vpn flag
     */
    public void setIsVPN(Boolean vpn) {
        this.isVpn = vpn;
    }

    /**
     * Sets reported latitude approximation for the IP address.
     * @param latitude value
     */
    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    /**
     * Sets reported longitude approximation for the IP address.
     * @param longitude value
     */
    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * Sets raw string to given string.
     * @param raw string
     */
    public void setRaw(String raw) {
        this.raw = raw;
    }

    /**
     * Sets recentAbuse to given value.
     * @param recentAbuse flag
     */
    public void setRecentAbuse(Boolean recentAbuse) {
        this.recentAbuse = recentAbuse;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Sets requestId to given value.
     * @param requestID string
     */
    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setRevision(Integer revision) {
        this.revision = revision;
    }

    /**
     * Sets request success flag to given value.
     * @param success flag
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
