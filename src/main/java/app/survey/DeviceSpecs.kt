/*
 * Holds one snapshot of device, network, screen, locale and application facts in a data class
 * whose equals, hashCode and toString are written out by hand. The overrides also cover
 * operatingSystem, a property declared in the class body rather than in the primary constructor.
 * All three walk the same properties, so two instances that compare equal also hash alike and
 * print alike. Most properties are var, so an instance can be filled in or corrected after
 * construction, and its hash follows those changes.
 */
package app.survey

/**
 * The constructor parameters feed the generated copy() and componentN() functions, and
 * operatingSystem is not among them. A copy() therefore starts with operatingSystem 0 and equals
 * its source only if the source also holds 0.
 */
data class DeviceSpecs(
    var deviceDescription: String,
    var provider: String?,
    var mobileCountryCode: String?,
    var mobileNetworkCode: String?,
    var nfcEnabled: Boolean?,
    var nfcExists: Boolean?,
    var applicationId: String?,
    var operatingSystemVersion: Int,
    var screenHeight: Int?,
    var screenWidth: Int?,
    var manufacturer: String,
    var applicationVersion: String?,
    var connectionType: String?,
    var locale: String?,
    var screenSizeDiagonalInches: Double?,
    var isRoaming: Boolean?,
    var accessibilityEnabled: Boolean?,
    var developerEnabled: Boolean?,
    var installNonMarketApps: Boolean?,
    var hardwareAccelerated: Boolean,
    val userAgent: String?,
    val targetSDK: Int?,
    val board: String?,
    val brand: String?,
    val videoSupport: Boolean,
    val localeList: List<String>,
    val orientation: String,
    val isEmulator: Boolean,
    val architecture: String?,
    val applicationName: String?,
    val applicationBuild: String?,
) {
    /**
     * Starts at 0 and changes only by assignment after construction. Because it sits outside the
     * constructor, the generated equals, hashCode and toString would ignore it, which is why all
     * three are overridden below.
     */
    var operatingSystem: Int = 0

    /**
     * Compares properties one by one and returns false at the first mismatch. Nullable fields
     * match when both are null, and localeList matches only when it holds the same strings in the
     * same order. Any property added to the class has to be added here, in hashCode and in
     * toString together, or equal objects could hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceSpecs) return false

        if (deviceDescription != other.deviceDescription) return false
        if (provider != other.provider) return false
        if (mobileCountryCode != other.mobileCountryCode) return false
        if (mobileNetworkCode != other.mobileNetworkCode) return false
        if (nfcEnabled != other.nfcEnabled) return false
        if (nfcExists != other.nfcExists) return false
        if (applicationId != other.applicationId) return false
        if (operatingSystem != other.operatingSystem) return false
        if (operatingSystemVersion != other.operatingSystemVersion) return false
        if (screenHeight != other.screenHeight) return false
        if (screenWidth != other.screenWidth) return false
        if (manufacturer != other.manufacturer) return false
        if (applicationVersion != other.applicationVersion) return false
        if (connectionType != other.connectionType) return false
        if (locale != other.locale) return false
        if (screenSizeDiagonalInches != other.screenSizeDiagonalInches) return false
        if (isRoaming != other.isRoaming) return false
        if (accessibilityEnabled != other.accessibilityEnabled) return false
        if (developerEnabled != other.developerEnabled) return false
        if (installNonMarketApps != other.installNonMarketApps) return false
        if (hardwareAccelerated != other.hardwareAccelerated) return false
        if (userAgent != other.userAgent) return false
        if (targetSDK != other.targetSDK) return false
        if (board != other.board) return false
        if (brand != other.brand) return false
        if (videoSupport != other.videoSupport) return false
        if (localeList != other.localeList) return false
        if (orientation != other.orientation) return false
        if (isEmulator != other.isEmulator) return false
        if (architecture != other.architecture) return false
        if (applicationName != other.applicationName) return false
        if (applicationBuild != other.applicationBuild) return false

        return true
    }

    /**
     * Folds each property in as result = 31 * result + h, in the same order that equals checks
     * them; Int arithmetic wraps on overflow, which does no harm to a hash. Because vars feed the
     * hash, changing an instance already stored in a HashSet or used as a HashMap key leaves it
     * filed under its old hash, so lookups miss it.
     */
    override fun hashCode(): Int {
        var result = deviceDescription.hashCode()
        // A null field adds 0, so a null provider turns a result of h into 31 * h + 0.
        result = 31 * result + (provider?.hashCode() ?: 0)
        result = 31 * result + (mobileCountryCode?.hashCode() ?: 0)
        result = 31 * result + (mobileNetworkCode?.hashCode() ?: 0)
        result = 31 * result + (nfcEnabled?.hashCode() ?: 0)
        result = 31 * result + (nfcExists?.hashCode() ?: 0)
        result = 31 * result + (applicationId?.hashCode() ?: 0)
        // Int properties add their own value: with a result of r, an operatingSystem of 2 gives 31
        // * r + 2.
        result = 31 * result + operatingSystem
        result = 31 * result + operatingSystemVersion
        result = 31 * result + (screenHeight ?: 0)
        result = 31 * result + (screenWidth ?: 0)
        result = 31 * result + manufacturer.hashCode()
        result = 31 * result + (applicationVersion?.hashCode() ?: 0)
        result = 31 * result + (connectionType?.hashCode() ?: 0)
        result = 31 * result + (locale?.hashCode() ?: 0)
        result = 31 * result + (screenSizeDiagonalInches?.hashCode() ?: 0)
        result = 31 * result + (isRoaming?.hashCode() ?: 0)
        result = 31 * result + (accessibilityEnabled?.hashCode() ?: 0)
        result = 31 * result + (developerEnabled?.hashCode() ?: 0)
        result = 31 * result + (installNonMarketApps?.hashCode() ?: 0)
        // Non-null Booleans add 1 for true and 0 for false. Nullable Booleans such as nfcEnabled
        // above go through Boolean.hashCode instead and add 1231 or 1237.
        result = 31 * result + (if (hardwareAccelerated) 1 else 0)
        result = 31 * result + (userAgent?.hashCode() ?: 0)
        result = 31 * result + (targetSDK ?: 0)
        result = 31 * result + (board?.hashCode() ?: 0)
        result = 31 * result + (brand?.hashCode() ?: 0)
        result = 31 * result + (if (videoSupport) 1 else 0)
        // List.hashCode depends on element order, which matches the order-sensitive list
        // comparison in equals.
        result = 31 * result + localeList.hashCode()
        result = 31 * result + orientation.hashCode()
        result = 31 * result + (if (isEmulator) 1 else 0)
        result = 31 * result + (architecture?.hashCode() ?: 0)
        result = 31 * result + (applicationName?.hashCode() ?: 0)
        result = 31 * result + (applicationBuild?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints properties in a fixed order that puts operatingSystem between applicationId and
     * operatingSystemVersion; null values print as the text null.
     */
    override fun toString(): String {
        return "DeviceSpecs(" +
                "deviceDescription=$deviceDescription, " +
                "provider=$provider, " +
                "mobileCountryCode=$mobileCountryCode, " +
                "mobileNetworkCode=$mobileNetworkCode, " +
                "nfcEnabled=$nfcEnabled, " +
                "nfcExists=$nfcExists, " +
                "applicationId=$applicationId, " +
                "operatingSystem=$operatingSystem, " +
                "operatingSystemVersion=$operatingSystemVersion, " +
                "screenHeight=$screenHeight, " +
                "screenWidth=$screenWidth, " +
                "manufacturer=$manufacturer, " +
                "applicationVersion=$applicationVersion, " +
                "connectionType=$connectionType, " +
                "locale=$locale, " +
                "screenSizeDiagonalInches=$screenSizeDiagonalInches, " +
                "isRoaming=$isRoaming, " +
                "accessibilityEnabled=$accessibilityEnabled, " +
                "developerEnabled=$developerEnabled, " +
                "installNonMarketApps=$installNonMarketApps, " +
                "hardwareAccelerated=$hardwareAccelerated, " +
                "userAgent=$userAgent, " +
                "targetSDK=$targetSDK, " +
                "board=$board, " +
                "brand=$brand, " +
                "videoSupport=$videoSupport, " +
                "localeList=$localeList, " +
                "orientation=$orientation, " +
                "isEmulator=$isEmulator, " +
                "architecture=$architecture, " +
                "applicationName=$applicationName, " +
                "applicationBuild=$applicationBuild)"
    }
}
