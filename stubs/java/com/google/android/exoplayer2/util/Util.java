// Stand-in for ExoPlayer 2's Util: the content type guessed from the URI's path, and a DRM scheme's UUID.
package com.google.android.exoplayer2.util;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.util.Locale;
import java.util.UUID;

public final class Util {

    private Util() {
    }

    public static int inferContentType(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return C.TYPE_OTHER;
        }
        String name = path.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        }
        if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        }
        if (name.matches(".*\\.isml?(/manifest)?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    /**
     * Names such as widevine give null in this stub; ExoPlayer maps them to their UUIDs.
     */
    public static UUID getDrmUuid(String drmScheme) {
        try {
            return UUID.fromString(drmScheme);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
