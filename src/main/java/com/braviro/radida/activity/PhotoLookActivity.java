/*
 * Shows the images given as URLs in the "urls" extra, one per page in a swipeable ViewPager that
 * opens at the "index" extra, and updates a "current/total" counter whenever the selected page
 * changes.
 */
package com.braviro.radida.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braviro.radida.adapter.Adapter_PhotosLook;
import com.braviro.radida.common.TouchImageView;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoLookActivity extends BaseActivity{
	private ArrayList<String> list;
	private int index;
	private BitmapUtils bitmapUtils;
	private TextView tv_photosNum;
	private Adapter_PhotosLook adapter;
	private ViewPager vp;
	private List<ImageView> imageViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photolook);
		list=getIntent().getStringArrayListExtra("urls");
		// Without the extra, the pager opens at position 1, which is the second image.
		index=getIntent().getIntExtra("index", 1);
		initView();
	}
	private void initView() {
		bitmapUtils = new BitmapUtils(this);
		vp=(ViewPager) findViewById(R.id.viewPager_photoLook);
		imageViews=new ArrayList<ImageView>();
		tv_photosNum=(TextView) findViewById(R.id.photosNum);
		
		
		if(imageViews.size()>0){
			tv_photosNum.setText(vp.getCurrentItem()+"/"+imageViews.size());
		}
		
		// One TouchImageView is inflated per URL and BitmapUtils loads its image into it; the
		// adapter then serves these ready-made views.
		for(int i=0;i<list.size();i++){
			TouchImageView iv_photo=(TouchImageView) getLayoutInflater().inflate(R.layout.item_photolook, null);
			bitmapUtils.display(iv_photo, list.get(i));
			imageViews.add(iv_photo);
		}
		
		
		adapter=new Adapter_PhotosLook(imageViews);
		vp.setAdapter(adapter);
		vp.setCurrentItem(index);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based, so the counter adds 1: on the third of five images it
				// reads "3/5".
				tv_photosNum.setText(vp.getCurrentItem()+1 + "/" + imageViews.size());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * Finishes on the back control; any other view id is ignored.
	 */
	public void clickButton(View v){
		switch (v.getId()) {
		case R.id.back_photoLook:
			finish();
			break;

		default:
			break;
		}
	}
	
}
