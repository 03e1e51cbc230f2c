/*
 * Shows a first-run introduction: three full-screen images in a ViewPager, three indicator dots,
 * and an enter button that is shown only on the last page. initImageView must fill imageViews
 * before otherMethod attaches the adapter, because MyPagerAdapter reads that list for its page
 * count and its pages. Tapping the button stores true for IndexActivity.FIRST_IN_APP in
 * SharePCache, which makes the splash screen skip this guide on later launches; it then opens
 * MainActivity and finishes.
 */
package com.braviro.radida.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.radidahz.MainActivity;
import com.braviro.radida.radidahz.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener{

	private ViewPager view_pager;
	private ImageView bt_experience;
	/*里面的三个图片控件*/
	private ImageView miv_01;
	private ImageView miv_02;
	private ImageView miv_03;
	
	/**
	 * The page views are built once and reused by the adapter; their order in the list is the page
	 * order.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * The indicator dots are indexed the same way as imageViews, so pager position N lights dot N.
	 */
	private List<ImageView> circleImageViews = new ArrayList<ImageView>();
	
	private MyPagerAdapter myPagerAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guide);
		initImageView(); /*设置页面滑动切换的内容*/
		initView();
		otherMethod();
		super.onCreate(savedInstanceState);
	}
	
	@Override  
	protected void onResume() {  
		super.onResume();  
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	protected void initView() {
		bt_experience = (ImageView) findViewById(R.id.bt_experience);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		miv_01 = (ImageView) findViewById(R.id.miv_01);
		miv_02 = (ImageView) findViewById(R.id.miv_02);
		miv_03 = (ImageView) findViewById(R.id.miv_03);

		circleImageViews.add(miv_01);
		circleImageViews.add(miv_02);
		circleImageViews.add(miv_03);

		//设置点击监听
		bt_experience.setOnClickListener(this);
	}
	@SuppressLint("NewApi") 
	protected void otherMethod() {

		/*设置适配器*/
		myPagerAdapter = new MyPagerAdapter();
		view_pager.setAdapter(myPagerAdapter);
		/*监听页面的改变*/
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// All dots are first reset to one image, then the selected dot gets the other, so
				// exactly one dot differs; for example, moving to position 1 changes only miv_02.
				initCircleImageView();
				circleImageViews.get(position).setImageResource(R.mipmap.tuitional_carousel_btn);
				// Only the last index (size()-1 = 2 for three pages) shows the enter button, and
				// swiping back from it hides the button again.
				if(position == imageViews.size()-1){
					bt_experience.setVisibility(View.VISIBLE);
				}else{
					bt_experience.setVisibility(View.GONE);	
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 初始化三个图片	
	 */
	protected void initCircleImageView() {
		miv_01.setImageResource(R.mipmap.tuitional_carousel_active_btn);
		miv_02.setImageResource(R.mipmap.tuitional_carousel_active_btn);
		miv_03.setImageResource(R.mipmap.tuitional_carousel_active_btn);
	}



	/**
	 * 填充图片内容
	 */
	private void initImageView(){
		ImageView iv_01 = new ImageView(this);
		iv_01.setImageResource(R.mipmap.guide_one);

		ImageView iv_02 = new ImageView(this);
		iv_02.setImageResource(R.mipmap.guide_two);

		ImageView iv_03 = new ImageView(this);
		iv_03.setImageResource(R.mipmap.guide_three);

		imageViews.add(iv_01);
		imageViews.add(iv_02);
		imageViews.add(iv_03);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_experience: //立即体验
			SharePCache.saveBooleanCach(IndexActivity.FIRST_IN_APP, true);
			Intent intentMain=new Intent();
			intentMain.setClass(this, MainActivity.class);
			startActivity(intentMain);
			finish();
			break;
		default:
			break;
		}
	}

	private class MyPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return imageViews.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so comparing by identity is
			// enough.
			return view==object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes exactly the view that instantiateItem added, so each reused ImageView has at
			// most one parent when its page is created again.
			container.removeView(imageViews.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}
	};

}
