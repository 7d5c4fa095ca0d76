/*
 * Returns a new DeviceInfoImpl on every call, for use as a lazy initializer.
 */
package app.survey

object DeviceInfoProvider : () -> DeviceInfo {
    override fun invoke(): DeviceInfo {
        return DeviceInfoImpl()
    }
}
