package app.mediation

import android.app.Activity
import android.os.Build
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference

// The generic bases of network cached ads (com.fyber.fairbid.mediation.abstr.CachedAd) that the network files name.

/** A network's cached ad that holds an SDK ad of type [T]. */
@Suppress("unused")
abstract class CachedAd<T> : com.fyber.fairbid.mediation.abstr.CachedAd

/** A cached full-screen ad whose shown ad's metadata comes from [metadataProvider]. */
abstract class CachedFullscreenAd<T> : CachedAd<T>() {
    /**
     * Supplies the metadata of the shown ad when it is asked for.
     */
    abstract val metadataProvider: MetadataProvider
}

typealias CachedAdMobAd<T> = CachedFullscreenAd<T>

/** The metadata provider of a network without ad-transparency hooks: it never has an ad's metadata. */
object NoMetadataProvider : MetadataProvider {
    // Always answers at once with metadataNotFoundException, on the caller's thread, before this
    // call returns.
    override fun getMetadataForInstance(
        adType: Constants.AdType,
        instanceId: String,
        callback: MetadataStore.MetadataCallback,
    ) = callback.onError(MissingMetadataException.metadataNotFoundException)
}

/** Whether the device runs Android API level [minApi] or later. */
class MinSdkChecker(private val minApi: Int) {
    /**
     * Compares the running device's SDK_INT; equal to minApi counts as supported.
     */
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= minApi
}

/**
 * Watches the foreground activities for a network's ad activity: the first one named in [activitiesList] that
 * [activityVerifier] accepts is handed to [successCallback], and the watch ends. It is added to the
 * [contextReference] whose activities it watches.
 */
class ActivityVerifier(
    private val activitiesList: List<String>,
    @Suppress("UNUSED_PARAMETER") contextReference: ContextReference,
    private val successCallback: (Activity) -> Unit,
    private val activityVerifier: (Activity) -> Boolean,
) : ContextReference.ActivityListener {
    override fun onActivityChanged(contextReference: ContextReference, activity: Activity?) {
        // A null activity is ignored. The match is on the exact class name, so a subclass of a
        // listed activity does not match.
        if (activity != null && activity.javaClass.name in activitiesList && activityVerifier(activity)) {
            // The listener is removed before successCallback runs, so it fires at most once, even
            // if the callback changes activities. It is removed from the reference passed with the
            // event.
            contextReference.activityListeners.remove(this)
            successCallback(activity)
        }
    }
}

typealias InterstitialActivityInterceptor = ActivityVerifier
