/*
 * Shows a three-column grid of photos from a list of image location strings, loading each image
 * with xUtils BitmapUtils. A per-item button deletes a photo. Deletion removes the entry from the
 * caller's list itself and refreshes the grid, so the caller sees the shortened list.
 */
package com.braviro.radida.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.finalteam.toolsfinal.DeviceUtils;

import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChoosePhotoListAdapter extends BaseAdapter {
	private List<String> mList;
	private LayoutInflater mInflater;
	private int mScreenWidth;

	private Set<String> set = new HashSet<String>();

	private BitmapUtils bitmapUtils;

	public ChoosePhotoListAdapter(Activity context, List<String> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
		// The screen width in pixels is read once here, and setHeight derives every cell's height
		// from it.
		mScreenWidth = DeviceUtils.getScreenPix(context).widthPixels;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and the passed convertView is replaced, so each bind
		// builds its holder afresh.
		convertView = mInflater.inflate(R.layout.adapter_photo_list_item, parent, false);

		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.delImg = (ImageView) convertView.findViewById(R.id.delImg);
		}

		// 利用ScreenPix得到屏幕分辨率，进而得到每个iteview的高度(3列的情况)
		setHeight(convertView);
		bitmapUtils.display(holder.ivPhoto, mList.get(position));
		holder.delImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the index captured when this row was bound. notifyDataSetChanged then
				// rebinds the rows, so the remaining buttons capture their new indices.
				mList.remove(position);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * 设置iteview高度 三列布局
	 * 
	 * @param convertView
	 */
	private void setHeight(View convertView) {
		// Takes one third of the screen width minus 8 pixels. On a 1080-pixel-wide screen that is
		// 1080 / 3 - 8 = 352 pixels per cell, and integer division drops any remainder.
		int height = (mScreenWidth / 3) - 8;
		convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	class ViewHolder {
		private ImageView ivPhoto;
		private ImageView delImg;
	}

}
