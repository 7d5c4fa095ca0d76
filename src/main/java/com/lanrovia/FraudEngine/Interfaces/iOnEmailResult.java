package com.lanrovia.FraudEngine.Interfaces;

import com.lanrovia.FraudEngine.Results.EmailResult;

/**
 * This interface should be implemented by all email result method handlers.
 * {@link #onResult(EmailResult)} must be defined.
 */
public interface iOnEmailResult {
    /**
     * Called with the finished email result; the parameter is typed to EmailResult.
     */
    void onResult(EmailResult emailData);
}
