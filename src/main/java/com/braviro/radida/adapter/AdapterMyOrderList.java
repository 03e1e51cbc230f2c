/*
 * Binds MyOrderBean records to rows of item_my_order, turning coded order type and status fields
 * into labelled Chinese text. The order code, patient, expert, assisting doctor and pay time are
 * shown alongside them. Each getView call reads the bean at the given position from the caller's
 * list and writes its texts into a reused or newly inflated row.
 */
package com.braviro.radida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braviro.radida.bean.MyOrderBean;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class AdapterMyOrderList extends BaseAdapter {

	private BitmapUtils bitmapUtils;
	private Context context;

	/**
	 * Held by reference, not copied, so changes to the caller's list appear after
	 * notifyDataSetChanged. Positions index it directly.
	 */
	private List<MyOrderBean> list;
	private LayoutInflater inflater;

	public AdapterMyOrderList(List<MyOrderBean> list, Context context) {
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

		// The tag lookup decides whether the widget references below must be found again by id.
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

		// Each getter is dereferenced with toString(), so a null field throws.
		MyOrderBean myOrder = list.get(position);

		holder.orderCodeTv.setText("订单编号:" + myOrder.getOrderCode().toString());

		// Only the exact code "V" selects the image-plus-video label. Every other value, lowercase
		// "v" included, falls through to the image-text label.
		String orderType = myOrder.getOrderType().toString();
		if ( orderType.equals("V")) {
			holder.orderTypeTv.setText("求诊类型：图文+视频");
		}else{
			holder.orderTypeTv.setText("求诊类型：图文问诊");
		}
		
		// Status codes map as 1 paid, 2 case uploaded, 3 case checked, 4 expert video, 5 expert
		// report, 6 and 7 both order complete, and -1 order closed. Any other code leaves
		// orderStatusTv unchanged, so a reused row keeps the status text it last showed.
		String orderStatus = myOrder.getOrderStatus().toString();
		if ( orderStatus.equals("1")) {
			holder.orderStatusTv.setText("求诊状态：付款完成");
		}else if(orderStatus.equals("2")){
			holder.orderStatusTv.setText("求诊状态：病例上传");
		}else if(orderStatus.equals("3")){
			holder.orderStatusTv.setText("求诊状态：病例质检");
		}else if(orderStatus.equals("4")){
			holder.orderStatusTv.setText("求诊状态：专家视频");
		}else if(orderStatus.equals("5")){
			holder.orderStatusTv.setText("求诊状态：专家报告");
		}else if(orderStatus.equals("6")){
			holder.orderStatusTv.setText("求诊状态：订单完成");
		}else if(orderStatus.equals("7")){
			holder.orderStatusTv.setText("求诊状态：订单完成");
		}else if(orderStatus.equals("-1")){
			holder.orderStatusTv.setText("求诊状态：订单关闭");
		}
		
		holder.orderPatientTv.setText("患者:"
				+ myOrder.getOrderPatientName().toString());
		holder.orderExpertTv.setText("专家:"
				+ myOrder.getOrderExpertName().toString());
		holder.orderAssistTv.setText("协诊医生:"
				+ myOrder.getOrderAssistName().toString());
		// The pay time is shown exactly as the bean returns it, with no date formatting applied
		// here.
		holder.orderTimeTv.setText("订单时间:"
				+ myOrder.getOrderPayTime().toString());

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
