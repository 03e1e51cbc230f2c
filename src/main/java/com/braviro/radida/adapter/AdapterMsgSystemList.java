/*
 * Feeds a ListView one row per MsgSystemBean: title, creation time and a read-state label. Only
 * the read flag "1" gives the grey "已读" label; any other value gives the red "未读" label. Rows
 * reuse recycled views through a ViewHolder in the view's tag.
 */
package com.braviro.radida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braviro.radida.bean.MsgSystemBean;
import com.braviro.radida.radidahz.R;

import java.util.List;

/**
 * 消息列表（系统、订单、订单变更共用）：标题、时间、已读/未读
 */
public class AdapterMsgSystemList extends BaseAdapter {

	private List<MsgSystemBean> list;
	private LayoutInflater inflater;
	/**
	 * Kept so each bind can look up the two label colors from resources.
	 */
	private Context context;

	public AdapterMsgSystemList(List<MsgSystemBean> list, Context context) {
		this.list = list;
		this.context = context;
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
		// The position is used as the id, so ids shift whenever messages are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msg_list, parent, false);
			holder = new ViewHolder();
			holder.titleTv = (TextView) convertView.findViewById(R.id.msg_list_title);
			holder.timeTv = (TextView) convertView.findViewById(R.id.msg_list_time);
			holder.readTv = (TextView) convertView.findViewById(R.id.msg_list_read);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MsgSystemBean msg = list.get(position);
		holder.titleTv.setText(msg.getMsgTitle());
		holder.timeTv.setText(msg.getMsgCreateTime());
		// 已读为"1"，其余按未读显示
		if ("1".equals(msg.getMsgIsRead())) {
			holder.readTv.setText("已读");
			// Both branches set text and color, because a recycled row may still carry the other
			// state's color.
			holder.readTv.setTextColor(context.getResources().getColor(R.color.text_nine));
		} else {
			holder.readTv.setText("未读");
			holder.readTv.setTextColor(context.getResources().getColor(R.color.red));
		}
		return convertView;
	}

	/**
	 * Filled once per inflated row and reused across binds.
	 */
	class ViewHolder {
		private TextView titleTv;
		private TextView timeTv;
		private TextView readTv;
	}

}
