/*
 * Lays out a centered horizontal row of a spinner and a gray label, padded 10 dp above and below.
 * The header and footer subclasses drive it only through show and setProgressBarDrawable.
 */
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
 * Spinner and state text, the header and footer of AbPullToRefreshView.
 */
class AbListViewTip extends LinearLayout {
	private ProgressBar mProgressBar;
	private TextView mTipsTv;

	AbListViewTip(Context context, String text) {
		super(context);
		// Every size below is a dp count multiplied by density and truncated to whole pixels; at
		// density 2.0 the padding is 20 px.
		float dp = context.getResources().getDisplayMetrics().density;
		setGravity(Gravity.CENTER);
		setPadding(0, (int) (10 * dp), 0, (int) (10 * dp));
		mProgressBar = new ProgressBar(context);
		// INVISIBLE rather than GONE keeps the spinner's 30 dp slot, so the label does not shift
		// sideways when show toggles the spinner.
		mProgressBar.setVisibility(View.INVISIBLE);
		addView(mProgressBar, new LayoutParams((int) (30 * dp), (int) (30 * dp)));
		mTipsTv = new TextView(context);
		mTipsTv.setTextColor(Color.GRAY);
		mTipsTv.setTextSize(15);
		mTipsTv.setText(text);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (10 * dp);
		addView(mTipsTv, lp);
	}

	void show(boolean busy, String text) {
		mProgressBar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
		mTipsTv.setText(text);
	}

	void setProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}
}
