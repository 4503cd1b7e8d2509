// Stand-in for the Alibaba live-cloud recorder SDK (not served by any registry): the recorder's
// statistics. Without an encoder there are none, so every key reads 0.
package com.alibaba.livecloud.live;

public class AlivcRecordReporter {
    public int getInt(int key) {
        return 0;
    }
}
