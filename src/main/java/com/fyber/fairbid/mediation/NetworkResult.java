/*
 * A record of one instance's answer to a request, built in two steps. The Builder's constructor
 * fixes the fetch result, instance model, adapter and request id. Optional setters then supply the
 * price, CPM, extra data and demand source. Finally build copies every value into the final fields
 * here.
 */
package com.fyber.fairbid.mediation;

import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.Collections;
import java.util.Map;

/** What one network instance gave for a request: its fetch result and price. */
public class NetworkResult {
    private final FetchResult fetchResult;
    private final NetworkModel networkModel;
    private final NetworkAdapter networkAdapter;
    private final int requestId;
    private final double pricingValue;
    private final double cpm;
    private final Map<String, Object> extraInstanceData;
    private final String demandSource;

    private NetworkResult(Builder builder) {
        fetchResult = builder.fetchResult;
        networkModel = builder.networkModel;
        networkAdapter = builder.networkAdapter;
        requestId = builder.requestId;
        pricingValue = builder.pricingValue;
        cpm = builder.cpm;
        extraInstanceData = builder.extraInstanceData;
        demandSource = builder.demandSource;
    }

    public FetchResult getFetchResult() {
        return fetchResult;
    }

    public NetworkModel getNetworkModel() {
        return networkModel;
    }

    public NetworkAdapter getNetworkAdapter() {
        return networkAdapter;
    }

    public int getRequestId() {
        return requestId;
    }

    public double getPricingValue() {
        return pricingValue;
    }

    public double getCpm() {
        return cpm;
    }

    /**
     * Returns the stored map itself, not a copy. Callers therefore share it with whoever passed it
     * to setExtraInstanceData.
     */
    public Map<String, Object> getExtraInstanceData() {
        return extraInstanceData;
    }

    public String getDemandSource() {
        return demandSource;
    }

    public static class Builder {
        private final FetchResult fetchResult;
        private final NetworkModel networkModel;
        private final NetworkAdapter networkAdapter;
        private final int requestId;
        private double pricingValue;
        /**
         * Stays 0.0 unless setCpm is called, because, unlike pricingValue, it gets no default from
         * the instance model.
         */
        private double cpm;
        /**
         * Starts as an empty map, so a result built without setExtraInstanceData still returns a
         * map. Passing null to the setter would store null.
         */
        private Map<String, Object> extraInstanceData = Collections.emptyMap();
        /**
         * Stays null unless setDemandSource is called.
         */
        private String demandSource;

        public Builder(FetchResult fetchResult, NetworkModel networkModel, NetworkAdapter networkAdapter, int requestId) {
            this.fetchResult = fetchResult;
            this.networkModel = networkModel;
            this.networkAdapter = networkAdapter;
            this.requestId = requestId;
            // The price defaults to the instance's configured pricing value, and setPricingValue
            // replaces it. A null networkModel makes this line throw.
            this.pricingValue = networkModel.getPricingValue();
        }

        public Builder setPricingValue(double pricingValue) {
            this.pricingValue = pricingValue;
            return this;
        }

        public Builder setCpm(double cpm) {
            this.cpm = cpm;
            return this;
        }

        public Builder setExtraInstanceData(Map<String, Object> extraInstanceData) {
            this.extraInstanceData = extraInstanceData;
            return this;
        }

        public Builder setDemandSource(String demandSource) {
            this.demandSource = demandSource;
            return this;
        }

        public NetworkResult build() {
            // Each call makes a new result, but all results from one builder share the same
            // extraInstanceData map.
            return new NetworkResult(this);
        }
    }
}
