/*
 * Checks what constructing, restarting and reconfiguring a survey controller does under
 * Robolectric: the startup log line and its mode, the crash handler installed in front of the
 * previous default one, the presenter shared with the factory, and which context and parameters
 * its collaborators hold afterwards. Log lines are read back from Robolectric's captured log under
 * the logger's tag.
 */
package app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.api.SdkParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SurveyControllerTest {

    /**
     * Restored after each test because constructing a controller replaces the process-wide default
     * handler.
     */
    private Thread.UncaughtExceptionHandler saved;
    private Activity host;

    @Before
    public void setUp() {
        saved = Thread.getDefaultUncaughtExceptionHandler();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    /**
     * True when any captured line under the logger's tag equals the message exactly, so any change
     * in the wording fails the tests.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag(Logger.TAG).stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void startLogsTheModeChainsTheCrashHandlerAndMakesAnActivityPresenter() {
        List<Throwable> passedOn = new ArrayList<>();
        // A recording handler installed before construction lets the test prove that the crash
        // handler passes each crash on to the handler it replaced.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));

        SurveyController controller = new SurveyController(new SdkParams(), host);

        assertTrue(logged("You are using Questly Android SDK v1.0 in Release mode."));
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        RuntimeException crash = new RuntimeException("boom");
        handler.uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), passedOn);
        // The controller's presenter and the shared factory's presenter are the same object.
        assertSame(controller.getPresenter(), OverlayFactory.INSTANCE.getPresenter());

        // With no container in the params the presenter works in activity mode, so Ready with the
        // show flag launches the overlay activity.
        OverlayFactory.INSTANCE.getStateManager().setState(StateManager.State.Ready.INSTANCE, true);
        assertEquals("com.pollfish.internal.PollfishOverlayActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDebuggableHostAppRunsInDebugMode() {
        ApplicationInfo info = host.getApplicationInfo();
        // The debuggable flag is set only while the controller is built and is cleared in finally,
        // even if construction throws, so the mode must be read during construction.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            new SurveyController(new SdkParams(), host);
        } finally {
            info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        assertTrue(logged("You are using Questly Android SDK v1.0 in Debug mode."));
    }

    @Test
    public void restartAndReconfigureUpdateTheComponentsInPlaceAndMakeANewPresenter() {
        SurveyController controller = new SurveyController(new SdkParams(), host);
        Context next = new ContextWrapper(host);

        // The new context must reach the storage, the network client and the session manager.
        controller.restart(next);

        assertSame(next, ((StorageImpl) controller.getStorage()).getContext());
        assertSame(next, ((NetworkClientImpl) controller.getNetworkClient()).getContext());
        assertSame(next, controller.getSessionManager().getContext());

        FrameLayout container = new FrameLayout(host);
        container.addView(new TextView(host));
        host.setContentView(container);
        OverlayPresenter before = controller.getPresenter();
        Dispatcher dispatcher = controller.getDispatcher();
        assertTrue(controller.getErrorReporter().getEnabled());

        // The false second argument turns the error reporter off, and the container becomes the
        // presenter option in both the router's and the dispatcher's configurations.
        controller.reconfigure(new SdkParams(container, false), host);

        assertFalse(controller.getErrorReporter().getEnabled());
        assertSame(container, controller.getSurveyRouter().getConfiguration().getParams().presenterOption());
        // The dispatcher object is kept and only its configuration changes; the presenter is
        // replaced, and storage now holds the host passed to reconfigure.
        assertSame(dispatcher, controller.getDispatcher());
        assertSame(container, dispatcher.getConfiguration().getParams().presenterOption());
        assertSame(host, ((StorageImpl) controller.getStorage()).getContext());
        assertNotSame(before, controller.getPresenter());

        // The new presenter is an embedded one: Ready empties the host's container.
        OverlayFactory.INSTANCE.getStateManager().setState(StateManager.State.Ready.INSTANCE, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aReadyAfterReconfigureToAContainerStartsNoActivity() {
        SurveyController controller = new SurveyController(new SdkParams(), host);
        // After reconfiguring to a container the presenter is embedded, so Ready must start no
        // activity.
        controller.reconfigure(new SdkParams(new FrameLayout(host)), host);

        OverlayFactory.INSTANCE.getStateManager().setState(StateManager.State.Ready.INSTANCE, true);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
