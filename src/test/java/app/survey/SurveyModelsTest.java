/*
 * Unit checks on the survey data classes. They cover how listener slots are filled from an
 * activity, how the request JSON merges two JSON strings, how a survey configuration maps to
 * survey params and compares, and what a device-specs copy keeps.
 */
package app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.callback.ClosedListener;
import app.callback.OpenedListener;
import app.callback.SurveyCompletedListener;
import app.params.SurveyParams;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyModelsTest {

    /**
     * Implements only the opened and closed listener interfaces, so only those two slots should be
     * taken from it.
     */
    public static class Host extends Activity implements OpenedListener, ClosedListener {
    }

    static class SurveyCompletedStub implements SurveyCompletedListener {
    }

    @Test
    public void setListenersFromFillsTheSlotsTheActivityImplementsAndKeepsTheOthers() {
        Host host = Robolectric.buildActivity(Host.class).get();
        SurveyCompletedStub completed = new SurveyCompletedStub();
        PollfishListeners listeners = new PollfishListeners();
        listeners.setSurveyCompletedListener(completed);

        // Slots matching the activity's interfaces are filled, the completed listener set earlier
        // is kept, and the user-not-eligible slot stays null.
        listeners.setListenersFrom(host);

        assertSame(host, listeners.getOpenedListener());
        assertSame(host, listeners.getClosedListener());
        assertSame(completed, listeners.getSurveyCompletedListener());
        assertNull(listeners.getUserNotEligibleListener());
    }

    @Test
    public void requestJsonIsTheParamsWithTheBaseParamsWrittenOverThem() throws JSONException {
        EndpointRequestSchema schema = new EndpointRequestSchema(
                new EndpointRequestSource("{\"a\":1,\"b\":2}", "{\"b\":3,\"c\":4}"));
        // Keys of the second string override the first: b is 2 then 3, and the output holds a from
        // the first, b:3 and c from the second, in the order a, b, c.
        assertEquals("{\"a\":1,\"b\":3,\"c\":4}", schema.toJson().toString());

        // An empty first string adds no keys, while a malformed one makes toJson throw
        // JSONException.
        assertEquals("{\"c\":4}", new EndpointRequestSchema(new EndpointRequestSource("", "{\"c\":4}")).toJson().toString());
        assertThrows(JSONException.class, () -> new EndpointRequestSchema(new EndpointRequestSource("{", "{}")).toJson());
    }

    /**
     * Only the second argument varies, so two calls with the same value build equal
     * configurations.
     */
    private static SurveyConfiguration survey(int intrusion) {
        return new SurveyConfiguration(true, intrusion, 80, 90, "<html/>", 7, "data", null, "#fff", false,
                150, false, "#000", true, false, true, false, "a", "b", "c", "d", "e", "f", "g",
                12, 40, "cls", "points", 100, "<err/>", 5, null, List.of(new ImageAsset("https://x/i.png")));
    }

    @Test
    public void surveyParamsTakeTheIncidenceRateAndTheLengthOfInterviewInTheirPlaces() {
        SurveyConfiguration configuration = survey(2);

        // The configuration receives 12 before 40, but the survey params expect 40 before 12; 150,
        // cls, points, 100 and 5 keep their order.
        assertEquals(new SurveyParams(150, 40, 12, "cls", "points", 100, 5), configuration.toSurveyParams());
        // hasIntrusion is true for 2 and false for 1.
        assertTrue(configuration.hasIntrusion());
        assertFalse(survey(1).hasIntrusion());
        assertEquals(survey(2), configuration);
        assertEquals(survey(2).hashCode(), configuration.hashCode());
        assertNotEquals(survey(1), configuration);
    }

    @Test
    public void deviceSpecsEqualityCountsTheOperatingSystemThatACopyDrops() {
        DeviceSpecs specs = new DeviceSpecs("phone", null, null, null, null, null, "app", 34, 1920, 1080, "maker",
                "1.0", "wifi", "en_US", 6.1, false, false, false, false, true, "agent", 34, "board", "brand", true,
                List.of("en_US"), "portrait", false, "arm64", "App", "1");
        // The operating system is set outside the constructor and copy takes no value for it, so
        // the copy differs until it is given the same value.
        specs.setOperatingSystem(1);

        DeviceSpecs copy = specs.copy(specs.getDeviceDescription(), null, null, null, null, null, "app", 34, 1920,
                1080, "maker", "1.0", "wifi", "en_US", 6.1, false, false, false, false, true, "agent", 34, "board",
                "brand", true, List.of("en_US"), "portrait", false, "arm64", "App", "1");
        assertNotEquals(specs, copy);
        copy.setOperatingSystem(1);
        assertEquals(specs, copy);
        assertEquals(specs.hashCode(), copy.hashCode());
    }
}
