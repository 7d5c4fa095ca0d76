/*
 * Push-token registrar that hands its work to a nested helper created in init. Registering and
 * unregistering each enqueue a one-shot WorkManager job for the same worker class, under one
 * unique name with REPLACE, and an input flag tells the worker which action to take.
 * verifyConfiguration checks the app id and the configured sender id, then logs and stops if no
 * context is available.
 */
package app.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;

import appcontext.ContextProvider;

import com.pushwoosh.huawei.internal.registrar.HmsRegistrarWorker;

import config.ConfigProvider;
import config.PushConfig;

import log.PushLogger;

import registration.TokenRegistrar;

import scheduling.WorkScheduler;

import validation.ArgumentChecks;

/**
 * init() must run first; the other methods use registrar, which stays null until then.
 */
public class HmsPushRegistrar implements TokenRegistrar {

    private HmsRegistrar registrar;

    public HmsPushRegistrar() {
    }

    @Override
    public void verifyConfiguration(String id) throws Exception {
        registrar.validateAndInit(id);
    }

    @Override
    public void init() {
        this.registrar = new HmsRegistrar();
    }

    @Override
    public void registerDevice() {
        registrar.register();
    }

    @Override
    public void unregisterDevice() {
        registrar.unregister();
    }

    private static class HmsRegistrar {

        private final Context context;
        private final PushConfig pushConfig;

        /**
         * Context and config are captured once, when init runs, so later changes in the providers
         * are not seen.
         */
        HmsRegistrar() {
            this.context = ContextProvider.getContext();
            this.pushConfig = ConfigProvider.getConfig();
        }

        void validateAndInit(String mAppId) throws Exception {
            String mSenderId = pushConfig.getSenderSettings().getSenderId();
            // Both ids are checked before the context, so a bad id fails even when the context is
            // null.
            ArgumentChecks.validate(mAppId, "mAppId");
            ArgumentChecks.validate(mSenderId, "mSenderId");
            if (context == null) {
                PushLogger.logError("Incorrect state of app. Context is null");
                return;
            }

            initialize(context);
        }

        static void initialize(@NonNull Context applicationContext) {
        }

        void register() {
            // Sets only DATA_REGISTER, so the worker sees no unregister flag in this request.
            Data data = new Data.Builder().putBoolean("DATA_REGISTER", true).build();
            // The scheduler's default constraints decide when the job may run.
            OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(HmsRegistrarWorker.class).setInputData(data).setConstraints(WorkScheduler.getDefaultConstraints()).build();

            // Shares its unique name with unregister, so REPLACE makes the latest call win. For
            // example, calling register and then unregister before the first job finishes leaves
            // only the unregister job.
            WorkScheduler.enqueueUniqueWork(work, "HmsRegistrarWorker", ExistingWorkPolicy.REPLACE);
        }

        void unregister() {
            Data data = new Data.Builder().putBoolean("DATA_UNREGISTER", true).build();
            OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(HmsRegistrarWorker.class).setInputData(data).setConstraints(WorkScheduler.getDefaultConstraints()).build();

            WorkScheduler.enqueueUniqueWork(work, "HmsRegistrarWorker", ExistingWorkPolicy.REPLACE);
        }
    }
}
