/*
 * Callback letting the caller adjust the share parameters for a given platform before sharing.
 */
package com.renvovel.graceconsultant.player.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 分享内容定制回调接口 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
