/*
 * Landscape form of the grid platform share page. onCreate requests landscape orientation before
 * handing over to the base page's setup. newAdapter gives the base page a landscape adapter, built
 * from this page and the cell list, to lay out the cells.
 */
package com.renvovel.graceconsultant.player.onekeyshare.themes.classic.land;

import com.renvovel.graceconsultant.player.onekeyshare.OnekeyShareThemeImpl;
import com.renvovel.graceconsultant.player.onekeyshare.themes.classic.PlatformPage;
import com.renvovel.graceconsultant.player.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 横屏九宫格平台分享页 */
public class PlatformPageLand extends PlatformPage {
	/**
	 * 构造一个横屏九宫格平台分享页
	 * @param impl 经典主题实现对象
	 */
	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}
	
	// 创建横屏的组件
	public void onCreate() {
		requestLandscapeOrientation();
		super.onCreate();
	}
	
	// 创建适配器
	protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
		return new PlatformPageAdapterLand(this, cells);
	}
}
