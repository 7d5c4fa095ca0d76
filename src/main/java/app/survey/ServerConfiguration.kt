package app.survey

import android.content.Context
import android.content.pm.ApplicationInfo
import app.api.SdkParams

enum class Environment {
    DEBUG,
    RELEASE
}

/**
 * The host's parameters together with the environment the host app was built for.
 */
data class ServerConfiguration(val params: SdkParams, val environment: Environment) {
    /**
     * Any environment other than RELEASE gives false.
     */
    fun isRelease() = environment == Environment.RELEASE
}

object ServerConfigurationFactory {
    fun create(params: SdkParams, environment: Environment) = ServerConfiguration(params, environment)
}

/**
 * environment() tests only the FLAG_DEBUGGABLE bit of the app's flags: set gives DEBUG, clear
 * gives RELEASE, whatever the other bits are.
 */
object ContextUtils {
    /**
     * A debuggable host app runs in DEBUG, any other in RELEASE.
     */
    fun environment(context: Context): Environment =
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) Environment.DEBUG
        else Environment.RELEASE
}
