// Stand-in for the filter library's DropDownMenu: a tab row over the content; a tab opens its adapter view over the content.
package com.baiiu.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baiiu.filter.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class DropDownMenu extends LinearLayout {

	private static final int TAB_TEXT = 0xFF333333;
	private static final int TAB_TEXT_OPEN = 0xFF2E8AE6;

	private LinearLayout tabRow;
	private FrameLayout popup;
	private final List<TextView> tabs = new ArrayList<TextView>();
	private final List<View> menuViews = new ArrayList<View>();
	private int openPosition = -1;

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View content = findViewById(R.id.mFilterContentView);
		removeAllViews();
		setOrientation(VERTICAL);
		tabRow = new LinearLayout(getContext());
		tabRow.setBackgroundColor(0xFFFFFFFF);
		addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(50)));
		FrameLayout body = new FrameLayout(getContext());
		addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		body.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		popup = new FrameLayout(getContext());
		popup.setBackgroundColor(0x88000000);
		popup.setVisibility(GONE);
		popup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		body.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenuAdapter(MenuAdapter adapter) {
		close();
		tabRow.removeAllViews();
		popup.removeAllViews();
		tabs.clear();
		menuViews.clear();
		for (int i = 0; i < adapter.getMenuCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getMenuTitle(i));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setTextColor(TAB_TEXT);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (openPosition == position) {
						close();
					} else {
						open(position);
					}
				}
			});
			tabRow.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			tabs.add(tab);

			View view = adapter.getView(i, popup);
			FrameLayout.LayoutParams lp = view.getLayoutParams() instanceof FrameLayout.LayoutParams
					? (FrameLayout.LayoutParams) view.getLayoutParams()
					: new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = adapter.getBottomMargin(i);
			view.setClickable(true);
			view.setVisibility(GONE);
			if (view.getParent() == null) {
				popup.addView(view, lp);
			} else {
				view.setLayoutParams(lp);
			}
			menuViews.add(view);
		}
	}

	private void open(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setTextColor(i == position ? TAB_TEXT_OPEN : TAB_TEXT);
			menuViews.get(i).setVisibility(i == position ? VISIBLE : GONE);
		}
		popup.setVisibility(VISIBLE);
		openPosition = position;
	}

	public void close() {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setTextColor(TAB_TEXT);
			menuViews.get(i).setVisibility(GONE);
		}
		popup.setVisibility(GONE);
		openPosition = -1;
	}

	public void setPositionIndicatorText(int position, String text) {
		tabs.get(position).setText(text);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
