package scheduling;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import appcontext.ContextProvider;

/**
 * Background work through WorkManager, on the app's context.
 */
public final class WorkScheduler {

    private WorkScheduler() {
    }

    /**
     * Push work talks to a server, so it waits for a network.
     */
    public static Constraints getDefaultConstraints() {
        return new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }

    public static void enqueueUniqueWork(OneTimeWorkRequest work, String name, ExistingWorkPolicy policy) {
        // Needs ContextProvider to hold a context. The policy decides whether queued work with the
        // same name is kept or replaced.
        WorkManager.getInstance(ContextProvider.getContext()).enqueueUniqueWork(name, policy, work);
    }
}
