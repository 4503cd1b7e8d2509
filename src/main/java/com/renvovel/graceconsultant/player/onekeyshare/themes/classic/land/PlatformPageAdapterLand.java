/*
 * Sets the landscape platform grid to six columns; nine platforms, for example, fill two rows: one
 * of six and one of three.
 */
package com.renvovel.graceconsultant.player.onekeyshare.themes.classic.land;

import com.renvovel.graceconsultant.player.onekeyshare.themes.classic.PlatformPage;
import com.renvovel.graceconsultant.player.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 横屏的九宫格列表: six platforms to a row */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> cells) {
		super(page, cells, 6);
	}
}
