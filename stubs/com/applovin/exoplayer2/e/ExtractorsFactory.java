// Stand-in for the player library's ExtractorsFactory, as an ad SDK ships it relocated.
package com.applovin.exoplayer2.e;

import android.net.Uri;

import java.util.Map;

public interface ExtractorsFactory {

    Extractor[] createExtractors();

    Extractor[] createExtractors(Uri uri, Map headers);
}
