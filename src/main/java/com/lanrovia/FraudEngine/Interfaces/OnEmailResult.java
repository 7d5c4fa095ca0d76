package com.lanrovia.FraudEngine.Interfaces;

import com.lanrovia.FraudEngine.Results.EmailResult;

/**
 * Email result handler implementing {@link iOnEmailResult} and overriding {@link iOnEmailResult#onResult(EmailResult)}.
 */
public class OnEmailResult implements iOnEmailResult {

    /**
     * Does nothing, so a request given this handler runs and its result is simply dropped.
     */
    @Override
    public void onResult(EmailResult emailData) {

    }

}
