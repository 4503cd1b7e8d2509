package com.renvovel.graceconsultant.player.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * One-call share: collect the content with the setters, then show(). With a platform set the
 * content goes straight to it; without one a page of platforms is shown to pick from. The outcome
 * reaches the callback (onComplete, onError, or onCancel when the page is closed).
 */
public class OnekeyShare {

	private final Platform.ShareParams shareParams = new Platform.ShareParams();
	private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
	private boolean silent;
	private String platform;
	private PlatformActionListener callback;

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** ShareSDK platform name, e.g. "QQ", "SinaWeibo", "Wechat" */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	/**
	 * The classic theme already shows its page as a dialog over the caller; there is no
	 * separate full-screen mode to switch from.
	 */
	public void setDialogMode() {
	}

	/**
	 * Shares never go through a platform's own client sign-in (SSO) here, so there is nothing
	 * to turn off.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		shareParams.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParams.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		shareParams.setText(text);
	}

	public void setImagePath(String imagePath) {
		shareParams.setImagePath(imagePath);
	}

	public void setUrl(String url) {
		shareParams.setUrl(url);
	}

	public void setVenueName(String venueName) {
		shareParams.setVenueName(venueName);
	}

	public void setVenueDescription(String venueDescription) {
		shareParams.setVenueDescription(venueDescription);
	}

	public void setLatitude(float latitude) {
		shareParams.setLatitude(latitude);
	}

	public void setLongitude(float longitude) {
		shareParams.setLongitude(longitude);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		OnekeyShareThemeImpl impl = theme.getImpl();
		impl.shareParams = shareParams;
		impl.silent = silent;
		impl.platform = platform;
		impl.callback = callback;
		impl.show(context);
	}
}
