/*
 * Drives the plugin's flutter_fyber_offerwall channel the way Dart would and checks what it does
 * to OfferWall's static state. The binding is given the channels map's put. This lets the tests
 * reach the registered handler by channel name and see it removed on detach. Each test begins
 * attached to the first of two Robolectric activities. The activity callbacks decide which
 * activity, if any, a later init passes on.
 */
package offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Build;

import com.fyber.fairbid.ads.OfferWall;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferWallPluginTest {
    private final Map<String, MethodCallHandler> channels = new HashMap<>();
    /**
     * Because the binding stores handlers with channels::put, the plugin's handler ends up in
     * channels under its channel name. Detaching later puts null there.
     */
    private final FlutterPluginBinding engine = new FlutterPluginBinding(channels::put);
    private final OfferWallPlugin plugin = new OfferWallPlugin();
    private final List<Object> replies = new ArrayList<>();
    private Activity first;
    private Activity second;

    @Before
    public void attach() {
        first = Robolectric.buildActivity(Activity.class).setup().get();
        second = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onAttachedToEngine(engine);
        // The binding yields the first activity, so an init run while attached starts with it.
        plugin.onAttachedToActivity(() -> first);
    }

    /** The channel's call as Dart makes it; each reply is kept, "not implemented" as itself. */
    private void call(String method, Object arguments) {
        channels.get("flutter_fyber_offerwall").onMethodCall(new MethodCall(method, arguments), new Result() {
            @Override
            public void success(Object result) {
                replies.add(result);
            }

            @Override
            public void notImplemented() {
                replies.add("not implemented");
            }
        });
    }

    @Test
    public void initSetsUserAndConsentsAndStartsWithTheAttachedActivity() {
        call("init", Map.of("appId", "app-1", "userId", "user-1"));

        assertEquals("user-1", OfferWall.getUserId());
        // The plugin sets these two consents itself; neither comes from the call's arguments.
        assertEquals("[GDPR(true), CCPA(1YNN)]", OfferWall.getConsents().toString());
        assertEquals("app-1", OfferWall.getAppId());
        assertSame(first, OfferWall.getActivity());

        // After the activity detaches, init still sets the user and app id but passes no activity.
        plugin.onDetachedFromActivity();
        call("init", Map.of("appId", "app-2", "userId", "user-2"));
        assertEquals("app-2", OfferWall.getAppId());
        assertNull(OfferWall.getActivity());
        // Each init answers success with null, once per call.
        assertEquals(Arrays.asList(null, null), replies);
    }

    @Test
    public void showShowsTheStartedWall() {
        call("init", Map.of("appId", "app-1", "userId", "user-1"));
        // The show count is static and may include shows from other tests, so the check is made
        // relative to it.
        int before = OfferWall.getShows();

        call("show", null);

        assertEquals(before + 1, OfferWall.getShows());
        assertEquals(Arrays.asList(null, null), replies);
    }

    @Test
    public void getPlatformVersionRepliesWithTheReleaseAndAnUnknownMethodIsNotImplemented() {
        call("getPlatformVersion", null);
        // The plugin does not handle close, so it answers notImplemented, recorded here as that
        // string.
        call("close", null);

        assertEquals(List.of("Android " + Build.VERSION.RELEASE, "not implemented"), replies);
    }

    @Test
    public void followsTheActivityAcrossConfigChangesAndLeavesTheChannelOnDetach() {
        // A detach for a config change clears the activity just as a full detach does, until the
        // plugin is reattached.
        plugin.onDetachedFromActivityForConfigChanges();
        call("init", Map.of("appId", "app-1", "userId", "user-1"));
        assertNull(OfferWall.getActivity());

        plugin.onReattachedToActivityForConfigChanges(() -> second);
        call("init", Map.of("appId", "app-1", "userId", "user-1"));
        assertSame(second, OfferWall.getActivity());

        // Detaching from the engine puts null for the channel, so Dart calls no longer reach the
        // plugin.
        plugin.onDetachedFromEngine(engine);
        assertNull(channels.get("flutter_fyber_offerwall"));
    }
}
