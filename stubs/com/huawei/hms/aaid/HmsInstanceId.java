// Stand-in for HMS's token service: hands out one push token per app id on this device until it is deleted.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {

    private final SharedPreferences tokens;

    private HmsInstanceId(Context context) {
        tokens = context.getSharedPreferences("hms_tokens", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public synchronized String getToken(String appId, String scope) {
        String key = appId + "/" + scope;
        String token = tokens.getString(key, null);
        if (token == null) {
            // Made on the device here; HMS's real token comes from its server.
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String appId, String scope) {
        tokens.edit().remove(appId + "/" + scope).commit();
    }
}
