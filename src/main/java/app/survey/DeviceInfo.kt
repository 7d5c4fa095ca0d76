/*
 * DeviceInfoImpl reports the SDK version through SdkInfo, taking it from the constant SDK_VERSION.
 */
package app.survey

class SdkInfo(private val version: String) {
    fun version() = version
}

interface DeviceInfo {
    fun sdkInfo(): SdkInfo
}

class DeviceInfoImpl : DeviceInfo {
    override fun sdkInfo() = SdkInfo(SDK_VERSION)

    companion object {
        const val SDK_VERSION = "1.0"
    }
}
