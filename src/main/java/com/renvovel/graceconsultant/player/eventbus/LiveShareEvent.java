/*
 * Holds an Intent, three Views for QQ, moments and Weibo sharing, and three matching share flags,
 * read and written through plain accessors. No method links a flag to its View or to the Intent,
 * so each must be set on its own. The empty constructor leaves every field null or false.
 */
package com.renvovel.graceconsultant.player.eventbus;

import android.content.Intent;
import android.view.View;

public class LiveShareEvent {
	private Intent mIntent;
	private View share2QQ;
	private View share2WX;
	private View share2WB;
	// 分享到QQ
	private boolean isShare2QQ;
	// 分享到朋友圈
	private boolean isShare2WX;
	// 分享到微博
	private boolean isShare2WB;

	public LiveShareEvent() {
	}

	public boolean isShare2QQ() {
		return isShare2QQ;
	}

	public void setIsShare2QQ(boolean share2QQ) {
		isShare2QQ = share2QQ;
	}

	public boolean isShare2WB() {
		return isShare2WB;
	}

	public void setIsShare2WB(boolean share2WB) {
		isShare2WB = share2WB;
	}

	public boolean isShare2WX() {
		return isShare2WX;
	}

	public void setIsShare2WX(boolean share2WX) {
		isShare2WX = share2WX;
	}

	public View getShare2QQ() {
		return share2QQ;
	}

	public void setShare2QQ(View share2QQ) {
		this.share2QQ = share2QQ;
	}

	public View getShare2WB() {
		return share2WB;
	}

	public void setShare2WB(View share2WB) {
		this.share2WB = share2WB;
	}

	public View getShare2WX() {
		return share2WX;
	}

	public void setShare2WX(View share2WX) {
		this.share2WX = share2WX;
	}

	/**
	 * Only the Intent is set here. The Views stay null and the flags stay false until their
	 * setters are called.
	 */
	public LiveShareEvent(Intent intent) {
		mIntent = intent;
	}

	public void setIntent(Intent intent) {
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent;
	}

}
