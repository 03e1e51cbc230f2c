/*
 * Feeds a ListView one row per ExpertListBean: avatar, name, level, hospital, department and
 * specialty. The avatar is loaded from the bean's image source through one xUtils BitmapUtils, and
 * icon_default_head is set as its load-failure image. Rows reuse recycled views through a
 * ViewHolder kept in the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.braviro.radida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braviro.radida.bean.ExpertListBean;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 专家列表：头像、姓名、职称、医院、科室、擅长
 */
public class AdapterExpertList extends BaseAdapter {

	/**
	 * Created once in the constructor, so the failure image set there applies to every avatar this
	 * adapter loads.
	 */
	private BitmapUtils bitmapUtils;
	private List<ExpertListBean> list;
	private LayoutInflater inflater;

	public AdapterExpertList(List<ExpertListBean> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.bitmapUtils = new BitmapUtils(context);
		// Set before any getView call, because every display call relies on this default.
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.icon_default_head);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hotexpert, parent, false);
			holder = new ViewHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.hotexpert_head);
			holder.nameTv = (TextView) convertView.findViewById(R.id.hotexpert_name);
			holder.titleTv = (TextView) convertView.findViewById(R.id.hotexpert_title);
			holder.hospitalTv = (TextView) convertView.findViewById(R.id.hotexpert_hospital);
			holder.departmentTv = (TextView) convertView.findViewById(R.id.hotexpert_department);
			holder.skillTv = (TextView) convertView.findViewById(R.id.hotexpert_skill);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExpertListBean expert = list.get(position);
		// Called on every bind, recycled rows included, so each row asks for the current expert's
		// image rather than keeping the previous one.
		bitmapUtils.display(holder.headImg, expert.getExpertHeadImg());
		holder.nameTv.setText(expert.getExpertName());
		// The expert's level string fills the title view.
		holder.titleTv.setText(expert.getExpertLevel());
		holder.hospitalTv.setText(expert.getExpertHospital());
		holder.departmentTv.setText(expert.getExpertDepartment());
		// The label is prefixed even when the specialty is empty, so such rows show the label
		// alone.
		holder.skillTv.setText("擅长：" + expert.getExpertSpecialty());
		return convertView;
	}

	/**
	 * Holds a row's six views after the first inflate, so later binds skip the lookups.
	 */
	class ViewHolder {
		private ImageView headImg;
		private TextView nameTv;
		private TextView titleTv;
		private TextView hospitalTv;
		private TextView departmentTv;
		private TextView skillTv;
	}

}
