/*
 * Pull-to-refresh header contract: four integer state codes plus callbacks for movement, release
 * and refresh completion.
 */
package com.renvovel.graceconsultant.player.view.recyclerview;

interface BaseRefreshHeader {
    int STATE_NORMAL = 0;
    int STATE_RELEASE_TO_REFRESH = 1;
    int STATE_REFRESHING = 2;
    int STATE_DONE = 3;

    void onMove(float delta);

    boolean releaseAction();

    void refreshComplete();
}
