/*
 * Runs a push registrar's register and unregister work on a synchronous test WorkManager. The
 * WorkManager, the context holder and the push config are all set before the registrar is created
 * and init is called. After each request, runPendingWork reads the unique work named
 * HmsRegistrarWorker, marks its constraints met, and returns the finished state with its output
 * data.
 */
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.push.HmsPushRegistrar;
import appcontext.ContextProvider;
import config.ConfigProvider;
import config.PushConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: WorkManager (the test one here), the app context and the push config; then the registrar
 * registers the device, the network comes up and the worker runs, and the same for unregistering.
 * Run: mvn -q test -Dtest=HmsPushRegistrarExample
 */
@RunWith(RobolectricTestRunner.class)
public class HmsPushRegistrarExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // SynchronousExecutor runs a worker on the calling thread, so once its constraints are met
        // the work is already done when its info is read back.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ContextProvider.getHolder().setContext(context);
        ConfigProvider.setConfig(new PushConfig("107654321"));

        HmsPushRegistrar registrar = new HmsPushRegistrar();
        registrar.init();
        registrar.verifyConfiguration("my-app-id");
        System.out.println("configuration verified");

        registrar.registerDevice();
        System.out.println("register: " + runPendingWork(context));
        registrar.unregisterDevice();
        System.out.println("unregister: " + runPendingWork(context));
    }

    private static String runPendingWork(Context context) throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        // Takes the first entry for the unique name; if no work was enqueued the list is empty and
        // get(0) throws IndexOutOfBoundsException.
        WorkInfo pending = workManager.getWorkInfosForUniqueWork("HmsRegistrarWorker").get().get(0);
        System.out.println("  pending " + pending.getState() + ", waiting for a network");
        // The test driver marks every constraint of this work as met, standing in for the network
        // coming up; the work then runs at once on the synchronous executor.
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(pending.getId());
        WorkInfo done = workManager.getWorkInfoById(pending.getId()).get();
        return done.getState() + " " + done.getOutputData().getKeyValueMap();
    }
}
