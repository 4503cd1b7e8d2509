// Stand-in for the Alibaba live-cloud recorder SDK (not served by any registry): push connection events.
// Connection status: 1 connecting, 2 connected.
package com.alibaba.livecloud.live;

public interface OnNetworkStatusListener {
    void onNetworkBusy();

    void onNetworkFree();

    void onConnectionStatusChange(int status);

    boolean onNetworkReconnect();
}
