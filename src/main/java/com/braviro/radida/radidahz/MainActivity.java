package com.braviro.radida.radidahz;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.braviro.radida.activity.BaseActivity;
import com.braviro.radida.fragment.Fragment_Expert;
import com.braviro.radida.fragment.Fragment_SeeDoctor;

/**
 * 首页：看医生、专家两个页面。两个页面都留在布局中（不可见的那个仍参与布局），
 * 因为Fragment_Expert的轮播圆点要在列表头部布局后才能找到。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private Fragment_SeeDoctor fragmentSeeDoctor = new Fragment_SeeDoctor();
	private Fragment_Expert fragmentExpert = new Fragment_Expert();
	private TextView mSeeDoctorTv;
	private TextView mExpertTv;
	private int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mSeeDoctorTv = (TextView) findViewById(R.id.main_tab_see_doctor);
		mExpertTv = (TextView) findViewById(R.id.main_tab_expert);
		mSeeDoctorTv.setOnClickListener(this);
		mExpertTv.setOnClickListener(this);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_content, fragmentExpert)
				.add(R.id.main_content, fragmentSeeDoctor)
				.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		showTab(currentTab);
	}

	@Override
	public void onClick(View view) {
		showTab(view.getId() == R.id.main_tab_expert ? 1 : 0);
	}

	private void showTab(int tab) {
		currentTab = tab;
		fragmentSeeDoctor.getView().setVisibility(tab == 0 ? View.VISIBLE : View.INVISIBLE);
		fragmentExpert.getView().setVisibility(tab == 1 ? View.VISIBLE : View.INVISIBLE);
		mSeeDoctorTv.setTextColor(getResources().getColor(tab == 0 ? R.color.blue : R.color.text_six));
		mExpertTv.setTextColor(getResources().getColor(tab == 1 ? R.color.blue : R.color.text_six));
	}
}
