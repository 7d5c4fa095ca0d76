/*
 * Plays a host activity through both overlay modes of SurveyController. Without a container,
 * setting the shared state manager to Ready leads the host to start an overlay activity, which the
 * test builds from that intent; SHOWN then puts an OverlayView in its content, and CLOSED is
 * checked against the activity's finishing flag. After reconfigure with a container, the same two
 * signals place the view in the host's container, and its close button takes it out again.
 * OverlayFactory is a Kotlin object, so both modes drive the same state manager and event source.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.api.SdkParams;
import app.callback.ClosedListener;
import app.callback.OpenedListener;
import app.survey.OverlayEvent;
import app.survey.OverlayFactory;
import app.survey.OverlayView;
import app.survey.PollfishListeners;
import app.survey.StateManager;
import app.survey.SurveyController;

import com.pollfish.internal.PollfishOverlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host app of the survey overlay: its activity builds SurveyController, first with the overlay in its own
 * activity, then inside a container of the host. The survey flow's part (the state turning Ready, SHOWN) is
 * played by two calls. Run: mvn -q test -Dtest=SurveyOverlayExample
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyOverlayExample {

    /**
     * Has no body: both interfaces declare no methods, so naming them is all setListenersFrom
     * needs to find.
     */
    public static class HostActivity extends Activity implements OpenedListener, ClosedListener {
    }

    /**
     * Runs every task posted to the main looper so far, so posted overlay work has happened before
     * the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void surveyReadyAndShown() {
        // Idling after each step lets the work posted for Ready finish before SHOWN arrives.
        OverlayFactory.INSTANCE.getStateManager().setState(StateManager.State.Ready.INSTANCE, true);
        idle();
        OverlayFactory.INSTANCE.getEventSource().emit(OverlayEvent.SHOWN);
        idle();
    }

    @Test
    public void run() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        PollfishListeners listeners = new PollfishListeners();
        listeners.setListenersFrom(host);
        System.out.println("host registered as opened listener: " + (listeners.getOpenedListener() == host)
                + ", closed listener: " + (listeners.getClosedListener() == host));

        // Activity mode: no container.
        SurveyController controller = new SurveyController(new SdkParams(), host);
        OverlayFactory.INSTANCE.getStateManager().setState(StateManager.State.Ready.INSTANCE, true);
        Intent started = shadowOf(host).getNextStartedActivity();
        System.out.println("started activity: " + started.getComponent().getClassName());
        // Robolectric records a started activity instead of launching it, so the overlay activity
        // is built by hand from that intent.
        PollfishOverlayActivity overlay = Robolectric.buildActivity(PollfishOverlayActivity.class, started).setup().get();
        OverlayFactory.INSTANCE.getEventSource().emit(OverlayEvent.SHOWN);
        idle();
        View content = overlay.findViewById(android.R.id.content);
        // The overlay activity's content frame is expected to hold the OverlayView as its first
        // child.
        OverlayView view = (OverlayView) ((FrameLayout) content).getChildAt(0);
        System.out.println("overlay view in the overlay activity: " + (view.getContext() == overlay));
        OverlayFactory.INSTANCE.getEventSource().emit(OverlayEvent.CLOSED);
        System.out.println("after CLOSED the overlay activity is finishing: " + overlay.isFinishing());

        // Embedded mode: the host hands in a container.
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        // The same controller is reused; only the params change, now with the container that holds
        // the overlay.
        controller.reconfigure(new SdkParams(container), host);
        surveyReadyAndShown();
        View inContainer = container.getChildAt(0);
        System.out.println("view in the host container: " + (inContainer instanceof OverlayView)
                + " (" + container.getChildCount() + " child)");
        ((OverlayView) inContainer).getCloseButton().performClick();
        System.out.println("after the close button the container holds " + container.getChildCount() + " views");
    }
}
