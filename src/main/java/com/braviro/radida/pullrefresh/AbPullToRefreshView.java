/*
 * Turns vertical drags on the wrapped child into pull-to-refresh and pull-to-load gestures.
 * onInterceptTouchEvent takes the gesture once a drag passes the touch slop at the child's edge,
 * startPull picks the direction, onMove shifts the header's top margin, and onRelease fires a
 * listener or snaps back. A fired listener leaves mBusy set, which blocks every pull until the
 * matching Finish method runs.
 */
package com.braviro.radida.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Vertical container around one AdapterView or ScrollView child. Pulling down at the top shows the
 * header (released past its height: refresh); pulling up at the bottom past the footer: load more.
 * The header's top margin (hidden at -header height) moves the whole content.
 */
public class AbPullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
	private AbListViewHeader mHeaderView;
	private AbListViewFooter mFooterView;
	private int mHeaderHeight, mFooterHeight;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mTouchSlop;
	private float mLastY, mPullStartY;
	private int mPullState = PULL_NONE;
	private boolean mBusy;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = new AbListViewHeader(context);
		// The header is measured before any layout, so its natural height can serve both as its
		// fixed layout height and as the negative margin that hides it.
		mHeaderHeight = measureHeight(mHeaderView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is added after the inflated children, so it sits below the content and shows
		// only when the margin drops below -mHeaderHeight.
		mFooterView = new AbListViewFooter(getContext());
		mFooterHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		// If several children qualify, the last of each kind wins; with neither kind present,
		// startPull treats every drag as at the edge.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) child;
			} else if (child instanceof ScrollView) {
				mScrollView = (ScrollView) child;
			}
		}
	}

	private static int measureHeight(View v) {
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		float y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// The intercepted move is applied here: it does not reach onTouchEvent.
			if (Math.abs(y - mLastY) > mTouchSlop && startPull(y - mLastY)) {
				onMove(y);
				return true;
			}
			break;
		}
		// Returning false leaves events with the child; after true, the rest of the gesture,
		// ACTION_UP included, goes to onTouchEvent.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a pull has started, each move follows the finger without checking the edge
			// again.
			if (mPullState != PULL_NONE || startPull(y - mLastY)) {
				onMove(y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onRelease();
			break;
		}
		return true;
	}

	// Decides whether a move of dy starts a pull: down at the child's top, up at its bottom.
	private boolean startPull(float dy) {
		// A pull is refused while busy, for a zero move, or when no listener exists for the
		// direction; dy > 0 is a downward drag.
		if (mBusy || dy == 0 || (dy > 0 ? mOnHeaderRefreshListener == null : mOnFooterLoadListener == null)) {
			return false;
		}
		boolean edge = true;
		if (mAdapterView != null && mAdapterView.getChildCount() > 0) {
			if (dy > 0) {
				edge = mAdapterView.getFirstVisiblePosition() == 0
						&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
			} else {
				View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				edge = mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
						&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
			}
		} else if (mScrollView != null) {
			View c = mScrollView.getChildAt(0);
			// For a ScrollView, the top edge is scrollY <= 0. The bottom edge is reached when the
			// content height fits within the visible height plus the scroll offset, or when there
			// is no child.
			edge = dy > 0 ? mScrollView.getScrollY() <= 0
					: c == null || c.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		if (edge) {
			mPullState = dy > 0 ? PULL_DOWN : PULL_UP;
			// The pull is measured from the last recorded point, which is still the down position,
			// so the slop distance counts in the first move.
			mPullStartY = mLastY;
		}
		return edge;
	}

	// The content follows half the finger distance.
	private void onMove(float y) {
		mLastY = y;
		// Example: with a 60 px header and the finger 150 px below mPullStartY, the margin is -60
		// + 75 = 15; that is >= 0, so the header shows STATE_READY.
		int top = -mHeaderHeight + (int) ((y - mPullStartY) / 2);
		if (mPullState == PULL_DOWN) {
			top = Math.max(top, -mHeaderHeight);
			mHeaderView.setState(top >= 0 ? AbListViewHeader.STATE_READY : AbListViewHeader.STATE_NORMAL);
		} else {
			top = Math.min(top, -mHeaderHeight);
		}
		setHeaderTopMargin(top);
	}

	private void onRelease() {
		int top = getHeaderTopMargin();
		// Refresh fires only when the header is fully shown; the margin is pinned at 0 so the
		// header stays visible while the listener works.
		if (mPullState == PULL_DOWN && top >= 0) {
			mBusy = true;
			setHeaderTopMargin(0);
			mHeaderView.setState(AbListViewHeader.STATE_REFRESHING);
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else if (mPullState == PULL_UP && -top >= mHeaderHeight + mFooterHeight) {
			mBusy = true;
			setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
			mFooterView.setState(AbListViewFooter.STATE_LOADING);
			mOnFooterLoadListener.onFooterLoad(this);
		} else if (mPullState != PULL_NONE) {
			setHeaderTopMargin(-mHeaderHeight);
			mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
		}
		mPullState = PULL_NONE;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int top) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = top;
		mHeaderView.setLayoutParams(lp);
	}

	public void onHeaderRefreshFinish() {
		mBusy = false;
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
	}

	public void onFooterLoadFinish() {
		mBusy = false;
		setHeaderTopMargin(-mHeaderHeight);
		mFooterView.setState(AbListViewFooter.STATE_NORMAL);
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}
}
