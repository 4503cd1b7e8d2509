/*
 * Shows ShareSDK's platforms in a grid inside a dialog pinned to the bottom of the screen. show
 * stores the context and builds the page; the subclass's adapter sets the column count. A tapped
 * cell dismisses the dialog and shares through the theme, while backing out calls the theme's
 * cancel. An orientation requested through this page is restored when the dialog goes away either
 * way.
 */
package com.renvovel.graceconsultant.player.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvovel.graceconsultant.player.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Arrays;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * 九宫格平台分享页: a bottom dialog with a grid of the platforms. A tap shares to that platform;
 * closing the dialog cancels the share. Subclasses choose the orientation and the adapter.
 */
public abstract class PlatformPage {

	private final OnekeyShareThemeImpl impl;
	private Context context;
	/**
	 * The activity's requested orientation from before this page changed it; null means nothing
	 * was changed and nothing is restored.
	 */
	private Integer oldOrientation;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	public void show(Context context) {
		this.context = context;
		onCreate();
	}

	public void onCreate() {
		// The list is built once and shared by the adapter and the click handler, so a tapped
		// position maps to the same platform.
		final ArrayList<Object> cells = new ArrayList<Object>(Arrays.asList(ShareSDK.getPlatformList()));
		PlatformPageAdapter adapter = newAdapter(cells);
		GridView grid = new GridView(context);
		grid.setNumColumns(adapter.getLineSize());
		grid.setBackgroundColor(Color.WHITE);
		grid.setAdapter(adapter);

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(grid);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// dismiss, unlike cancel, does not fire the cancel listener, so a pick never
				// reports onCancel.
				dialog.dismiss();
				impl.share((Platform) cells.get(position));
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				impl.cancel();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Runs after both a pick and a cancel, so the orientation is restored once in
				// either case.
				if (oldOrientation != null) {
					((Activity) context).setRequestedOrientation(oldOrientation);
				}
			}
		});
		dialog.show();
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> cells);

	/** Keeps the screen in portrait while the page shows. */
	public void requestPortraitOrientation() {
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** Keeps the screen in landscape while the page shows. */
	public void requestLandscapeOrientation() {
		requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void requestOrientation(int orientation) {
		// Before show the context is null and the request does nothing; a context that is not an
		// Activity cannot change orientation either.
		if (context instanceof Activity) {
			oldOrientation = ((Activity) context).getRequestedOrientation();
			((Activity) context).setRequestedOrientation(orientation);
		}
	}
}
