/*
 * Describes one report with device, OS, app, user and exception details, and an environment that
 * defaults to release when not given.
 */
package app.survey

data class Report(
    val culprit: String,
    val message: String,
    val environment: Environment = Environment.RELEASE,
    val level: Level,
    val release: String,
    val dist: String,
    val timestamp: String,
    val device: DeviceInfo,
    val os: OsInfo,
    val app: AppInfo,
    val params: ReportParams,
    val exception : ExceptionInfo,
    val tags: TagSet,
    val user: UserInfo,
    val exceptionEntry: ExceptionEntry,
) {
    /**
     * Each level carries a lowercase string form in value.
     */
    enum class Level(val value: String) {
        INFO("info"),
        DEBUG("debug"),
        ERROR("error"),
        FATAL("fatal"),
        WARNING("warning")
    }
}
