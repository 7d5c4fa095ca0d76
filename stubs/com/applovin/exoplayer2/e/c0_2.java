// Stand-in for the relocated player library's helper behind ExtractorsFactory's URI form: it hands back the
// factory's plain extractor list.
package com.applovin.exoplayer2.e;

import android.net.Uri;

import java.util.Map;

public final class c0_2 {

    public static Extractor[] a(ExtractorsFactory factory, Uri uri, Map headers) {
        return factory.createExtractors();
    }
}
