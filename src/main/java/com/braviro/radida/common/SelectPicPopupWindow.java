/*
 * Builds a full-width popup from popup_select_pic. The take-photo and pick-photo buttons share the
 * caller's listener, which tells them apart by view id, while the cancel button only dismisses the
 * popup.
 */
package com.braviro.radida.common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.braviro.radida.radidahz.R;

/**
 * Bottom menu: 拍照 / 从相册选择 go to the caller's listener, 取消 closes the menu.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null);
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup gets key events such as Back and closes on a touch outside its
		// content.
		setFocusable(true);
		// 0x80000000 is black at half alpha, the backdrop drawn behind the menu buttons.
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
