/*
 * Sets the portrait platform grid to four columns; nine platforms, for example, fill rows of four,
 * four and one.
 */
package com.renvovel.graceconsultant.player.onekeyshare.themes.classic.port;

import com.renvovel.graceconsultant.player.onekeyshare.themes.classic.PlatformPage;
import com.renvovel.graceconsultant.player.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 竖屏的九宫格列表: four platforms to a row */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> cells) {
		super(page, cells, 4);
	}
}
