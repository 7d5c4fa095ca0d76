/*
 * Builds device, OS and app sections from one DeviceInfoSource and nests their JSON under the keys
 * "device", "os" and "app".
 */
package app.logging;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvironmentInfo implements JsonSource {

    private DeviceInfo deviceInfo;
    private OsInfo osInfo;
    private AppInfo appInfo;


    /**
     * All three sections read the source right away; a null source fails in DeviceInfo's
     * constructor with a NullPointerException.
     */
    public EnvironmentInfo(DeviceInfoSource source) {
        deviceInfo = new DeviceInfo(source);
        osInfo = new OsInfo(source);
        appInfo = new AppInfo(source);
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        if (deviceInfo != null) {
            jsonObject.put("device", deviceInfo.toJson());
        }

        if (osInfo != null) {
            jsonObject.put("os", osInfo.toJson());
        }

        if (appInfo != null) {
            jsonObject.put("app", appInfo.toJson());
        }

        return jsonObject;
    }
}
