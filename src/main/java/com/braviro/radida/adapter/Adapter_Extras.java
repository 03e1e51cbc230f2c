/*
 * Shows a grid of attachment thumbnails, one per string in the list, and each string goes to
 * BitmapUtils.display as its image source. Unlike the other list adapters, it keeps no view
 * holder: the image view is looked up again on every bind.
 */
package com.braviro.radida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 附件缩略图网格
 */
public class Adapter_Extras extends BaseAdapter {

	private BitmapUtils bitmapUtils;
	/**
	 * Each entry is passed unchanged to BitmapUtils.display as an image source.
	 */
	private List<String> list;
	private LayoutInflater inflater;

	public Adapter_Extras(List<String> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_extras_list, parent, false);
		}
		// The lookup runs on every bind, because no holder is stored in the recycled view's tag.
		ImageView img = (ImageView) convertView.findViewById(R.id.extras_img);
		// Asking for the current position's image on every bind keeps a recycled cell from showing
		// the picture it held before.
		bitmapUtils.display(img, list.get(position));
		return convertView;
	}

}
