/*
 * Runs HmsPushRegistrar against a test WorkManager. registerDevice and unregisterDevice enqueue
 * unique work named HmsRegistrarWorker. The tests run that work by marking its constraints met,
 * then read its WorkInfo and compare the result with the token HmsInstanceId returns. Before each
 * test, setUp installs the WorkManager with a synchronous executor, sets the context holder and
 * sets a push config with a sender id. Each test calls init() after setting the config it wants
 * verified.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.huawei.hms.aaid.HmsInstanceId;

import app.exceptions.ValidationException;
import appcontext.ContextProvider;
import config.ConfigProvider;
import config.PushConfig;

@RunWith(RobolectricTestRunner.class)
public class HmsPushRegistrarTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The synchronous executor runs work on the calling thread, so the WorkInfo read right
        // after the constraints are met already holds the final state.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ContextProvider.getHolder().setContext(context);
        ConfigProvider.setConfig(new PushConfig("107654321"));
    }

    private List<WorkInfo> pending() throws Exception {
        // Looks up the unique work by name; one entry is expected because a newer request replaces
        // a pending one.
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork("HmsRegistrarWorker").get();
    }

    private WorkInfo runWithNetwork(UUID id) throws Exception {
        // The work waits on its constraints; marking them met lets the test driver run it.
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(id);
        return WorkManager.getInstance(context).getWorkInfoById(id).get();
    }

    @Test
    public void registerGetsTheTokenAndUnregisterDeletesIt() throws Exception {
        HmsPushRegistrar registrar = new HmsPushRegistrar();
        registrar.init();
        registrar.verifyConfiguration("app-1");

        registrar.registerDevice();
        WorkInfo registered = runWithNetwork(pending().get(0).getId());
        assertEquals(WorkInfo.State.SUCCEEDED, registered.getState());
        String token = registered.getOutputData().getString("token");
        // The token in the work's output must equal what getToken returns for the configured
        // sender id and the HCM scope.
        assertEquals(token, HmsInstanceId.getInstance(context).getToken("107654321", "HCM"));

        registrar.unregisterDevice();
        assertEquals(WorkInfo.State.SUCCEEDED, runWithNetwork(pending().get(0).getId()).getState());
        // After unregister, getToken no longer returns the registered token.
        assertNotEquals(token, HmsInstanceId.getInstance(context).getToken("107654321", "HCM"));
    }

    @Test
    public void unregisterReplacesAPendingRegister() throws Exception {
        HmsPushRegistrar registrar = new HmsPushRegistrar();
        registrar.init();
        registrar.registerDevice();
        UUID register = pending().get(0).getId();
        registrar.unregisterDevice();

        // getWorkInfoById gives null for the register that was replaced, as asserted here.
        assertNull("the pending register is dropped", WorkManager.getInstance(context).getWorkInfoById(register).get());
        List<WorkInfo> left = pending();
        assertEquals(1, left.size());
        assertEquals(WorkInfo.State.ENQUEUED, left.get(0).getState());
        // The enqueued work is a new request, not the old register under its old id.
        assertNotEquals(register, left.get(0).getId());
    }

    @Test
    public void verifyConfigurationRefusesBlankIdsAndLogsAMissingContext() throws Exception {
        HmsPushRegistrar registrar = new HmsPushRegistrar();
        registrar.init();
        try {
            // A blank app id is refused with ValidationException.
            registrar.verifyConfiguration(" ");
            fail("blank app id accepted");
        } catch (ValidationException expected) {
        }

        // An empty sender id in the config is refused the same way once init() has read it.
        ConfigProvider.setConfig(new PushConfig(""));
        registrar.init();
        try {
            registrar.verifyConfiguration("app-1");
            fail("blank sender id accepted");
        } catch (ValidationException expected) {
        }

        ConfigProvider.setConfig(new PushConfig("107654321"));
        // With no context, verifyConfiguration does not throw; it logs that the context is null.
        ContextProvider.getHolder().clearContext();
        registrar.init();
        registrar.verifyConfiguration("app-1");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Context is null")));
    }
}
