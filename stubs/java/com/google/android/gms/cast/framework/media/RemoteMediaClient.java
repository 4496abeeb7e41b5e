// Stand-in for the Google Cast framework's RemoteMediaClient: never created, as there is no cast session.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public class RemoteMediaClient {

    RemoteMediaClient() {
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        return null;
    }

    public interface MediaChannelResult extends Result {
    }
}
