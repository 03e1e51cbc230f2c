/*
 * Binds a list of MyCaseBean records to rows of item_mycase, filling hospital, patient, sex,
 * modality type, part and time text and a per-row checkbox. The list is held by reference, so the
 * adapter reads the caller's records directly, and the checkbox writes back into them through
 * setChecked. Each checkbox change is passed to the single OnShowItemClickListener set by
 * setOnShowItemClickListener, which must be registered before any box can be toggled.
 */
package com.braviro.radida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braviro.radida.bean.MyCaseBean;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class AdapterMyCaseList extends BaseAdapter {

	private BitmapUtils bitmapUtils;
	private Context context;

	/**
	 * The caller's own list. getCount, getItem and getView index into it directly, so positions
	 * are list indices and getItemId returns that same number.
	 */
	private List<MyCaseBean> list;
	private LayoutInflater inflater;
	private OnShowItemClickListener onShowItemClickListener;

	public AdapterMyCaseList(List<MyCaseBean> list, Context context) {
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
			view = inflater.inflate(R.layout.item_mycase, parent, false);
		}

		// A holder is taken from the view's tag when one is there; otherwise its widgets are
		// looked up again by id below.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder();

			holder.hospitalNameTv = (TextView) view
					.findViewById(R.id.mycase_hospital_name);
			holder.patientNameTv = (TextView) view
					.findViewById(R.id.mycase_patient_name);
			holder.patientSexTv = (TextView) view
					.findViewById(R.id.mycase_patient_sex);
			holder.modalityNameTv = (TextView) view
					.findViewById(R.id.mycase_modality_type);
			holder.modalityPartTv = (TextView) view
					.findViewById(R.id.mycase_modality_part);
			holder.modalityTimeTv = (TextView) view
					.findViewById(R.id.mycase_modality_time);
			
			
			
			holder.mCheckBox = (CheckBox) view.findViewById(R.id.auth_checkbox);
		}

		// Every getter below is dereferenced with toString(), so each field must be non-null.
		final MyCaseBean myCase = list.get(position);

		holder.hospitalNameTv
				.setText(myCase.getHospitalName().toString());
		holder.patientNameTv.setText(myCase.getPatientName().toString());
		
		// Sex codes map as "M" to 男 and "F" to 女. Any other value shows 保密, including lowercase
		// "m", because equals is case-sensitive.
		String sex = myCase.getPatientSex().toString();
		if ( sex.equals("M")) {
			holder.patientSexTv.setText("男");
		}else if(sex.equals("F")){
			holder.patientSexTv.setText("女");
		}else{
			holder.patientSexTv.setText("保密");
		}
		
		holder.modalityNameTv
				.setText(myCase.getModitidyType().toString());
		holder.modalityPartTv.setText(myCase.getModitidyPart().toString());
		holder.modalityTimeTv.setText(myCase.getModitidyTime().toString());

		// isShow switches the checkbox between VISIBLE and GONE, and GONE also frees its space in
		// the row layout.
		if (myCase.isShow()) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.mCheckBox.setVisibility(View.GONE);
		}

		// A new listener is attached on every bind and replaces the one from the row's previous
		// item, so a recycled checkbox writes only into the record now at this position.
		holder.mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							myCase.setChecked(true);
						} else {
							myCase.setChecked(false);
						}

						// The listener is called without a null check, so one must be registered
						// via setOnShowItemClickListener before the first toggle.
						onShowItemClickListener.onShowItemClick(myCase);
					}
				});

		// The saved state is restored after the listener is attached. When a recycled box's state
		// differs from myCase.isChecked(), this call fires onCheckedChanged itself, stores the
		// same value back and notifies the listener once.
		holder.mCheckBox.setChecked(myCase.isChecked());

		return view;
	}

	/**
	 * Caches the row's widget references. The fields are filled only on the branch where the
	 * view's tag holds no holder.
	 */
	class ViewHolder {
		
		private CheckBox mCheckBox;
		
		
		private TextView hospitalNameTv;
		private TextView patientNameTv;
		private TextView patientSexTv;
		private TextView modalityNameTv;
		private TextView modalityPartTv;
		private TextView modalityTimeTv;
	}

	/**
	 * 多选框的监听器
	 * 
	 * @param onShowItemClickListener
	 */
	public void setOnShowItemClickListener(
			OnShowItemClickListener onShowItemClickListener) {
		this.onShowItemClickListener = onShowItemClickListener;
	}

	/**
	 * Receives the record whose checkbox just changed, after its checked flag has already been
	 * updated.
	 */
	public interface OnShowItemClickListener {
		public void onShowItemClick(MyCaseBean caseBean);
	}

}
