/*
 * Checks that ProductInfo reads code and required from JSON, then looks up the product by code in
 * the store held by StoreHolder.
 */
package inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import inapp.model.InAppItem;
import storage.InAppStore;
import store.StoreHolder;

public class ProductInfoTest {

    /**
     * StoreHolder is static, so each test clears it afterwards so that no store carries over.
     */
    @After
    public void dropStore() {
        StoreHolder.setStore(null);
    }

    @Test
    public void readsCodeAndRequiredAndFindsTheProductInTheStore() throws Exception {
        InAppItem gold = new InAppItem(new JSONObject("{\"code\":\"gold\",\"version\":1}"));
        StoreHolder.setStore(new InAppStore(Collections.singletonList(gold)));

        ProductInfo info = new ProductInfo(new JSONObject("{\"code\":\"gold\",\"required\":true}"));
        assertEquals("gold", info.getCode());
        assertTrue(info.isRequired());
        // The same object as the stored item is returned, not an equal copy.
        assertSame(gold, info.getProduct());
    }

    @Test
    public void aMissingCodeOrStoreLeavesNoProduct() throws Exception {
        StoreHolder.setStore(new InAppStore(Collections.singletonList(new InAppItem(new JSONObject("{\"code\":\"gold\"}")))));
        ProductInfo noCode = new ProductInfo(new JSONObject("{}"));
        // A missing code reads as the empty string, not null, and required defaults to false.
        assertEquals("", noCode.getCode());
        assertFalse(noCode.isRequired());
        assertNull(noCode.getProduct());

        // Even when the code matches a stored item, the lookup finds nothing once no store is set.
        StoreHolder.setStore(null);
        assertNull(new ProductInfo(new JSONObject("{\"code\":\"gold\"}")).getProduct());
    }
}
