/*
 * Runs the inapp requests without a network: each request prints its method name and params, and
 * hand-written JSON answers go through parseResponse. The two parsed items feed an InAppStore,
 * installed globally through StoreHolder, and an InAppValidator that also consults a cache
 * directory holding a file only for welcome. Validity is printed for each parsed item and for a
 * welcome item of version 4, followed by ProductInfo for sale and the trigger request for welcome.
 */
package inapp;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import events.EventSenderFactoryHolder;
import inapp.model.InAppItem;
import storage.FileCache;
import storage.InAppStore;
import store.StoreHolder;

/**
 * A caller in the inapp package: builds the three requests, parses answers as a server would give them, then checks
 * the items against the store and the file cache. Run: mvn -q test -Dtest=InAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class InAppExample {

    @Test
    public void run() throws Exception {
        RegisterUserRequest register = new RegisterUserRequest("user-42");
        System.out.println(register.getMethodName() + " " + register.getParams());
        Map<String, Object> registered = register.parseResponse(new JSONObject("{\"status\":\"ok\"}"));
        System.out.println("  answer " + registered + ", event sender installed: " + (EventSenderFactoryHolder.getFactory() != null));

        GetInAppsRequest getInApps = new GetInAppsRequest();
        System.out.println(getInApps.getMethodName() + " " + getInApps.getParams());
        // Two entries in the inApps array, so items holds welcome v3 and sale v1 in that order.
        List<InAppItem> items = getInApps.parseResponse(new JSONObject(
                "{\"inApps\":[{\"code\":\"welcome\",\"version\":3},{\"code\":\"sale\",\"version\":1}]}"));
        for (InAppItem item : items) {
            System.out.println("  item " + item.getSku() + " v" + item.getVersion());
        }

        InAppStore store = new InAppStore(items);
        // Installed globally before ProductInfo below, so code that reads StoreHolder sees these
        // two items.
        StoreHolder.setStore(store);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "inapps");
        // mkdirs comes first because createNewFile throws when the parent directory is missing.
        dir.mkdirs();
        // Only welcome gets a cached file; sale has none, so the two items differ in what the
        // cache holds.
        new File(dir, "welcome").createNewFile();
        InAppValidator validator = new InAppValidator(store, new FileCache(dir));
        for (InAppItem item : items) {
            System.out.println("  " + item.getSku() + " valid: " + validator.isValid(item));
        }
        // Same code as the parsed welcome item but a higher version, to compare its result with
        // the v3 one.
        InAppItem newer = new InAppItem(new JSONObject("{\"code\":\"welcome\",\"version\":4}"));
        System.out.println("  welcome v4 valid: " + validator.isValid(newer));

        ProductInfo product = new ProductInfo(new JSONObject("{\"code\":\"sale\",\"required\":true}"));
        System.out.println("product " + product.getCode() + " required=" + product.isRequired()
                + " found in store: " + (product.getProduct() != null));

        TriggerInAppActionRequest trigger = new TriggerInAppActionRequest("welcome");
        System.out.println(trigger.getMethodName() + " " + trigger.getParams());
    }
}
