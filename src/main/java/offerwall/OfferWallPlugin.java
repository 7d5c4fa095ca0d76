/*
 * Bridges a Flutter app to the OfferWall SDK over the "flutter_fyber_offerwall" method channel.
 * Engine attachment registers this object as the channel's handler, and the activity callbacks
 * keep a static reference to the current Activity. Dart calls "init" to set the user and consent
 * and to start the SDK with that activity, then "show" to open the offer wall.
 * "getPlatformVersion" returns the Android release string.
 */
package offerwall;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;

import com.fyber.fairbid.ads.OfferWall;
import com.fyber.fairbid.ads.offerwall.OfferWallError;
import com.fyber.fairbid.ads.offerwall.OfferWallListener;
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class OfferWallPlugin extends Activity implements FlutterPlugin, MethodCallHandler, ActivityAware {

    private MethodChannel channel;
    /**
     * Static, so all instances share it; both kinds of detach set it to null, and attach or
     * reattach sets it again.
     */
    static Activity activity;

    /**
     * All three callbacks have empty bodies, so show, close and show-error events are not passed
     * back over the channel.
     */
    OfferWallListener listener = new OfferWallListener() {
        @Override
        public void onShow(String placementId) {

        }

        @Override
        public void onClose(String placementId) {

        }

        @Override
        public void onShowError(String placementId, @NonNull OfferWallError offerWallError) {

        }
    };

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "flutter_fyber_offerwall");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        // Each branch answers through result and returns; any other method is not implemented.
        if (call.method.equals("init")) {
            // argument returns null for a missing key; both values go to the SDK as they are.
            String appId = call.argument("appId");
            String userId = call.argument("userId");

            OfferWall.setUserId(userId);

            OfferWall.setConsent(new OfferWallPrivacyConsent.GDPR(true));
            OfferWall.setConsent(new OfferWallPrivacyConsent.CCPA("1YNN"));

            // Uses the activity saved by the attach callbacks; before attachment or after a detach
            // it is null.
            OfferWall.start(activity, appId, listener);
            result.success(null);
            return;
        }

        if (call.method.equals("show")) {
            OfferWall.show();
            result.success(null);
            return;
        }

        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
            return;
        }
        result.notImplemented();
    }



    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Clearing the handler stops this object from receiving channel calls after the engine
        // detaches.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityBinding) {
        activity = activityBinding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityBinding) {
        activity = activityBinding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }
}
