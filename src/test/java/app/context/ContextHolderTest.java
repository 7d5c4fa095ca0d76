/*
 * Checks that the holder gives the context it already has to a listener added later, gives each
 * new context to every listener, and returns the latest from getContext.
 */
package app.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextHolderTest {

    @Test
    public void handsTheCurrentContextToLateListenersAndEachNewOneToAll() {
        ContextHolder holder = new ContextHolder();
        List<Context> early = new ArrayList<>();
        List<Context> late = new ArrayList<>();
        Context first = RuntimeEnvironment.getApplication();
        Context second = new ContextWrapper(first);

        holder.addListener(early::add);
        holder.setContext(first);
        // The late listener joins only after first is set, so it can hold first only if adding a
        // listener replays the current context.
        holder.addListener(late::add);
        holder.setContext(second);

        assertEquals(List.of(first, second), early);
        assertEquals(List.of(first, second), late);
        assertSame(second, holder.getContext());
    }
}
