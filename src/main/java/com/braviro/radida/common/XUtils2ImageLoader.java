/*
 * Adapts GalleryFinal's ImageLoader callback to xUtils. Each displayImage shows the default
 * drawable first, then makes a BitmapUtils for the given Activity and loads the path into the
 * view. The width and height hints are not passed on.
 */
package com.braviro.radida.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.BitmapUtils;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

/**
 * GalleryFinal image loader backed by xUtils BitmapUtils.
 */
public class XUtils2ImageLoader implements ImageLoader {

	public XUtils2ImageLoader(Activity activity) {
		// The Activity passed to displayImage is the one used for loading.
	}

	@Override
	public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
		imageView.setImageDrawable(defaultDrawable);
		new BitmapUtils(activity).display(imageView, path);
	}

	@Override
	public void clearMemoryCache() {
	}
}
