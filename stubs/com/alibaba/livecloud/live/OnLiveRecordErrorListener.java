// Stand-in for the Alibaba live-cloud recorder SDK (not served by any registry): push errors.
package com.alibaba.livecloud.live;

public interface OnLiveRecordErrorListener {
    void onError(int errorCode);
}
