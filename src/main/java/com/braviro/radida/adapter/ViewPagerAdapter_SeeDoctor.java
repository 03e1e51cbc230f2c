/*
 * Reuses the big-picture pager adapter unchanged for banner ImageViews and adds no behavior of its
 * own.
 */
package com.braviro.radida.adapter;

import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图，页面为已加载好的图片
 */
public class ViewPagerAdapter_SeeDoctor extends Adapter_PhotosLook {

	public ViewPagerAdapter_SeeDoctor(List<ImageView> imageViews) {
		super(imageViews);
	}

}
