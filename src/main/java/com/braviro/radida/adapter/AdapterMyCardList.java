/*
 * Feeds a ListView one row per MyCardBean: the amount with 元 appended, the issuer, and a validity
 * range built from the start and end times. Rows reuse recycled views through a ViewHolder kept in
 * the view's tag, so findViewById runs once per inflated row.
 */
package com.braviro.radida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braviro.radida.bean.MyCardBean;
import com.braviro.radida.radidahz.R;

import java.util.List;

/**
 * 我的卡券：金额、发放方、有效期
 */
public class AdapterMyCardList extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, not copied.
	 */
	private List<MyCardBean> list;
	private LayoutInflater inflater;

	public AdapterMyCardList(List<MyCardBean> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		// The position is used as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_card_list, parent, false);
			holder = new ViewHolder();
			holder.sumTv = (TextView) convertView.findViewById(R.id.card_sum);
			holder.issuerTv = (TextView) convertView.findViewById(R.id.card_issuer);
			holder.timeTv = (TextView) convertView.findViewById(R.id.card_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCardBean card = list.get(position);
		// The amount is shown as stored with the unit appended, so "50" becomes 50元, with no
		// number formatting.
		holder.sumTv.setText(card.getCardSum() + "元");
		holder.issuerTv.setText(card.getCardIssuer());
		// For example, start "S" and end "E" give 有效期：S 至 E; empty times still print the label and
		// the 至 separator.
		holder.timeTv.setText("有效期：" + card.getCardStartTime() + " 至 " + card.getCardEndTime());
		return convertView;
	}

	/**
	 * Filled once per inflated row and reused across binds.
	 */
	class ViewHolder {
		private TextView sumTv;
		private TextView issuerTv;
		private TextView timeTv;
	}

}
