/*
 * Singleton ExtractorsFactory that passes both extractor requests on to static helpers in the
 * media library. The no-argument form returns their default array. The URI form passes this
 * factory, the URI and the headers along.
 */
package media.extractors;

import android.net.Uri;

import com.applovin.exoplayer2.e.c0_2;
import com.applovin.exoplayer2.e.Extractor;
import com.applovin.exoplayer2.e.ExtractorsFactory;

import java.util.Map;

public final class DefaultExtractors implements ExtractorsFactory {

    public static final DefaultExtractors INSTANCE = new DefaultExtractors();

    /**
     * Private constructor, so outside code must use INSTANCE.
     */
    private DefaultExtractors() {
    }

    @Override
    public final Extractor[] createExtractors() {
        return com.applovin.exoplayer2.e.a.a_2.e();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map headers) {
        // The raw Map type means the header types go unchecked.
        return c0_2.a(this, uri, headers);
    }
}
