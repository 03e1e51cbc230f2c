/*
 * Pages through ImageViews that are already built, and each page's key object is the view itself.
 * instantiateItem adds the view at that position and returns it, and isViewFromObject compares by
 * identity.
 */
package com.braviro.radida.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 查看大图，页面为已加载好的图片
 */
public class Adapter_PhotosLook extends PagerAdapter {

	private List<ImageView> imageViews;

	public Adapter_PhotosLook(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached from the pager and stays in the list, so paging back can add
		// the same view again.
		container.removeView(imageViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(imageViews.get(position));
		return imageViews.get(position);
	}

}
