/*
 * Decides whether to show a test-suite popup and opens TestSuiteActivity. showPopupIfNeeded reads
 * the mediation analysis, counts its issues and checks plugin initialization. It then builds a
 * three-button AlertDialog whose buttons all go to onPopupButtonClicked. That handler opens the
 * test suite or marks the popup as dismissed forever. It then assigns testSuiteOpenedState, which
 * reports the outcome to popupResultCallback, dismisses the dialog and unregisters
 * receiverCallback from EventBus channel 1. openTestSuite also works on its own and opens nothing
 * unless the activity is declared in the manifest and the SDK is started.
 */
package app.mediation

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.widget.Toast
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import com.fyber.fairbid.sdk.testsuite.views.TestSuiteActivity
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class TestSuitePopupController(private val appInfo: AppInfo) {
    /**
     * Receives true when the positive button opened the test suite and false for the other two
     * buttons.
     */
    var popupResultCallback: ((Boolean) -> Unit)? = null
    /**
     * Removed from EventBus channel 1 after any button click; while it is null, nothing is
     * unregistered.
     */
    var receiverCallback: Handler.Callback? = null

    /**
     * ObservableProperty calls afterChange on every assignment, even when the value does not
     * change, so each click reports to the callback; the trailing let {} makes the override return
     * Unit.
     */
    private var testSuiteOpenedState by object : ObservableProperty<Boolean>(initialValue = false) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) =
                popupResultCallback?.invoke(newValue).let {}
    }

    companion object {
        internal fun showSdkNotStartedToast(activity: Activity) {
            Toast.makeText(
                    activity,
                    "You need to start the SDK before presenting the Test Suite",
                    Toast.LENGTH_LONG
            ).show()
        }

        internal fun openTestSuite(activity: Activity, openingMethod: OpeningMethod) {
            // A missing manifest entry logs an error and stops here, so the SDK check and the
            // toast never run.
            val activityInManifest = Utils.activityExistsInPackage(activity, TestSuiteActivity::class.java)
            if (!activityInManifest) {
                Logger.error("You need to add the test activity manifest to your AndroidManifest.xml: <activity android:name=\"com.fyber.fairbid.sdk.testsuite.views.TestSuiteActivity\" />")
                return
            }
            if (!com.fyber.SdkStatus.isStarted()) {
                Logger.warn("You need to start the SDK before presenting the Test Suite")
                // Toasts must be created on the UI thread, and this method may be called from
                // elsewhere.
                activity.runOnUiThread { showSdkNotStartedToast(activity) }
                return
            }
            val intent = Intent(activity, TestSuiteActivity::class.java)
            // The activity receives openingMethod.value under "opening_method", for example the
            // popup's value when opened from the dialog.
            intent.putExtra("opening_method", openingMethod.value)
            activity.startActivity(intent)
        }

        private fun showDialog(builder: AlertDialog.Builder) {
            builder.show()
        }

        private fun onPopupButtonClicked(controller: TestSuitePopupController, activity: Activity, testSuiteStore: TestSuiteStore, dialog: DialogInterface, which: Int) {
            // The negative button matches neither branch and only reports false below.
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> openTestSuite(activity, OpeningMethod.POPUP)
                // After this, wasDisplayed is true, and that suppresses every later popup for this
                // store.
                DialogInterface.BUTTON_NEUTRAL -> testSuiteStore.markDisplayed()
            }
            // The caller hears whether the test suite was opened.
            controller.testSuiteOpenedState = which == DialogInterface.BUTTON_POSITIVE
            // The dialog is dismissed before the receiver is unregistered, and this happens for
            // every button.
            dialog.dismiss()
            controller.receiverCallback?.let {
                EventBus.unregisterReceiver(1, it)
            }
        }
    }

    fun showPopupIfNeeded(activity: Activity, mediationConfig: MediationConfig) {
        val analysis = PlacementManagerHolder.placementManager.mediationAnalysis
        // Without an analysis there are no issues to count, so no popup is shown.
        if (analysis == null) {
            Logger.warn("TestSuiteUtils - unable to show the popup dialog: mediation analysis is null")
            return
        }
        val issuesCount = MediationAnalysisUtils.countIssues(analysis)
        // With a plugin framework, a null or empty value from e() counts as not initialized properly.
        val initializedProperly = Framework.framework == null || !com.fyber.SdkStatus.pluginVersion().isNullOrEmpty()
        val context = activity.applicationContext
        val testSuiteStore = TestSuiteStore(context, appInfo)
        // One listener serves all three buttons; the which argument tells them apart in
        // onPopupButtonClicked.
        val onButtonClickedListener = DialogInterface.OnClickListener { dialog, which ->
            onPopupButtonClicked(this, activity, testSuiteStore, dialog, which)
        }
        // The popup is skipped if it is disabled in config, if there are no issues and the plugin
        // is initialized, if it was dismissed forever, or if PopupEligibility rejects the
        // activity. For example, zero issues with a framework set and an empty plugin version
        // still shows a popup containing only the plugin text.
        if (!mediationConfig.isTestSuitePopupEnabled ||
                ((issuesCount <= 0) && initializedProperly) ||
                testSuiteStore.wasDisplayed() ||
                !PopupEligibility.isEligible(activity)) {
            return
        }
        var message = ""
        if (!initializedProperly)
            // The plugin notice comes first and is separated by a blank line from any issue
            // summary that follows.
            message += activity.getString(R.string.fb_ts_plugin_issues_found) + "\n\n"

        if (issuesCount > 0)
            // The format receives both the issue count and the size of analysis.issues.
            message += activity.getString(R.string.fb_ts_popup_summary_mediation_issues_found, issuesCount, analysis.issues.size)

        val dialogBuilder = AlertDialog.Builder(activity)
                .setTitle(R.string.fb_ts_popup_title)
                .setMessage(message)
                .setPositiveButton(R.string.fb_ts_popup_button_test_suite, onButtonClickedListener)
                .setNeutralButton(R.string.fb_ts_popup_button_dismiss_forever, onButtonClickedListener)
                .setNegativeButton(R.string.fb_ts_popup_button_dismiss, onButtonClickedListener)
        // runOnUiThread shows the dialog directly when already on the UI thread, and otherwise
        // posts it there.
        activity.runOnUiThread {
            showDialog(dialogBuilder)
        }
    }
}
