package com.lanrovia.FraudEngine.Interfaces;

import com.lanrovia.FraudEngine.Results.ProxyResult;

/**
 * This interface should be implemented by all proxy result method handlers.
 * {@link #onResult(ProxyResult)} must be defined.
 */
public interface iOnProxyResult {
    /**
     * Called with the finished proxy result; the parameter is typed to ProxyResult.
     */
    void onResult(ProxyResult proxyData);
}
