// Stand-in for the relocated player library's default extractor set; each entry stands for one container format.
package com.applovin.exoplayer2.e.a;

import com.applovin.exoplayer2.e.Extractor;

public final class a_2 {

    public static Extractor[] e() {
        return new Extractor[]{new Extractor() { }};
    }
}
