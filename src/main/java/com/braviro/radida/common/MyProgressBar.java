/*
 * Shows and hides one loading Dialog per instance. The Dialog is built on the first showLoading
 * and reused after that, so repeated calls never stack a second dialog.
 */
package com.braviro.radida.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.braviro.radida.radidahz.R;

/**
 * Loading dialog with the spinning R.layout.loading image. The Dialog is made on first show.
 */
public class MyProgressBar {
	private Context context;
	private Dialog dialog;

	public MyProgressBar(Context context) {
		this.context = context;
	}

	public void showLoading() {
		if (dialog == null) {
			// Built with the Context given at construction. That Context must be able to host a
			// Dialog window, as an Activity can.
			View loadingView = LayoutInflater.from(context).inflate(R.layout.loading, null);
			ImageView imageView = (ImageView) loadingView.findViewById(R.id.imageView);
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// An empty BitmapDrawable clears the default window frame so only the loading layout
			// is drawn.
			dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
			dialog.setContentView(loadingView);
			dialog.setCanceledOnTouchOutside(false);
			// setAnimation only attaches the animation; it starts when the image is first drawn
			// inside the shown dialog.
			imageView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.loading));
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	// Safe before showLoading, twice, and off the UI thread (Dialog.dismiss posts itself).
	public void closeLoading() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
