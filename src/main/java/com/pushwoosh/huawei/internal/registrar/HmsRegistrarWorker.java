// The push SDK's Huawei worker: gets (DATA_REGISTER) or deletes (DATA_UNREGISTER) the HMS token.
package com.pushwoosh.huawei.internal.registrar;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.huawei.hms.aaid.HmsInstanceId;

import config.ConfigProvider;

public class HmsRegistrarWorker extends Worker {

    public HmsRegistrarWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Until ConfigProvider.setConfig has run, getConfig returns null and this line throws, so
        // the config must be set before this work is enqueued.
        String appId = ConfigProvider.getConfig().getSenderSettings().getSenderId();
        HmsInstanceId hms = HmsInstanceId.getInstance(getApplicationContext());
        // Register is checked first, so input with both flags true fetches a token and never
        // deletes one.
        if (getInputData().getBoolean("DATA_REGISTER", false)) {
            // The token goes back in the work's output Data under "token", for whoever observes
            // this work.
            return Result.success(new Data.Builder().putString("token", hms.getToken(appId, "HCM")).build());
        }
        if (getInputData().getBoolean("DATA_UNREGISTER", false)) {
            hms.deleteToken(appId, "HCM");
            return Result.success();
        }
        // Input with neither flag set fails the work.
        return Result.failure();
    }
}
