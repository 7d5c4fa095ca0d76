package com.pollfish.internal

import android.app.Activity
import android.os.Bundle
import app.survey.OverlayFactory

/**
 * The activity the overlay is shown in. It takes the host's system UI flags when they are passed
 * and hands itself to the presenter, which puts the overlay view in it.
 */
class PollfishOverlayActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host's flags are applied only when the extra is passed. The default of 0 is never
        // applied.
        if (intent.hasExtra("ui_visibility")) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = intent.getIntExtra("ui_visibility", 0)
        }
        // With no presenter, nothing is attached to this activity.
        OverlayFactory.presenter?.setContext(this)
    }
}
