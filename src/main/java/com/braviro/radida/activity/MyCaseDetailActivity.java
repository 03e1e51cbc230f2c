/*
 * Shows one case as three swipeable pages (content, report and images), each chosen through a row
 * of three title tabs. onCreate reads the "orderGid" and "studyGid" extras and hands them to all
 * three fragments through one shared Bundle, as part_gid and study_gid. Tab taps and page swipes
 * both reset every tab to its pressed look with changeTitleBackground, then give the current tab
 * its normal drawable and white text. The tab order in arr_titles matches the fragment order given
 * to the pager, so one index names both a tab and a page.
 */
package com.braviro.radida.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.braviro.radida.adapter.ViewPagerAdapter;
import com.braviro.radida.fragment.FragmentMyCaseContent;
import com.braviro.radida.fragment.FragmentMyCaseDicom;
import com.braviro.radida.fragment.FragmentMyCaseReport;
import com.braviro.radida.radidahz.R;

import java.util.ArrayList;

public class MyCaseDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * 《内容
     */
    private FragmentMyCaseContent fragmentMyCaseContent = new FragmentMyCaseContent();
    /**
     * 《报告
     */
    private FragmentMyCaseReport fragmentMyCaseReport = new FragmentMyCaseReport();
    /**
     * 《影像
     */
    private FragmentMyCaseDicom fragmentMyCaseDicom = new FragmentMyCaseDicom();
    /**
     * 《返回
     */
    private ImageView mBackImg;
    /**
     * 《内容文本视图
     */
    private TextView mMyCaseContentTv;
    /**
     * 《报告文本视图
     */
    private TextView mMyCaseReportTv;
    /**
     * 《影像文本视图
     */
    private TextView mMyCaseDicomTv;
    /**
     * 《fragmentList
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * 《viewPager
     */
    private ViewPager viewPager;
    /**
     * 《TextView数组
     */
    private TextView[] arr_titles;
    /**
     * 《PagerAdapter
     */
    private ViewPagerAdapter adapter;


    private String partGid;

    private String studyGid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_mycase_detail);

        // Both extras must be present: getStringExtra returns null for a missing key and toString
        // would then throw. The value sent as "orderGid" is the one the fragments later receive as
        // part_gid.
        partGid = getIntent().getStringExtra("orderGid").toString();
        studyGid = getIntent().getStringExtra("studyGid").toString();

        initView();

    }

    private void initView() {

        mBackImg = (ImageView) findViewById(R.id.back);
        mBackImg.setOnClickListener(this);

        mMyCaseContentTv = (TextView) findViewById(R.id.mycase_content);
        mMyCaseContentTv.setOnClickListener(this);

        mMyCaseReportTv = (TextView) findViewById(R.id.mycase_report);
        mMyCaseReportTv.setOnClickListener(this);

        mMyCaseDicomTv = (TextView) findViewById(R.id.mycase_dicom);
        mMyCaseDicomTv.setOnClickListener(this);

        // The array index is the pager position: 0 content, 1 report, 2 images. Both onClick and
        // onPageSelected style the tab found at that index.
        arr_titles = new
                TextView[] {mMyCaseContentTv, mMyCaseReportTv, mMyCaseDicomTv};
        //viewpager
        viewPager = (ViewPager) findViewById(R.id.viewPager_case);

        // With this listener, a swipe restyles the tabs just as a tap does.
        viewPager.setOnPageChangeListener(this);

        //传值
        Bundle bundle = new Bundle();
        bundle.putString("study_gid",studyGid);
        bundle.putString("part_gid",partGid);
        fragmentMyCaseContent.setArguments(bundle);
        fragmentMyCaseReport.setArguments(bundle);
        fragmentMyCaseDicom.setArguments(bundle);

        //加入列表
        fragments.add(fragmentMyCaseContent);
        fragments.add(fragmentMyCaseReport);
        fragments.add(fragmentMyCaseDicom);
        //适配
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);

        //viewpager适配
        viewPager.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        // All tabs are reset first, so that only the chosen one is restyled below. The back image
        // is the only click that returns before that restyling.
        changeTitleBackground();
        int currentItem = viewPager.getCurrentItem();
        // Only the back image and the three tabs get this listener. Every path therefore either
        // returns or sets both position and mBackground.
        int position = 0;
        int mBackground = 0;
        switch (v.getId()) {
            case R.id.back:
                finish();
                return;
            //内容
            case R.id.mycase_content:
                position = 0;
                mBackground = R.drawable.circle_left_normal;
                //判断是否切换
                if (currentItem != 0) {
                    viewPager.setCurrentItem(0);
                }

                break;
            //报告
            case R.id.mycase_report:
                position = 1;
                mBackground = R.drawable.rect_green_normal;

                if (currentItem != 1) {
                    viewPager.setCurrentItem(1);
                }
                break;
            //影像
            case R.id.mycase_dicom:
                position = 2;
                mBackground = R.drawable.circle_right_normal;
                if (currentItem != 2) {
                    viewPager.setCurrentItem(2);
                }
                break;
        }

        // For example, tapping report puts rect_green_normal and white text on arr_titles[1]. The
        // other two tabs keep their _press drawables and text_six color.
        arr_titles[position].setBackgroundResource(mBackground);
        arr_titles[position].setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Puts all three tabs back to the unselected look: _press drawables and text_six text. Callers
     * then highlight exactly one tab.
     */
    public void changeTitleBackground() {

        /**
         * textView切换颜色
         */
        mMyCaseContentTv.setBackgroundResource(R.drawable.circle_left_press);
        mMyCaseReportTv.setBackgroundResource(R.drawable.rect_green_press);
        mMyCaseDicomTv.setBackgroundResource(R.drawable.circle_right_press);

        /**
         * 文字颜色
         */
        mMyCaseContentTv.setTextColor(getResources().getColor(R.color.text_six));
        mMyCaseReportTv.setTextColor(getResources().getColor(R.color.text_six));
        mMyCaseDicomTv.setTextColor(getResources().getColor(R.color.text_six));
    }


    /**
     * Required by the page-change interface; scrolling itself needs no handling here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs for swipes and for setCurrentItem, which keeps the tabs in step with the visible
        // page. Three fragments are added, so position here is 0, 1 or 2.
        changeTitleBackground();
        int mBackground = 0;
        switch (position) {
            //内容
            case 0:
                mBackground = R.drawable.circle_left_normal;
                break;
            //报告
            case 1:
                mBackground = R.drawable.rect_green_normal;
                break;
            //影像
            case 2:
                mBackground = R.drawable.circle_right_normal;
                break;

        }

        arr_titles[position].setBackgroundResource(mBackground);
        arr_titles[position].setTextColor(getResources().getColor(R.color.white));

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
