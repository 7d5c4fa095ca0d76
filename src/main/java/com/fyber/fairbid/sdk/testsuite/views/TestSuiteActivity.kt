package com.fyber.fairbid.sdk.testsuite.views

import android.app.Activity
import android.os.Bundle
import app.mediation.PlacementDetailsFragment
import app.mediation.PlacementManagerHolder
import app.mediation.TestSuiteFragment
import com.fyber.fairbid.sdk.R

/**
 * The test suite's screen: the main menu first, with the app id the SDK was started with, then the screens it opens
 * in [R.id.fragment_frame]; Back first lets a placement's details close what it has open, then goes to the screen
 * before, and from the main menu closes the test suite.
 */
class TestSuiteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fb_activity_test_suite)
        // This runs only on first creation. After recreation the fragment manager restores the
        // menu, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            val mainMenu = TestSuiteFragment().apply {
                arguments = Bundle().apply { putString("FB_APPID", PlacementManagerHolder.container.startOptions.appId) }
            }
            fragmentManager.beginTransaction().add(R.id.fragment_frame, mainMenu).commit()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val screen = fragmentManager.findFragmentById(R.id.fragment_frame)
        when {
            // True from the details screen means it handled Back itself, so nothing else happens.
            screen is PlacementDetailsFragment && screen.onBackPressed() -> Unit
            // Returns to the screen before this one, without closing the activity.
            fragmentManager.backStackEntryCount > 0 -> fragmentManager.popBackStack()
            else -> @Suppress("DEPRECATION") super.onBackPressed()
        }
    }
}
