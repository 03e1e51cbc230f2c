/*
 * Builds the find-a-doctor screen: an image carousel loaded from the banner endpoint, a row of
 * dots marking the carousel page, and a pull-to-refresh list of experts that opens a detail screen
 * when a row is tapped. A Handler started in onCreate moves the carousel forward one page every
 * 5000 ms until onDestroy stops it. onCreateView wires everything in order: views, banner request,
 * dots, refresh listeners, then the expert adapter and its first page. getExpertList pages through
 * the expert endpoint with a shared page counter, replacing the list on a header pull and
 * appending on a footer pull.
 */
package com.braviro.radida.fragment;

import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.braviro.radida.Util.CommonUtils;
import com.braviro.radida.activity.ExpertHomeActivity;
import com.braviro.radida.activity.SearchActivity;
import com.braviro.radida.adapter.AdapterExpertList;
import com.braviro.radida.adapter.ViewPagerAdapter_SeeDoctor;
import com.braviro.radida.bean.BannerListBean;
import com.braviro.radida.bean.ExpertListBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.MyProgressBar;
import com.braviro.radida.http.Urls;
import com.braviro.radida.parser.Parser;
import com.braviro.radida.pullrefresh.AbPullToRefreshView;
import com.braviro.radida.radidahz.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_SeeDoctor extends Fragment implements  AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener,View.OnClickListener{//找医生页面
    private BitmapUtils bitmapUtils;
    private ViewPager viewPager_SeeDoctor;
    private ViewPagerAdapter_SeeDoctor viewAdapter_SeeDoctor;

    /**
     * Replaced by the parsed result on each banner response; the carousel pages are built from it.
     */
    private List<BannerListBean> bannerLists;   //viewPage中的轮播图图片url集合
    /**
     * One dot per entry of images, so the dot count is fixed at images.length and does not follow
     * the number of banners.
     */
    private ImageView[] dots = null;   //圆点集合
    private LinearLayout layout_container;  //放置圆点的容器（LinearLayout）
    /**
     * Only its length is read in this class, to size the dots and to map a carousel position to a
     * dot.
     */
    private int[] images = new int[]{   //viewPage中的轮播图图片ID
            R.mipmap.recycle,
            R.mipmap.recycle,
            R.mipmap.recycle,
            R.mipmap.recycle,
            R.mipmap.recycle};

    private List<ImageView>imageViews;  //viewPage中的轮播图集合

    private AbPullToRefreshView abPullToRefreshView; //下拉刷新
    private ListView mListView;
    private RelativeLayout mMoreLayout;             //更多医生
    private List<ExpertListBean>mExpertList;
    private AdapterExpertList adapter;
    private Parser parser;
    private MyProgressBar loading;

    /**
     * Number of the expert page last requested, shared by refresh and load-more; pageNum is sent
     * as "count".
     */
    int page = 1;
    int pageNum = 10;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parser = new Parser(getActivity());
        loading = new MyProgressBar(getActivity());
        //让viewPage自行滚动
        isRunning=true;
        // Starts the auto-scroll loop. handleMessage reads viewPager_SeeDoctor, which onCreateView
        // assigns.
        handler.sendEmptyMessageDelayed(0,5000);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_doctor, container, false);
        initView(view);
        //网络请求轮播图
        loadBannerList(Urls.getBanner);
        //小圆点初始化
        initDots(view);
        //下拉刷新
        abPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        abPullToRefreshView.setOnFooterLoadListener(this);
        abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        //list加载
        if (CommonUtils.isNetWorkConnected(getActivity())==false){
            Toast.makeText(getActivity(),"请检查您的网络连接是否正常",Toast.LENGTH_LONG).show();
            if (SharePCache.loadStringCach("expertList")!=null){
                mExpertList = parser.getExpertList(SharePCache.loadStringCach("expertList").toString());
                initAdapter();
            }
        }else {
            initAdapter();
        }
        // Requests page 1 even when offline; that case ends in onFailure with its toast.
        getExpertList(false);
        return view;
    }
    private void initView(View view) {
        bitmapUtils = new BitmapUtils(getActivity());
        bannerLists = new ArrayList<>();
        viewPager_SeeDoctor = (ViewPager)view.findViewById(R.id.viewPager_see_doctor);
        layout_container = (LinearLayout)view.findViewById(R.id.layout_container);
        mMoreLayout = (RelativeLayout) view.findViewById(R.id.more_expert);
        mMoreLayout.setOnClickListener(this);
        mExpertList = new ArrayList<>();
        mListView = (ListView) view.findViewById(R.id.list_expert);
        //添加item监听事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes mExpertList directly, so the list and the adapter rows must
                // stay in the same order. Each field is passed as a string extra, and any screen
                // reading them must use these key strings, "expertPiceVideo" included.
                String id = mExpertList.get(position).getExpertId().toString(); //点击列表传递id，用以导入下一接口信息
                String name = mExpertList.get(position).getExpertName().toString();
                String department = mExpertList.get(position).getExpertDepartment().toString();
                String level = mExpertList.get(position).getExpertLevel().toString();
                String hospital = mExpertList.get(position).getExpertHospital().toString();
                String skill = mExpertList.get(position).getExpertSpecialty().toString();
                String desc = mExpertList.get(position).getExpertDescription().toString();
                String follow = mExpertList.get(position).getExpertFollow().toString();
                String favour = mExpertList.get(position).getExpertFavour().toString();
                String priceText = mExpertList.get(position).getExpertChatPrice().toString();
                String priceVideo= mExpertList.get(position).getExpertVideoPrice().toString();
                Intent intent = new Intent(getActivity(),ExpertHomeActivity.class);
                intent.putExtra("expertId",id);
                intent.putExtra("expertHead",mExpertList.get(position).getExpertHeadImg().toString());
                intent.putExtra("expertName",name);
                intent.putExtra("expertDepartment",department);
                intent.putExtra("expertLevel",level);
                intent.putExtra("expertHospital",hospital);
                intent.putExtra("expertSkill",skill);
                intent.putExtra("expertFollow",follow);
                intent.putExtra("expertFavour",favour);
                intent.putExtra("expertDesc",desc);
                intent.putExtra("expertPriceText",priceText);
                intent.putExtra("expertPiceVideo",priceVideo);
                startActivity(intent);
            }
        });
    }
    /**
     * Must run after initDots, because the page-change listener indexes dots. It also binds
     * mExpertList to the adapter, so later changes show after notifyDataSetChanged.
     */
    private void initAdapter() {
        //viewPager的监听事件
        viewPager_SeeDoctor.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            //选中圆点
            @Override
            public void onPageSelected(int position) {
                // Enables every dot, then disables the one for this page. The disabled state is
                // how the current dot is told apart, as initDots does for dot 0.
                for(int i=0; i<images.length;i++)
                    dots[i].setEnabled(true);//设为允许操作
                // The modulo maps any position onto the fixed dot row: with five dots, position 7
                // marks dot 2.
                dots[position%images.length].setEnabled(false);//设为不允许操作

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter = new AdapterExpertList(mExpertList,getActivity());
        mListView.setAdapter(adapter);
    }

    /**
     * Attaches a click listener to a carousel image; the listener currently does nothing with the
     * image or its position.
     */
    public void viewPagerListener(ImageView img, final int position){
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    /**
     * Fetches the banner list from address and turns each entry into a FIT_XY ImageView loaded
     * through bitmapUtils. The finished views then go to a new pager adapter. Failures are
     * ignored, so the carousel keeps whatever it had.
     */
    public void loadBannerList(String address){
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                address,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The callback can arrive after the fragment has left its activity.
                        // Without this check, the new ImageView(getActivity()) calls would get a
                        // null context.
                        if (getActivity() == null) return;//页面已离开
                        System.out.println("=========="+responseInfo.result);
                        bannerLists = parser.getBannerList(responseInfo.result);

                        //初始化ViewPager的子项
                        imageViews = new ArrayList<>();
                        for(int i=0; i<bannerLists.size(); i++){
                            ImageView imageView = new ImageView(getActivity());
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置图片的缩放方式
                            // Sets the image shown when a banner URL fails to load; it applies to
                            // the display call that follows.
                            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.recycle);
                            bitmapUtils.display(imageView,bannerLists.get(i).getBannerImg());
                            viewPagerListener(imageView,i);//图片监听点击
                            imageViews.add(imageView);
                        }
                        loading.closeLoading();//关闭等待动画
                        //ViewPager适配器
                        viewAdapter_SeeDoctor = new ViewPagerAdapter_SeeDoctor(imageViews);
                        //给ViewPager设置适配器
                        viewPager_SeeDoctor.setAdapter(viewAdapter_SeeDoctor);
                    }

                });
    }

    /**
     * Creates images.length dots, each with 10 px padding and tagged with its index, and adds them
     * to layout_container. Dot 0 starts disabled to mark the first page.
     */
    private void initDots(View view) {
        layout_container = (LinearLayout)view.findViewById(R.id.layout_container);
        dots = new ImageView[images.length];
        for(int i=0; i<images.length;i++) {
            ImageView imgView = new ImageView(getActivity());
            imgView.setPadding(10, 10, 10, 10);
            imgView.setImageResource(R.drawable.dots);//选中和不选中的图片样式
            dots[i] = imgView;
            dots[i].setEnabled(true);
            dots[i].setTag(i);
            layout_container.addView(imgView);
        }
        //第一个小圆点按下时不亮
        dots[0].setEnabled(false);
    }

    /**
     * Only the "more experts" row is handled; it opens the search screen.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.more_expert:
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The city, department, order and keyword values are all null here. JSONObject.put drops a key
     * whose value is null, so the encoded params carry only page and count. The paging matches the
     * order screen: refresh resets to page 1, load-more adds one, and a failed load-more subtracts
     * it again, so the same page is asked for next time.
     */
    private void getExpertList(final boolean more) {
        String cityId = null;
        String department = null;
        String order = null;
        String keyword = null;
        if (more){
            page++;
        }else {
            page=1;
        }
        JSONObject obj = new JSONObject();
        String params = null;
        try {
            obj.put("page",String.valueOf(page));
            obj.put("count",String.valueOf(pageNum));
            obj.put("city_id",cityId);
            obj.put("department",department);
            obj.put("orderby",order);
            obj.put("keyword",keyword);
            // If put throws, params stays null and the request still goes out with that value.
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        // Uri.encode escapes the encoded text so that it can stand as one query parameter.
        httpUtils.send(HttpRequest.HttpMethod.GET, Urls.getExpertList+ "?params=" + Uri.encode(params), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String arg0) {
                if (more){
                    page--;
                    abPullToRefreshView.onFooterLoadFinish();
                }else {
                    abPullToRefreshView.onHeaderRefreshFinish();
                }
                // Takes its context from the list view rather than getActivity().
                Toast.makeText(mListView.getContext(), "网络不给力啊！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtils.e("返回stirng值：》》》"+result);
                List<ExpertListBean> list = parser.getExpertList(result);
                // A refresh clears old rows before adding the new page; a load-more appends it.
                if (more){
                    mExpertList.addAll(list);
                }else {
                    mExpertList.clear();
                    mExpertList.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // Ends the refresh or load animation that matches the request, so the pull view
                // leaves its loading state.
                if (more){
                    abPullToRefreshView.onFooterLoadFinish();
                }else {
                    abPullToRefreshView.onHeaderRefreshFinish();
                }
            }
        });
    }
    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        getExpertList(true);
    }
    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        getExpertList(false);
    }

    /**
     * Clears the flag and drops any pending message, so the handler stops touching the pager once
     * the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        handler.removeCallbacksAndMessages(null);
    }

    //让viewPager自行切换
    private boolean isRunning = false;
    /**
     * Each message advances the pager by one and, while isRunning is true, schedules the next
     * message 5000 ms later. This keeps exactly one message in flight, started by onCreate.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            viewPager_SeeDoctor.setCurrentItem(viewPager_SeeDoctor.getCurrentItem()+1);
            if (isRunning){
                handler.sendEmptyMessageDelayed(0,5000);
            }
        }
    };
}
