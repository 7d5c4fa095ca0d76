import android.content.Context;

import app.context.ContextHolder;
import app.priority.PriorityMapping;
import app.transport.Priority;
import media.extractors.DefaultExtractors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A caller of the small libraries: a context holder with a listener, a priority round trip and the default
 * extractors. Run: mvn -q test -Dtest=SmallLibrariesExample
 */
@RunWith(RobolectricTestRunner.class)
public class SmallLibrariesExample {

    @Test
    public void run() {
        ContextHolder holder = new ContextHolder();
        Context app = RuntimeEnvironment.getApplication();
        holder.setContext(app);
        holder.addListener(context -> System.out.println("listener got context: " + context.getPackageName()));

        int code = PriorityMapping.toValue(Priority.HIGHEST);
        // Prints the code and what fromValue maps it back to, as a round-trip check.
        System.out.println("HIGHEST -> " + code + " -> " + PriorityMapping.fromValue(code));

        // The second call passes a URI and null for its second argument; the two counts are
        // printed side by side.
        System.out.println("default extractors: " + DefaultExtractors.INSTANCE.createExtractors().length
                + ", for a URI: " + DefaultExtractors.INSTANCE.createExtractors(android.net.Uri.parse("https://x/a.mp4"), null).length);
    }
}
