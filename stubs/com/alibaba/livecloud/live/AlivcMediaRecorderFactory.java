// Stand-in for the Alibaba live-cloud recorder SDK (not served by any registry): makes the recorder.
package com.alibaba.livecloud.live;

public class AlivcMediaRecorderFactory {
    public static AlivcMediaRecorder createMediaRecorder() {
        return new AlivcMediaRecorder();
    }
}
