package com.lanrovia.FraudEngine.Interfaces;

import com.lanrovia.FraudEngine.Results.ProxyResult;

/**
 * Proxy result handler implementing {@link iOnProxyResult} and overriding {@link iOnProxyResult#onResult(ProxyResult)}.
 */
public class OnProxyResult implements iOnProxyResult {

    /**
     * Does nothing, so a request given this handler runs and its proxy result is simply dropped.
     */
    @Override
    public void onResult(ProxyResult proxyData) {

    }

}
