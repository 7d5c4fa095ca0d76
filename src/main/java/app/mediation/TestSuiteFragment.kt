/*
 * Shows the Test Suite's main screen and routes taps to the networks screen, the placements screen
 * or closing the host activity. Views are looked up in onViewCreated and used only in
 * onActivityCreated, which relies on the platform calling them in that order.
 */
package app.mediation

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fyber.fairbid.sdk.R

/**
 * Main screen of the Test Suite: shows the SDK version and the app id
 * and opens the networks and placements screens.
 */
internal class TestSuiteFragment : Fragment() {
    /**
     * These are set in onViewCreated, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    private lateinit var sdkVersionTextView: TextView
    private lateinit var appIdTextView: TextView
    private lateinit var networksLayout: View
    private lateinit var placementsLayout: View
    private lateinit var closeImage: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fb_fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        sdkVersionTextView = view.findViewById(R.id.sdk_version)
        appIdTextView = view.findViewById(R.id.app_id)
        networksLayout = view.findViewById(R.id.TestSuite_StatusFrame)
        placementsLayout = view.findViewById(R.id.TestSuite_Placements)
        closeImage = view.findViewById(R.id.TestSuite_Close)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //Load the sdk version
        sdkVersionTextView.text = sdkVersionTextView.context.getString(R.string.fb_ts_sdk_version, "3.41.0")
        //Load appId
        val appId = arguments?.getString("FB_APPID") ?: "Unknown"
        // The app id comes from the FB_APPID argument. With no arguments, or no such key, the
        // screen shows "Unknown".
        appIdTextView.text = appIdTextView.context.getString(R.string.fb_ts_main_screen_app_id_text, appId)

        //Register listeners
        networksLayout.setOnClickListener {
            openNetworksScreen(this, it)
        }
        placementsLayout.setOnClickListener {
            openPlacementsScreen(this, it)
        }
        closeImage.setOnClickListener {
            closeActivity(this, it)
        }

        //Accessibility
        ViewAccessibility.setFocusable(rootView, true)
        ViewAccessibility.setClickable(rootView, true)
    }

    private fun openNetworksScreen(fragment: TestSuiteFragment, @Suppress("UNUSED_PARAMETER") view: View) {
        // Replaces the content of fragment_frame and adds the transaction to the back stack, so
        // pressing Back returns to this main screen.
        fragment.fragmentManager
            .beginTransaction()
            .replace(R.id.fragment_frame, NetworkListFragment())
            .addToBackStack(null)
            .commit()
    }

    private fun openPlacementsScreen(fragment: TestSuiteFragment, @Suppress("UNUSED_PARAMETER") view: View) {
        // Runs the same transaction as the networks screen, but with PlacementsFragment.
        fragment.fragmentManager
            .beginTransaction()
            .replace(R.id.fragment_frame, PlacementsFragment())
            .addToBackStack(null)
            .commit()
    }

    private fun closeActivity(fragment: TestSuiteFragment, @Suppress("UNUSED_PARAMETER") view: View) {
        // Ends the hosting activity, which closes the Test Suite rather than only popping this
        // fragment.
        fragment.activity.finish()
    }
}
