/*
 * Binds MyInternalOrderBean records to rows of the item_my_order layout, writing labelled Chinese
 * text for modality, body part, patient, expert, assisting doctor and referral time. Rows are
 * reused when the list view passes a convertView, and every text is rebuilt from the bean at that
 * position.
 */
package com.braviro.radida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braviro.radida.bean.MyInternalOrderBean;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class AdapterMyInternalOrderList extends BaseAdapter {

	private BitmapUtils bitmapUtils;
	private Context context;

	/**
	 * The caller's list, indexed by position. getItemId returns the position itself, so ids shift
	 * when items are inserted or removed.
	 */
	private List<MyInternalOrderBean> list;
	private LayoutInflater inflater;

	public AdapterMyInternalOrderList(List<MyInternalOrderBean> list,
			Context context) {
		this.list = list;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		bitmapUtils = new BitmapUtils(context);

		inflater = LayoutInflater.from(context);

		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_my_order, parent, false);
		}

		// The holder comes from the view's tag when present; otherwise each TextView is looked up
		// by id.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.orderCodeTv = (TextView) view.findViewById(R.id.order_code);
			holder.orderStatusTv = (TextView) view
					.findViewById(R.id.order_status);
			holder.orderPatientTv = (TextView) view
					.findViewById(R.id.order_patient);
			holder.orderExpertTv = (TextView) view
					.findViewById(R.id.order_expert);
			holder.orderTypeTv = (TextView) view.findViewById(R.id.order_type);
			holder.orderAssistTv = (TextView) view
					.findViewById(R.id.order_assist);
			holder.orderTimeTv = (TextView) view.findViewById(R.id.order_time);
		}

		MyInternalOrderBean myOrder = list.get(position);

		String studyGid = myOrder.getStudyGid().toString();
		
		// In this adapter the layout's order_code and order_type views carry the modality name and
		// part name. The label is part of the string, so a modality name "CT" shows as 检查类型:CT.
		holder.orderCodeTv.setText("检查类型:" + myOrder.getModalityName().toString());

		holder.orderTypeTv.setText("检查部位：" + myOrder.getPartName().toString());
		holder.orderPatientTv.setText("患者:"
				+ myOrder.getPatientName().toString());
		
		
		
		// Each getter here is dereferenced with toString(), so a null expert, assistant or time
		// field throws NullPointerException while the row is being bound.
		holder.orderExpertTv.setText("专家:"
				+ myOrder.getExpertName().toString());
		holder.orderAssistTv
				.setText("协诊医生:" + myOrder.getAssistUserName().toString());
		holder.orderTimeTv.setText("转诊时间:"
				+ myOrder.getAssistTime().toString());

		return view;
	}

	class ViewHolder {
		private TextView orderCodeTv;
		private TextView orderStatusTv;
		private TextView orderPatientTv;
		private TextView orderExpertTv;
		private TextView orderTypeTv;
		private TextView orderAssistTv;
		private TextView orderTimeTv;
	}

}
