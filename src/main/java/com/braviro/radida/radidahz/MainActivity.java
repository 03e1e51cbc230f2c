/*
 * Hosts two tab fragments in one container and switches between them by showing one and hiding the
 * other, so both keep their state. The two tab labels act as buttons, and the selected one is
 * colored blue.
 */
package com.braviro.radida.radidahz;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braviro.radida.activity.BaseActivity;
import com.braviro.radida.fragment.Fragment_Expert;
import com.braviro.radida.fragment.Fragment_SeeDoctor;

/**
 * 首页：看医生、专家两个页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private Fragment_SeeDoctor fragmentSeeDoctor = new Fragment_SeeDoctor();
	private Fragment_Expert fragmentExpert = new Fragment_Expert();
	private TextView mSeeDoctorTv;
	private TextView mExpertTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mSeeDoctorTv = (TextView) findViewById(R.id.main_tab_see_doctor);
		mExpertTv = (TextView) findViewById(R.id.main_tab_expert);
		mSeeDoctorTv.setOnClickListener(this);
		mExpertTv.setOnClickListener(this);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_content, fragmentSeeDoctor)
				.add(R.id.main_content, fragmentExpert)
				.commit();
		// Selects the first tab at start; both fragments were added visible, so this hide is what
		// leaves only one shown.
		onClick(mSeeDoctorTv);
	}

	@Override
	public void onClick(View view) {
		// Any clicked view other than the expert tab selects the see-doctor tab.
		boolean expert = view.getId() == R.id.main_tab_expert;
		getSupportFragmentManager().beginTransaction()
				.show(expert ? fragmentExpert : fragmentSeeDoctor)
				.hide(expert ? fragmentSeeDoctor : fragmentExpert)
				.commit();
		mSeeDoctorTv.setTextColor(getResources().getColor(expert ? R.color.text_six : R.color.blue));
		mExpertTv.setTextColor(getResources().getColor(expert ? R.color.blue : R.color.text_six));
	}
}
