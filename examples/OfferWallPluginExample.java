/*
 * Plays the Flutter engine's side for the offer wall plugin. A BinaryMessenger backed by the
 * channels map records each handler the plugin registers under its channel name. The test attaches
 * the plugin to the engine and to an activity, then sends init, show and getPlatformVersion
 * through call. It prints what the offer wall got and each reply, and last detaches the plugin and
 * prints the channel's handler.
 */
import android.app.Activity;

import com.fyber.fairbid.ads.OfferWall;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.Map;

import offerwall.OfferWallPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Flutter engine's part for the offer wall plugin: attach it to the engine and an activity, deliver the Dart side's
 * calls on its channel, then detach it. Prints what the offer wall received and what the plugin replied.
 * Run: mvn -q test -Dtest=OfferWallPluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallPluginExample {
    /**
     * Maps each channel name to its handler; the final print reads flutter_fyber_offerwall to see
     * what detaching left there.
     */
    private final Map<String, MethodCallHandler> channels = new HashMap<>();

    @Test
    public void run() {
        // The method reference makes every handler set on the messenger land in the map. A later
        // registration under the same name replaces the earlier one, including a null one.
        BinaryMessenger messenger = channels::put;
        FlutterPluginBinding engine = new FlutterPluginBinding(messenger);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        OfferWallPlugin plugin = new OfferWallPlugin();
        plugin.onAttachedToEngine(engine);
        // The binding is a lambda that hands the plugin the Robolectric activity whenever it asks
        // for one.
        plugin.onAttachedToActivity(() -> activity);

        // Both arguments arrive as an immutable map of strings, as a Dart call passes its named
        // arguments.
        call("init", Map.of("appId", "109613", "userId", "player-7"));
        System.out.println("offer wall got: user id " + OfferWall.getUserId() + ", consents " + OfferWall.getConsents()
                + ", app id " + OfferWall.getAppId() + ", activity " + OfferWall.getActivity());
        call("show", null);
        System.out.println("offer wall shown " + OfferWall.getShows() + " time(s)");
        call("getPlatformVersion", null);

        plugin.onDetachedFromActivity();
        plugin.onDetachedFromEngine(engine);
        System.out.println("after detach, handler on the channel: " + channels.get("flutter_fyber_offerwall"));
    }

    private void call(String method, Object arguments) {
        // Needs a handler registered under flutter_fyber_offerwall; otherwise get returns null and
        // this throws NullPointerException. The Result only prints a success reply or
        // notImplemented.
        channels.get("flutter_fyber_offerwall").onMethodCall(new MethodCall(method, arguments), new Result() {
            @Override
            public void success(Object reply) {
                System.out.println(method + " -> " + reply);
            }

            @Override
            public void notImplemented() {
                System.out.println(method + " -> not implemented");
            }
        });
    }
}
