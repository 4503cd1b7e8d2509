/*
 * Feeds the platform grid: each cell is a centred grey TextView showing the platform's display
 * name. lineSize is only stored, for the page to use as its column count.
 */
package com.renvovel.graceconsultant.player.onekeyshare.themes.classic;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * The cells of the platform page, lineSize to a row, each showing the platform's name. The
 * page itself is not needed by the cells.
 */
public class PlatformPageAdapter extends BaseAdapter {

	private final ArrayList<Object> cells;
	private final int lineSize;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> cells, int lineSize) {
		this.cells = cells;
		this.lineSize = lineSize;
	}

	public int getLineSize() {
		return lineSize;
	}

	@Override
	public int getCount() {
		return cells.size();
	}

	@Override
	public Object getItem(int position) {
		return cells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView; otherwise a new one is made.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		// Twenty density-independent pixels; at density 2.0 that is 40 px above and below.
		int padding = (int) (20 * parent.getResources().getDisplayMetrics().density);
		cell.setPadding(0, padding, 0, padding);
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(Color.DKGRAY);
		cell.setText(getName(((Platform) cells.get(position)).getName()));
		return cell;
	}

	private static String getName(String platform) {
		// SinaWeibo and Wechat get Chinese labels; every other platform shows its ShareSDK name
		// unchanged.
		switch (platform) {
			case "SinaWeibo":
				return "新浪微博";
			case "Wechat":
				return "微信";
			default:
				return platform;
		}
	}
}
