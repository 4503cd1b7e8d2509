/*
 * Plain holder pairing a bitmap icon and optional label with the listener run when that icon is
 * tapped.
 */
package com.renvovel.graceconsultant.player.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 使用自定义的logo和点击回调。初始化当界面中显示一个自定义图标 */
public class CustomerLogo {
	public Bitmap logo;// 图标是一个Bitmap
	public String label;// 图标显示文字，可以为null
	public View.OnClickListener listener;// 图标点击事件
}
