package app.survey

// Field types of Report.

class OsInfo

class AppInfo

class ReportParams

class ExceptionInfo

class TagSet

/**
 * The user a report is about.
 */
class UserInfo

class ExceptionEntry
