/*
 * Drives the overlay presenter through the shared factory's state manager and event source, then
 * checks where the overlay view ends up. A controller built with no container uses a separate
 * overlay activity. One built with a container first empties that container and then places the
 * view in it. Each state change or event is followed by draining the main looper, so work the
 * presenter posts has run before the assertions.
 */
package app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.api.SdkParams;

import com.pollfish.internal.PollfishOverlayActivity;

import java.lang.ref.WeakReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayPresenterTest {

    /**
     * Saved before each test and put back afterwards, because building a controller replaces the
     * process-wide default handler with its crash handler.
     */
    private Thread.UncaughtExceptionHandler saved;
    private Activity host;
    private FrameLayout container;

    @Before
    public void setUp() {
        saved = Thread.getDefaultUncaughtExceptionHandler();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The container starts with one plain TextView, so a count of 0 shows the presenter
        // emptied it and a non-overlay child shows it was left alone.
        container = new FrameLayout(host);
        container.addView(new TextView(host));
        host.setContentView(container);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    /**
     * Sets the shared state to Ready with the given show flag, then runs the main looper's pending
     * tasks.
     */
    private static void ready(boolean show) {
        OverlayFactory.INSTANCE.getStateManager().setState(StateManager.State.Ready.INSTANCE, show);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void emit(OverlayEvent event) {
        OverlayFactory.INSTANCE.getEventSource().emit(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts OverlayView instances below the group, depth first; an OverlayView is counted but not
     * searched into.
     */
    private static int overlays(ViewGroup group) {
        int found = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof OverlayView) found++;
            else if (group.getChildAt(i) instanceof ViewGroup) found += overlays((ViewGroup) group.getChildAt(i));
        }
        return found;
    }

    @Test
    public void activityModeStartsTheOverlayActivityShowsTheViewInItAndClosesIt() {
        new SurveyController(new SdkParams(), host);

        ready(true);
        // Robolectric only records the start, so the recorded intent is used to build the overlay
        // activity itself.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PollfishOverlayActivity.class.getName(), started.getComponent().getClassName());
        PollfishOverlayActivity overlay =
                Robolectric.buildActivity(PollfishOverlayActivity.class, started).setup().get();

        emit(OverlayEvent.SHOWN);
        // The view is found through the overlay activity's decor view, and none is in the host's
        // container.
        assertEquals(1, overlays((ViewGroup) overlay.getWindow().getDecorView()));
        assertEquals(0, overlays(container));

        emit(OverlayEvent.CLOSED);
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void embeddedModeClearsTheContainerShowsTheViewInItAndDismissDestroysIt() {
        new SurveyController(new SdkParams(container), host);

        ready(true);
        // In embedded mode Ready removes the container's TextView and starts no activity.
        assertEquals(0, container.getChildCount());
        assertNull(shadowOf(host).getNextStartedActivity());

        emit(OverlayEvent.SHOWN);
        // A second SHOWN must not add another overlay: the container still holds exactly one
        // child, and that child is the overlay.
        emit(OverlayEvent.SHOWN);
        assertEquals(1, container.getChildCount());
        assertEquals(1, overlays(container));

        emit(OverlayEvent.DISMISSED);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void readyWithAFalseFlagOrAnotherStateWithATrueFlagShowsNothing() {
        new SurveyController(new SdkParams(container), host);

        // Neither Ready with false nor a non-Ready state with true may touch the container.
        ready(false);
        OverlayFactory.INSTANCE.getStateManager().setState(StateManager.State.Idle.INSTANCE, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, container.getChildCount());
        assertFalse(container.getChildAt(0) instanceof OverlayView);
    }

    @Test
    public void aReadyAfterTheOverlayActivityIsDestroyedAndCollectedStartsItAgain() {
        new SurveyController(new SdkParams(), host);
        ready(true);
        // The overlay activity is built, set up and destroyed at once, and held only weakly; up to
        // 200 GC requests give it time to be collected.
        WeakReference<Activity> overlay = new WeakReference<>(Robolectric.buildActivity(
                PollfishOverlayActivity.class, shadowOf(host).getNextStartedActivity()).setup().destroy().get());
        for (int i = 0; i < 200 && overlay.get() != null; i++) System.gc();
        assertNull(overlay.get());

        ready(true);
        // Once the old activity is gone, the next Ready must launch the overlay activity again.
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void closedFromTheFlowEmptiesTheContainer() {
        new SurveyController(new SdkParams(container), host);
        ready(true);
        emit(OverlayEvent.SHOWN);

        // In embedded mode CLOSED, like DISMISSED, empties the container.
        emit(OverlayEvent.CLOSED);
        assertEquals(0, container.getChildCount());
    }
}
