package com.braviro.radida.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Header of AbPullToRefreshView: spinner and state text.
 */
public class AbListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;
	private ProgressBar mProgressBar;
	private TextView mTipsTv;
	private int mState = STATE_NORMAL;

	public AbListViewHeader(Context context) {
		super(context);
		float dp = context.getResources().getDisplayMetrics().density;
		setGravity(Gravity.CENTER);
		setPadding(0, (int) (10 * dp), 0, (int) (10 * dp));
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.INVISIBLE);
		addView(mProgressBar, new LayoutParams((int) (30 * dp), (int) (30 * dp)));
		mTipsTv = new TextView(context);
		mTipsTv.setTextColor(Color.GRAY);
		mTipsTv.setTextSize(15);
		mTipsTv.setText("下拉刷新");
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (10 * dp);
		addView(mTipsTv, lp);
	}

	public void setState(int state) {
		mState = state;
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		mTipsTv.setText(state == STATE_REFRESHING ? "正在刷新..." : state == STATE_READY ? "松开刷新" : "下拉刷新");
	}

	public int getState() {
		return mState;
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}
}
