/*
 * Tests the three in-app requests: the method name each sends, the parameters each builds, and how
 * each parses the JSON answer. The tests also cover two side effects of state held in statics.
 * Parsing the register answer installs an event sender factory. The trigger request's local
 * timestamp depends on the default time zone, which that test sets and then restores.
 */
package inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

import events.EventSenderFactoryHolder;
import inapp.model.InAppItem;

public class InAppRequestsTest {

    @Test
    public void getInAppsSendsTheLanguageAndParsesEachItem() throws Exception {
        GetInAppsRequest request = new GetInAppsRequest();
        assertEquals("getInApps", request.getMethodName());
        // The language comes from the default Locale at the time the request is built.
        assertEquals(Locale.getDefault().getLanguage(), request.getParams().getString("language"));

        // Each element of inApps becomes one item: its code is read as the sku, and its version as
        // the version.
        List<InAppItem> items = request.parseResponse(new JSONObject(
                "{\"inApps\":[{\"code\":\"welcome\",\"version\":3},{\"code\":\"sale\",\"version\":7}]}"));
        assertEquals(2, items.size());
        assertEquals("welcome", items.get(0).getSku());
        assertEquals(3, items.get(0).getVersion());
        assertEquals("sale", items.get(1).getSku());
        assertEquals(7, items.get(1).getVersion());
    }

    /**
     * The test passes only if add throws, which shows that an answer without inApps gives an empty
     * list that cannot be changed. The isEmpty check runs before that.
     */
    @Test(expected = UnsupportedOperationException.class)
    public void anAnswerWithoutInAppsGivesAnEmptyFixedList() throws Exception {
        List<InAppItem> items = new GetInAppsRequest().parseResponse(new JSONObject("{\"status\":\"ok\"}"));
        assertTrue(items.isEmpty());
        items.add(null);
    }

    @Test
    public void registerUserSendsTheIdAndInstallsAnEventSenderWhenTheAnswerComes() throws Exception {
        // Clearing the static holder first means the null check below proves that building the
        // request installs nothing. Only parsing the answer does.
        EventSenderFactoryHolder.setFactory(null);
        RegisterUserRequest request = new RegisterUserRequest("user-42");
        assertEquals("registerUser", request.getMethodName());
        assertEquals("user-42", request.getParams().getString("userId"));
        assertNull(EventSenderFactoryHolder.getFactory());

        Map<String, Object> answer = request.parseResponse(new JSONObject("{\"status\":\"ok\",\"code\":200}"));
        assertEquals("ok", answer.get("status"));
        // The number stays as the Integer 200 taken from the JSON.
        assertEquals(200, answer.get("code"));
        assertNotNull(EventSenderFactoryHolder.getFactory());
    }

    @Test
    public void triggerInAppActionSendsShowWithUtcAndLocalTimes() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A fixed offset with no daylight saving makes local time exactly 7200 seconds ahead of
        // UTC. The finally block restores the old zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            long before = System.currentTimeMillis() / 1000;
            TriggerInAppActionRequest request = new TriggerInAppActionRequest("welcome");
            JSONObject params = request.getParams();
            assertEquals("triggerInAppAction", request.getMethodName());
            assertEquals("show", params.getString("action"));
            assertEquals("welcome", params.getString("code"));
            long utc = params.getLong("timestampUTC");
            // The UTC seconds must fall between the clock readings taken before and after the
            // request was built.
            assertTrue(utc >= before && utc <= System.currentTimeMillis() / 1000);
            assertEquals(utc + 7200, params.getLong("timestampCurrent"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void triggerInAppActionAnswerGivesNoResult() throws Exception {
        // Parsing gives no value: the result is always null.
        Void result = new TriggerInAppActionRequest("promo").parseResponse(new JSONObject("{\"status\":\"ok\"}"));
        assertNull(result);
    }
}
