package app.mediation

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.data.AdapterStatusRepository
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

typealias NetworkInfo = AdapterStatusRepository.AdapterStatus

/** Posts the networks' statuses, by name, to the network list (bus 1) once the adapter pool has started them. */
class AdapterStatusPublisher(private val repository: AdapterStatusRepository) {
    fun publishCurrentState() {
        // This waits for the repository to be ready, builds the list on the background executor
        // and posts it to the main-thread bus.
        repository.getReady().addListener(Runnable {
            val networks = repository.all().sortedWith(CaseInsensitiveNameComparator)
            EventBus.eventBusMainThread.run { sendMessage(obtainMessage(1, networks)) }
        }, PlacementManagerHolder.getBackgroundExecutor())
    }
}

/** Counts the networks with issues and tells of them at the top of the test suite's lists. */
object MediationAnalysisUtils {
    /** A network has an issue when something keeps it from being integrated or its start failed. */
    @JvmStatic
    fun hasIssue(network: NetworkInfo): Boolean =
        !network.isIntegrated || (network.future.isDone && !FutureUtils.getOrDefault(network.future, false))

    @JvmStatic
    fun countIssues(analysis: MediationAnalysis): Int = analysis.networks.count(::hasIssue)

    /** Shows how many networks have issues, or nothing when none has or the start has not finished. */
    @JvmStatic
    fun configureView(view: View, enableTestSuiteButton: Boolean) {
        val summary = view.findViewById<TextView>(R.id.mediation_issues)
        val analysis = PlacementManagerHolder.placementManager.mediationAnalysis
        // No analysis yet counts as zero issues, which hides the summary.
        val issues = analysis?.let(::countIssues) ?: 0
        summary.visibility = if (issues > 0) View.VISIBLE else View.GONE
        if (analysis != null && issues > 0) {
            summary.text = view.resources.getString(R.string.fb_ts_popup_summary_mediation_issues_found, issues, analysis.issues.size)
        }
        summary.isEnabled = enableTestSuiteButton
    }

    @JvmStatic
    fun prepareViews(view: View, enableTestSuiteButton: Boolean) = configureView(view, enableTestSuiteButton)
}

/** Whether the test-suite popup was dismissed for good in this app, kept in its preferences. */
class TestSuiteStore(context: Context, appInfo: AppInfo) {
    private val preferences = context.getSharedPreferences("fairbid_test_suite", Context.MODE_PRIVATE)
    /**
     * The key holds the app version, so a new version reads false and shows the popup again.
     */
    private val key = "popup_displayed_${appInfo.appVersion}"

    fun wasDisplayed(): Boolean = preferences.getBoolean(key, false)

    fun markDisplayed() {
        // apply() writes in the background, but the new value reads back at once in this process.
        preferences.edit().putBoolean(key, true).apply()
    }
}

/** Whether the activity can show the test-suite popup now. */
fun PopupEligibility.isEligible(activity: Activity): Boolean = !activity.isFinishing
