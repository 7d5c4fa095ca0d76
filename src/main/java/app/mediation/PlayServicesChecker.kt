/*
 * Checks whether Google Play services reports SUCCESS. Callers read the Lazy's value, and the
 * first read runs the check and caches the result.
 */
package app.mediation

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class PlayServicesChecker(private val context: Context) {
    val playServicesAvailable = lazy {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS
    }
}
