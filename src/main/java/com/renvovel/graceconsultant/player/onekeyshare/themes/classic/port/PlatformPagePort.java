/*
 * Portrait form of the grid platform share page. onCreate requests portrait orientation before
 * handing over to the base page's setup. newAdapter gives the base page a portrait adapter, built
 * from this page and the cell list, to lay out the cells.
 */
package com.renvovel.graceconsultant.player.onekeyshare.themes.classic.port;

import com.renvovel.graceconsultant.player.onekeyshare.OnekeyShareThemeImpl;
import com.renvovel.graceconsultant.player.onekeyshare.themes.classic.PlatformPage;
import com.renvovel.graceconsultant.player.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 竖屏九宫格平台分享页 */
public class PlatformPagePort extends PlatformPage {

	/**
	 * 构造一个竖屏九宫格平台分享页
	 *
	 * @param impl 经典主题实现对象
	 */
	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	// 创建竖屏的组件
	public void onCreate() {
		requestPortraitOrientation();
		super.onCreate();
	}

	// 创建适配器
	protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
		return new PlatformPageAdapterPort(this, cells);
	}

}
