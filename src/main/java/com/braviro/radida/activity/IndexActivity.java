/*
 * Splash screen that waits SPLASH_TIME (2000 ms) and then routes the user onward. createView posts
 * a delayed FINISH_LOADING message to MyHandler. When the message arrives, a false FIRST_IN_APP
 * value in SharePCache opens GuideActivity, and any other value opens MainActivity; the splash
 * screen then finishes with a zoom transition. The back key is consumed during the wait.
 */
package com.braviro.radida.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.radidahz.MainActivity;
import com.braviro.radida.radidahz.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 闪屏页
 */

public class IndexActivity extends BaseActivity {

	/**
	 * Key shared with GuideActivity, which stores true under it when its enter button is tapped.
	 */
	public static final String FIRST_IN_APP = "firstInAPP";
	private static final int FINISH_LOADING = 10;
	/** 等待时间（毫秒） */
	public static final int SPLASH_TIME = 2000;
	/**
	 * Created while the activity is built on the main thread, so the delayed message is handled
	 * there.
	 */
	MyHandler handler = new MyHandler(new WeakReference<IndexActivity>(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.index_layout);
		createView(savedInstanceState);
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
	
	protected void createView(Bundle savedInstanceState) {
		
		handler.sendEmptyMessageDelayed(FINISH_LOADING, SPLASH_TIME);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 闪屏期间屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only KEYCODE_BACK is consumed; every other key goes to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public  static class MyHandler extends Handler{
		private IndexActivity activity;
		public MyHandler(WeakReference<IndexActivity> weakRef) {
			activity = weakRef.get();
		}

		@SuppressLint("NewApi") @Override
		public void handleMessage(Message msg) {
			if (activity!=null) {
				switch (msg.what) {
				case FINISH_LOADING:
					// A stored true skips the guide; GuideActivity writes that value, so only
					// launches before the guide has been completed show it.
					boolean yinDao = SharePCache.loadBooleanCach(FIRST_IN_APP);
					if (!yinDao) {
						Intent intentGuide=new Intent();
						intentGuide.setClass(activity, GuideActivity.class);
						activity.startActivity(intentGuide);
					}else{
						Intent intentMain=new Intent();
						intentMain.setClass(activity, MainActivity.class);
						activity.startActivity(intentMain);
					}
					activity.finish();
					// Applied right after startActivity and finish, so the zoom animations run for
					// this switch from the splash screen.
					activity.overridePendingTransition(R.anim.zoom_in,R.anim.zoom_out);
					break;
				default:
					break;
				}
			}
		}
	}
}
