package com.lanrovia.FraudEngine.Results;

import java.time.LocalDateTime;

/**
 * Structured class to contain RawData and validation booleans.
 */
public class EmailResult {
    /**
     * Every field is boxed and public with no default, so any of them may be null when unset.
     */
    public String deliverability;
    public String firstName;
    public String message;
    /**
     * Holds the raw response string, kept separately from the parsed fields above.
     */
    public String raw;
    public String requestID;
    public String sanitizedEmail;
    /**
     * A String rather than a number, unlike the other scores in this class.
     */
    public String spamTrapScore;
    public String suggestedDomain;
    public Boolean catchAll;
    public Boolean common;
    public Boolean disposable;
    public Boolean dnsValid;
    public Boolean frequentComplainer;
    public Boolean generic;
    public Boolean honeypot;
    public Boolean leaked;
    public Boolean recentAbuse;
    public Boolean success;
    public Boolean suspect;
    public Boolean timedOut;
    public Boolean valid;
    /**
     * A Float, while overallScore and smtpScore are Integers; the types are not interchangeable.
     */
    public Float fraudScore;
    public Integer overallScore;
    public Integer smtpScore;
    /**
     * Stored as a point in time (LocalDateTime), not as a duration, despite the field name.
     */
    public LocalDateTime domainAge;
    public LocalDateTime firstSeen;

    /**
     * Returns true if email is catch-all.
     * @return catchAll
     */
    public Boolean getCatchAll() {
        return catchAll;
    }

    /**
     * Returns true if email is a common domain.
     * @return common
     */
    public Boolean getCommon() {
        return common;
    }

    /**
     * Returns true if DNS records are valid.
     * @return dnsValid
     */
    public Boolean getDNSValid() {
        return dnsValid;
    }

    /**
     * Returns the deliverability.
     * @return deliverability
     */
    public String getDeliverability() {
        return deliverability;
    }

    /**
     * Returns true if email is disposable.
     * @return disposable
     */
    public Boolean getDisposable() {
        return disposable;
    }

    /**
     * Returns associated @code domainAge.
     * @return domainAge
     */
    public LocalDateTime getDomainAge() {
        return domainAge;
    }

    /**
     * Returns associated @code firstName.
     * @return firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Returns associated @code firstSeen.
     * @return firstSeen
     */
    public LocalDateTime getFirstSeen() {
        return firstSeen;
    }

    /**
     * Returns true if the email is a frequent complainer.
     * @return frequentComplainer
     */
    public Boolean getFrequentComplainer() {
        return frequentComplainer;
    }

    /**
     * Null when never set; unboxing it to a float would throw.
     */
    public Float getFraudScore() {
        return fraudScore;
    }

    /**
     * Returns true if email is generic.
     * @return generic
     */
    public Boolean getGeneric() {
        return generic;
    }

    /**
     * Returns true if email is known to be a honeypot.
     * @return honeypot
     */
    public Boolean getHoneypot() {
        return honeypot;
    }

    /**
     * Returns true if the requested email exists in a data breach.
     * @return leaked
     */
    public Boolean getLeaked() {
        return leaked;
    }

    /**
     * Returns the message generated from email request.
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the overall score.
     * @return overallScore
     */
    public Integer getOverallScore() {
        return overallScore;
    }

    /**
     * Returns raw string.
     * @return raw
     */
    public String getRaw() {
        return raw;
    }

    /**
     * Returns true if the requested email returned recent abuse.
     * @return recent Abuse
     */
    public Boolean getRecentAbuse() {
        return recentAbuse;
    }

    /**
     * Returns request ID for diagnosing issues with the result.
     * @return requestID
     */
    public String getRequestID() {
        return requestID;
    }

    /**
     * Integer and nullable, like overallScore.
     */
    public Integer getSMTPScore() {
        return smtpScore;
    }

    /**
     * Returns the sanitized email.
     * @return sanitizedEmail
     */
    public String getSanitizedEmail() {
        return sanitizedEmail;
    }

    /**
     * Returns the spamTrapScore.
     * @return spamTrapScore
     */
    public String getSpamTrapScore() {
        return spamTrapScore;
    }

    /**
     * Null when never set, which is not the same as false; test with Boolean.TRUE.equals.
     */
    public Boolean getSuccess() {
        return success;
    }

    public String getSuggestedDomain() {
        return suggestedDomain;
    }

    /**
     * Returns if the request should be treated as suspect.
     * @return suspect
     */
    public Boolean getSuspect() {
        return suspect;
    }

    /**
     * Returns if the request has timed out.
     * @return timedOut
     */
    public Boolean getTimedOut() {
        return timedOut;
    }

    /**
     * Null when never set, so a plain if (getValid()) throws on an unset result.
     */
    public Boolean getValid() {
        return valid;
    }

    /**
     * Sets true if the email is reported as catch-all.
     * @param catchAll flag
     */
    public void setCatchAll(Boolean catchAll) {
        this.catchAll = catchAll;
    }

    /**
     * Sets true if the email is from a common domain.
     * @param common flag
     */
    public void setCommon(Boolean common) {
        this.common = common;
    }

    /**
     * Sets true if the email's DNS records are reported valid.
     * @param dnsValid flag
     */
    public void setDNSValid(Boolean dnsValid) {
        this.dnsValid = dnsValid;
    }

    /**
     * Sets the reported deliverability string.
     * @param deliverability value
     */
    public void setDeliverability(String deliverability) {
        this.deliverability = deliverability;
    }

    /**
     * Sets true if the email is reported as disposable.
     * @param disposable flag
     */
    public void setDisposable(Boolean disposable) {
        this.disposable = disposable;
    }

    /**
     * Sets the reported domainAge.
     * @param domainAge value
     */
    public void setDomainAge(LocalDateTime domainAge) {
        this.domainAge = domainAge;
    }

    /**
     * Sets the reported firstName associated with this email.
     * @param firstName value
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Sets the reported firstSeen; first time this email was seen.
     * @param firstSeen value
     */
    public void setFirstSeen(LocalDateTime firstSeen) {
        this.firstSeen = firstSeen;
    }

    /**
     * Sets true if the email is reported as a frequent complainer.
     * @param complainer flag
     */
    public void setFrequentComplainer(Boolean complainer) {
        this.frequentComplainer = complainer;
    }

    /**
     * Sets the reported fraudScore.
     * @param fraudScore value
     */
    public void setFraudScore(Float fraudScore) {
        this.fraudScore = fraudScore;
    }

    /**
     * Sets true if the email's username is reported as generic.
     * @param generic flag
     */
    public void setGeneric(Boolean generic) {
        this.generic = generic;
    }

    /**
     * Sets true if the email is reported as a honeypot.
     * @param honeypot flag
     */
    public void setHoneypot(Boolean honeypot) {
        this.honeypot = honeypot;
    }

    /**
     * Sets true if the email is reported as leaked.
     * @param leaked flag
     */
    public void setLeaked(Boolean leaked) {
        this.leaked = leaked;
    }

    /**
     * Sets the message describing the result of the request.
     * @param message value
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets the reported overallScore.
     * @param overallScore value
     */
    public void setOverallScore(Integer overallScore) {
        this.overallScore = overallScore;
    }

    /**
     * Sets the raw response string.
     * @param raw value
     */
    public void setRaw(String raw) {
        this.raw = raw;
    }

    /**
     * Sets true if the email address has been recently involved in abusive behavior.
     * @param recentAbuse flag
     */
    public void setRecentAbuse(Boolean recentAbuse) {
        this.recentAbuse = recentAbuse;
    }

    /**
     * Sets request ID for diagnosing issues with the result.
     * @param id request id value
     */
    public void setRequestID(String id) {
        this.requestID = id;
    }

    /**
     * Sets the reported smtpScore.
     * @param smtpScore value
     */
    public void setSMTPScore(Integer smtpScore) {
        this.smtpScore = smtpScore;
    }

    /**
     * Sets the sanitized email.
     * @param email sanitized email
     */
    public void setSanitizedEmail(String email) {
        this.sanitizedEmail = email;
    }

    /**
     * Sets the spamTrapScore of email
     * @param score the spamTrapScore value
     */
    public void setSpamTrapScore(String score) {
        this.spamTrapScore = score;
    }

    /**
     * Sets true if the request was processed successfully.
     * @param success flag
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * Sets the reported suggestedDomain.
     * @param domain value
     */
    public void setSuggestedDomain(String domain) {
        this.suggestedDomain = domain;
    }

    /**
     * Sets true if the email should be treated as suspect.
     * @param suspect flag
     */
    public void setSuspect(Boolean suspect) {
        this.suspect = suspect;
    }

    /**
     * Sets whether the request timed out.
     * @param timedOut flag
     */
    public void setTimedOut(Boolean timedOut) {
        this.timedOut = timedOut;
    }

    /**
     * Sets true if email is valid.
     * @param valid flag
     */
    public void setValid(Boolean valid) {
        this.valid = valid;
    }
}
