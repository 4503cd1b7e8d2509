// Stand-in for the Alibaba live-cloud recorder SDK (not served by any registry): camera/session events.
package com.alibaba.livecloud.live;

public interface OnRecordStatusListener {
    void onSessionAttach();

    void onSessionDetach();

    void onDeviceAttach();

    void onDeviceDetach();

    void onIllegalOutputResolution();

    void onDeviceAttachFailed(int facing);
}
