/*
 * Lists the share themes; getImpl returns a new, unconfigured implementation on each call.
 */
package com.renvovel.graceconsultant.player.onekeyshare;

/** 快捷分享的主题样式 */
public enum OnekeyShareTheme {
	/** 九宫格平台页 */
	CLASSIC;

	OnekeyShareThemeImpl getImpl() {
		return new OnekeyShareThemeImpl();
	}
}
