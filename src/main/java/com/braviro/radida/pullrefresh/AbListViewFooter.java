/*
 * Shows the footer's state: setState turns STATE_LOADING into a visible spinner with the loading
 * text, and turns every other value into a hidden spinner with the initial pull-up text.
 */
package com.braviro.radida.pullrefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Footer of AbPullToRefreshView.
 */
public class AbListViewFooter extends AbListViewTip {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_LOADING = 2;

	public AbListViewFooter(Context context) {
		super(context, "上拉加载更多");
	}

	public void setState(int state) {
		show(state == STATE_LOADING, state == STATE_LOADING ? "正在加载..." : "上拉加载更多");
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		setProgressBarDrawable(drawable);
	}
}
