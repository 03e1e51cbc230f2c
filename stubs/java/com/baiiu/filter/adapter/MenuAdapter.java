// Stand-in for the filter menu library's MenuAdapter: titles and drop-down views of the menu tabs.
package com.baiiu.filter.adapter;

import android.view.View;
import android.widget.FrameLayout;

public interface MenuAdapter {

	int getMenuCount();

	String getMenuTitle(int position);

	int getBottomMargin(int position);

	View getView(int position, FrameLayout parentContainer);
}
