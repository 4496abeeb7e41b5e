// Stand-in for ExoPlayer 2's DefaultExtractorsFactory: nothing is extracted, so the flags are not kept.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {

    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        return this;
    }

    public DefaultExtractorsFactory setTsExtractorMode(int mode) {
        return this;
    }
}
