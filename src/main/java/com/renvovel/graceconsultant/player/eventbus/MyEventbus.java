/*
 * Holds an Intent and three share flags with plain accessors and no other logic. The getters named
 * getShare2QQ, getShare2WB and getShare2WX return the is-prefixed boolean fields.
 */
package com.renvovel.graceconsultant.player.eventbus;

import android.content.Intent;

public class MyEventbus {
	private Intent mIntent;
	// 分享到QQ
	private boolean isShare2QQ;
	// 分享到朋友圈
	private boolean isShare2WX;
	// 分享到微博
	private boolean isShare2WB;

	public MyEventbus() {
	}

	public boolean getShare2QQ() {
		return isShare2QQ;
	}

	public void setShare2QQ(boolean share2qq) {
		isShare2QQ = share2qq;
	}

	public boolean getShare2WB() {
		return isShare2WB;
	}

	public void setShare2WB(boolean share2wb) {
		isShare2WB = share2wb;
	}

	public boolean getShare2WX() {
		return isShare2WX;
	}

	public void setShare2WX(boolean share2wx) {
		isShare2WX = share2wx;
	}

	/**
	 * Only the Intent is set here, and every share flag starts out false.
	 */
	public MyEventbus(Intent intent) {
		mIntent = intent;
	}

	public void setIntent(Intent intent) {
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent;
	}

}
