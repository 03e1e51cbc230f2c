/*
 * Shows the header's state: setState shows the spinner only for STATE_REFRESHING and picks the
 * release text for STATE_READY. Any other value, STATE_NORMAL included, falls back to a hidden
 * spinner with the initial pull-down text.
 */
package com.braviro.radida.pullrefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Header of AbPullToRefreshView.
 */
public class AbListViewHeader extends AbListViewTip {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	public AbListViewHeader(Context context) {
		super(context, "下拉刷新");
	}

	public void setState(int state) {
		show(state == STATE_REFRESHING, state == STATE_REFRESHING ? "正在刷新..." : state == STATE_READY ? "松开刷新" : "下拉刷新");
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		setProgressBarDrawable(drawable);
	}
}
