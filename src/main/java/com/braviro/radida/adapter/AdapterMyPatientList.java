/*
 * Feeds a ListView one row per MyPatientBean: name, sex, birth date and relation. The stored sex
 * code is turned into a display word, and the other fields are shown as stored. Rows reuse
 * recycled views through a ViewHolder kept in the view's tag.
 */
package com.braviro.radida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braviro.radida.bean.MyPatientBean;
import com.braviro.radida.radidahz.R;

import java.util.List;

/**
 * 就诊人列表：姓名、性别、出生日期、关系
 */
public class AdapterMyPatientList extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, so its later changes appear after
	 * notifyDataSetChanged.
	 */
	private List<MyPatientBean> list;
	private LayoutInflater inflater;

	public AdapterMyPatientList(List<MyPatientBean> list, Context context) {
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
		// The position is used as the id, so ids shift when patients are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_patient_list, parent, false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.patient_list_name);
			holder.sexTv = (TextView) convertView.findViewById(R.id.patient_list_sex);
			holder.birthTv = (TextView) convertView.findViewById(R.id.patient_list_birth);
			holder.relationTv = (TextView) convertView.findViewById(R.id.patient_list_relation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyPatientBean patient = list.get(position);
		holder.nameTv.setText(patient.getPatientName());
		String sex = patient.getPatientSex();
		// "M" shows 男 and "F" shows 女; any other code, including lowercase, empty or null, shows
		// 保密. The constant-first equals calls keep null from throwing.
		if ("M".equals(sex)) {
			holder.sexTv.setText("男");
		} else if ("F".equals(sex)) {
			holder.sexTv.setText("女");
		} else {
			holder.sexTv.setText("保密");
		}
		holder.birthTv.setText(patient.getPatientBrith());
		holder.relationTv.setText(patient.getPatientRalation());
		return convertView;
	}

	/**
	 * Filled once per inflated row and reused across binds.
	 */
	class ViewHolder {
		private TextView nameTv;
		private TextView sexTv;
		private TextView birthTv;
		private TextView relationTv;
	}

}
