// Stand-in for the filter menu library's OnFilterDoneListener: a choice made in a drop-down.
package com.baiiu.filter.interfaces;

public interface OnFilterDoneListener {

	void onFilterDone(int position, String positionTitle, String urlValue);
}
