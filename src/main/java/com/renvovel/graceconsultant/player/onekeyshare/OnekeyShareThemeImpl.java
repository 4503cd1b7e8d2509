package com.renvovel.graceconsultant.player.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;

import com.renvovel.graceconsultant.player.onekeyshare.themes.classic.PlatformPage;
import com.renvovel.graceconsultant.player.onekeyshare.themes.classic.land.PlatformPageLand;
import com.renvovel.graceconsultant.player.onekeyshare.themes.classic.port.PlatformPagePort;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * The classic theme: shares straight to the named platform when there is one, else shows the
 * platform page (portrait or landscape after the screen) and shares to the platform picked there.
 */
public class OnekeyShareThemeImpl {

	Platform.ShareParams shareParams;
	boolean silent;
	String platform;
	PlatformActionListener callback;

	void show(Context context) {
		Platform named = platform == null ? null : ShareSDK.getPlatform(platform);
		// there is no content edit page in this app, so a named platform is shared to directly
		// whether silent or not
		if (named != null) {
			share(named);
			return;
		}
		PlatformPage page;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			page = new PlatformPageLand(this);
		} else {
			page = new PlatformPagePort(this);
		}
		page.show(context);
	}

	public void share(Platform platform) {
		platform.setPlatformActionListener(callback);
		platform.share(shareParams);
	}

	/** The platform page was closed without a pick. */
	public void cancel() {
		if (callback != null) {
			callback.onCancel(null, Platform.ACTION_SHARE);
		}
	}
}
