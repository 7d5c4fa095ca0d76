// Stand-in for Google Play services' KeepForSdk marker (play-services-basement), which Maven Central does not serve.
package com.google.android.gms.common.annotation;

public @interface KeepForSdk {
}
