// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads;

import java.util.List;

/** The settings every request carries: the test devices and the child-directed tag. */
public final class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final List<String> testDeviceIds;
    private final int tagForChildDirectedTreatment;

    RequestConfiguration(List<String> testDeviceIds, int tagForChildDirectedTreatment) {
        this.testDeviceIds = testDeviceIds;
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
    }

    public Builder toBuilder() {
        return new Builder(testDeviceIds, tagForChildDirectedTreatment);
    }

    public static final class Builder {
        private List<String> testDeviceIds;
        private int tagForChildDirectedTreatment;

        /**
         * Package-private here, so a Builder comes only from toBuilder with the current values;
         * the SDK also offers a public no-argument Builder constructor.
         */
        Builder(List<String> testDeviceIds, int tagForChildDirectedTreatment) {
            this.testDeviceIds = testDeviceIds;
            this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds = ids;
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds, tagForChildDirectedTreatment);
        }
    }
}
