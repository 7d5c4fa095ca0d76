/*
 * Checks which metadata report the store answers with for an ad type and an instance id, and the
 * error it gives when nothing matches.
 */
package com.fyber.fairbid.adtransparency.interceptors;

import static org.junit.Assert.assertEquals;

import com.fyber.fairbid.adtransparency.common.MissingMetadataException;
import com.fyber.fairbid.internal.Constants.AdType;
import org.junit.Test;

public class MetadataStoreTest {
    /**
     * Copies the answer out of the callback into a one-slot array, so the store must call back
     * before getMetadataForInstance returns, or the result is null.
     */
    private static Object lookUp(MetadataStore store, AdType adType, String instanceId) {
        Object[] answer = new Object[1];
        store.getMetadataForInstance(adType, instanceId, new MetadataStore.MetadataCallback() {
            public void onSuccess(MetadataReport adMetadata) {
                answer[0] = adMetadata.getMetadata();
            }

            public void onError(MissingMetadataException error) {
                answer[0] = error.getReason();
            }
        });
        return answer[0];
    }

    @Test
    public void answersWithTheMostSpecificReportFiled() {
        MetadataStore store = new MetadataStore();
        assertEquals(MissingMetadataException.MissingMetadataReason.METADATA_NOT_FOUND, lookUp(store, AdType.REWARDED, "a"));

        // Null stands for any ad type or any instance. An exact pair beats every other entry, and
        // both an instance-only entry and a type-only entry beat the catch-all.
        store.setMetadata(null, null, new MetadataReport("any"));
        store.setMetadata(AdType.REWARDED, null, new MetadataReport("rewarded"));
        store.setMetadata(null, "a", new MetadataReport("instance a"));
        store.setMetadata(AdType.REWARDED, "a", new MetadataReport("rewarded a"));

        assertEquals("rewarded a", lookUp(store, AdType.REWARDED, "a"));
        assertEquals("instance a", lookUp(store, AdType.INTERSTITIAL, "a"));
        assertEquals("rewarded", lookUp(store, AdType.REWARDED, "b"));
        assertEquals("any", lookUp(store, AdType.INTERSTITIAL, "b"));
    }
}
