// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads;

import android.app.Activity;

/** The activity that shows the SDK's full-screen ads. */
public class AdActivity extends Activity {
}
