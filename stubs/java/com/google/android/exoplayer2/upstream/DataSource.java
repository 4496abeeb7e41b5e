// Stand-in for ExoPlayer 2's DataSource: what the stand-in player reads a source's first bytes through.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {

    long open(DataSpec dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;

    interface Factory {

        DataSource createDataSource();
    }
}
