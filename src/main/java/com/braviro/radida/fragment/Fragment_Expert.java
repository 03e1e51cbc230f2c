/*
 * Shows a filterable, pageable list of experts under a rotating banner header. When the view is
 * created, three request flows start. Banners fill a ViewPager header with dot indicators.
 * Provinces and then departments are fetched in sequence, and only then is the drop-down filter
 * built. The first page of experts fills the list adapter. A filter choice sets city and
 * department ids that each later expert request sends; pulling the header reloads page one and
 * pulling the footer appends the next page. A Handler moves the banner one page forward every five
 * seconds, from onCreate until onDestroy stops it.
 */
package com.braviro.radida.fragment;

import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baiiu.filter.DropDownMenu;
import com.baiiu.filter.interfaces.OnFilterDoneListener;
import com.github.florent37.fiftyshadesof.FiftyShadesOf;
import com.braviro.radida.Util.CommonUtils;
import com.braviro.radida.activity.ExpertHomeActivity;
import com.braviro.radida.adapter.AdapterExpertList;
import com.braviro.radida.adapter.DropMenuAdapter;
import com.braviro.radida.adapter.ViewPagerAdapter_SeeDoctor;
import com.braviro.radida.bean.BannerListBean;
import com.braviro.radida.bean.CityBean;
import com.braviro.radida.bean.DepartmentBean;
import com.braviro.radida.bean.ExpertListBean;
import com.braviro.radida.bean.ProvinceBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.MyProgressBar;
import com.braviro.radida.entity.FilterUrl;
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

/**
 * The fragment is its own listener for filter completion, pull-to-refresh header and footer, and
 * clicks, so those callbacks are methods of this class.
 */
public class Fragment_Expert extends Fragment  implements OnFilterDoneListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener {

    /**
     * Assigned by the generated ButterKnife binder and assigned again by findViewById in initView.
     */
    @Bind(R.id.dropDownMenu)
    DropDownMenu dropDownMenu;

    @Bind(R.id.mFilterContentView)
    TextView mFilterContentView;

    /**
     * Turns raw response text into bean lists; it is created in onCreate, before any request is
     * sent from onCreateView.
     */
    private Parser parser;
    /**
     * Province and department lists are appended to by their request callbacks and handed to
     * DropMenuAdapter; onFilterDone indexes into them.
     */
    private List<ProvinceBean> mProvinceList;
    /**
     * Not fetched on its own: onFilterDone replaces it with the city list of the chosen province.
     */
    private List<CityBean> mCityList;
    private List<DepartmentBean> mDepartmentList;

    private ListView mListView;
    private View mHeaderView;
    private LayoutInflater mInflater;
    private AbPullToRefreshView abPullToRefreshView;

    /**
     * Refilled in place (cleared, then added to) rather than replaced, so it stays the same object
     * that initAdapter passed to the adapter.
     */
    private List<ExpertListBean> mExpertList;

    private AdapterExpertList adapter;
    private MyProgressBar loading;
    private BitmapUtils bitmapUtils;

    /**
     * Replaced by the parsed list on a successful banner response; its size sets the number of
     * dots and whether auto-scroll keeps rescheduling.
     */
    private List<BannerListBean> bannerLists;
    /**
     * One indicator per banner; the disabled one marks the current page.
     */
    private ImageView[] dots;
    private List<ImageView> imageViews;
    private ViewPagerAdapter_SeeDoctor viewAdapter_SeeDoctor;


    private LinearLayout layout_container;
    private ViewPager viewPager_SeeDoctor;
    private FiftyShadesOf fiftyShadesOf;

    /**
     * One-based number of the last requested page: reset to 1 for a fresh load, raised by one for
     * a footer load, and lowered again if that load fails.
     */
    int page = 1;
    /**
     * Page size, sent as the count parameter.
     */
    int pageNum = 10;

    /**
     * Null means no filter. cityId and departmentId go into each expert request, while provinceId
     * only decides whether a city is looked up.
     */
    private String provinceId = null;
    private String cityId = null;
    private String departmentId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parser = new Parser(getActivity());
        loading = new MyProgressBar(getActivity());
        // This indicator stays up until the first successful banner or expert response, or a
        // failed expert request, closes it.
        loading.showLoading();

        // Auto-scroll starts here, before any banner exists; the first tick comes five seconds
        // later, and each tick schedules the next while the checks in handleMessage hold.
        isRunning = true;
        handler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_expert, container, false);
        ButterKnife.bind(getActivity());


        // Starts the province-then-department chain that ends in building the filter menu;
        // initView, called next, creates the lists its callbacks append to.
        getProvinceList();
        initView(contentView);
        // On success this replaces the header pager's adapter and builds the dots.
        loadBannerList(Urls.getBanner);

        // Only warns; the requests are still sent, and a failed expert request shows its own
        // message.
        if (!CommonUtils.isNetWorkConnected(getActivity())) {

            Toast.makeText(getActivity(), "请检查您的网络连接是否正常", Toast.LENGTH_LONG).show();
        }
        // The adapter and the banner header are attached whether or not the network is up at
        // creation.
        initAdapter();
        // false asks for page 1 and replaces the list contents.
        getExpertList(false);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must run before initAdapter and before any request callback, because it creates the lists,
     * the list view and the banner header they use.
     */
    private void initView(View contentView) {
        abPullToRefreshView = (AbPullToRefreshView) contentView.findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        abPullToRefreshView.setOnFooterLoadListener(this);
        abPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        abPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

        // The inflater comes from the context's system service the first time and is reused if the
        // view is created again.
        if (mInflater == null) {
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        bitmapUtils = new BitmapUtils(getActivity());
        // Fresh lists are made on each view creation, so a new view starts with empty data.
        bannerLists = new ArrayList<>();
        mExpertList = new ArrayList<>();
        mProvinceList = new ArrayList<>();
        mCityList = new ArrayList<>();
        mDepartmentList = new ArrayList<>();

        // Inflated without a parent; initAdapter makes it the ListView header, so it sits at list
        // position 0.
        mHeaderView = mInflater.inflate(R.layout.viewpager_main, null);
        viewPager_SeeDoctor = (ViewPager) mHeaderView.findViewById(R.id.viewPager_see_doctor);
        layout_container = (LinearLayout) mHeaderView.findViewById(R.id.layout_container);
        // On the first view creation viewAdapter_SeeDoctor is still null here; the banner callback
        // sets a real adapter later.
        viewPager_SeeDoctor.setAdapter(viewAdapter_SeeDoctor);

        mListView = (ListView) contentView.findViewById(R.id.list_expert);

        fiftyShadesOf = FiftyShadesOf.with(getActivity())
                .on(R.layout.item_hotexpert)
                .start();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // position 0 is the banner header
                if (position < 1) {
                    return;
                }

                // Example: tapping position 3 reads mExpertList index 2, the third expert.
                String expertId = mExpertList.get(position-1).getExpertId().toString();

                String headUrl = mExpertList.get(position-1).getExpertHeadImg().toString();

                String expertName = mExpertList.get(position-1).getExpertName().toString();

                String expertHospital = mExpertList.get(position - 1).getExpertHospital().toString();


                // The four values go to ExpertHomeActivity as string extras under these keys.
                Intent intent = new Intent(getActivity(), ExpertHomeActivity.class);
                intent.putExtra("expertId", expertId);
                intent.putExtra("expertHead", headUrl);
                intent.putExtra("expertName", expertName);
                intent.putExtra("expertHospital", expertHospital);
                startActivity(intent);
            }
        });

        // init dropDownMenu
        dropDownMenu = (DropDownMenu) contentView.findViewById(R.id.dropDownMenu);

        /*ListView 滚动监听 是否隐藏dropview*/
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // True only while a finger drags the list; fling and idle states clear it, so momentum
            // scrolling does not change the menu.
            private boolean scrollFlag = false;// 标记是否滑动
            // First visible row at the last menu decision; starts at 0.
            private int lastVisibleItemPosition;// 标记上次滑动位置

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    scrollFlag = true;
                } else {
                    scrollFlag = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (scrollFlag) {
                    // A larger first visible index, such as 2 to 5, shows the menu; a smaller one,
                    // such as 5 to 2, hides it.
                    if (firstVisibleItem > lastVisibleItemPosition) { // 上滑
                        Log.d("style","上划");
                        dropDownMenu.setVisibility(View.VISIBLE);
                    }
                    if (firstVisibleItem < lastVisibleItemPosition) { // 下滑
                        Log.d("style","下滑");
                        dropDownMenu.setVisibility(View.GONE);
                    }
                    // An unchanged first row leaves the stored position as it is.
                    if (firstVisibleItem == lastVisibleItemPosition) {
                        return;
                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });

    }


    /**
     * The header is added before setAdapter because older ListView versions reject addHeaderView
     * once an adapter is set; this also shifts every expert row down by one position.
     */
    private void initAdapter() {


        adapter = new AdapterExpertList(mExpertList,getActivity());
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(adapter);


        // Keeps the dots in step with the pager page.
        viewPager_SeeDoctor.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // 循环更改点的背景图片不同
                for (int i = 0; i < bannerLists.size(); i++) {
                    dots[i].setEnabled(true);
                }
                // The modulo maps pages past the last banner back onto a dot; for example, with 3
                // banners page 4 selects dot 1.
                dots[arg0 % bannerLists.size()].setEnabled(false);

            }
        });

    }

    /**
     * The listener's body is empty, so tapping a banner starts nothing.
     */
    public void viewPagerListener(final ImageView imageView, final int position) {
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * A response with code "200" builds one image per banner, swaps in a new pager adapter and
     * adds dots. Any other code rebuilds image views from the current bannerLists without loading
     * images and adds no dots.
     */
    public void loadBannerList(String path){
        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 keeps xUtils from reusing a cached GET response, so each call reaches the
        // server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

            // A failed banner request does nothing; the loading indicator is left for the expert
            // request to close.
            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                System.out.println( "====loadBannerList======"+ result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String returnCode = jsonObject.getString("code").toString();
                    String info = jsonObject.getString("info").toString();


                    if(returnCode.equals("200")){

                        // The list is parsed again from the same text; the JSONObject above is
                        // only used to read the code.
                        bannerLists = parser.getBannerList(responseInfo.result);
                        dots = new ImageView[bannerLists.size()];

                        imageViews = new ArrayList<ImageView>();
                        for (int i = 0; i < bannerLists.size(); i++) {
                            ImageView imageView = new ImageView(getActivity());
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            // BitmapUtils loads each image asynchronously into its view from the
                            // banner's image URL.
                            bitmapUtils.display(imageView, bannerLists.get(i).getBannerImg());
                            viewPagerListener(imageView, i);
                            imageViews.add(imageView);
                        }
                        loading.closeLoading();

                        viewAdapter_SeeDoctor = new ViewPagerAdapter_SeeDoctor(imageViews);
                        viewPager_SeeDoctor.setAdapter(viewAdapter_SeeDoctor);
                        initDots(getView());
                    } else {
                        // With the empty bannerLists from initView this loop makes no views, so
                        // the pager gets an adapter with no pages.
                        imageViews = new ArrayList<ImageView>();
                        for (int i = 0; i < bannerLists.size(); i++) {
                            ImageView imageView = new ImageView(getActivity());
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.recycle);
                            viewPagerListener(imageView, i);
                            imageViews.add(imageView);
                        }
                        loading.closeLoading();
                        viewAdapter_SeeDoctor = new ViewPagerAdapter_SeeDoctor(imageViews);
                        viewPager_SeeDoctor.setAdapter(viewAdapter_SeeDoctor);
                    }
                } catch (Exception e) {
                    System.out.print(e.getMessage());
                }
            }
        });

    }

    /**
     * Builds a new dot array sized to the banners and adds each dot to the header's container.
     */
    private void initDots(View view) {
        layout_container = (LinearLayout) view.findViewById(R.id.layout_container);
        dots = new ImageView[bannerLists.size()];
        for(int  i = 0; i < bannerLists.size(); i++){
            ImageView imageView = new ImageView(getActivity());
            imageView.setPadding(10, 10, 10, 10);
            imageView.setImageResource(R.drawable.dots);
            dots[i] = imageView;
            dots[i].setEnabled(true);
            // The tag holds the dot's index; inside this loop i % size equals i.
            dots[i].setTag(i%bannerLists.size());
            layout_container.addView(imageView);
        }
        // Disabled means selected, matching onPageSelected; the length check skips this when there
        // are no banners.
        if(dots.length >0)
            dots[0].setEnabled(false);
    }


    /**
     * Set in onCreate and cleared in onDestroy; handleMessage checks it before scheduling the next
     * tick.
     */
    private boolean isRunning = false;

    /**
     * Each message moves the pager one page forward. The next message is scheduled five seconds
     * later only while running and with more than one banner; once scheduling stops, nothing in
     * this class restarts it.
     */
    private Handler handler =new Handler(){

        @Override
        public void handleMessage(Message msg) {
            viewPager_SeeDoctor.setCurrentItem(viewPager_SeeDoctor.getCurrentItem() + 1);
            if (isRunning && bannerLists.size() > 1)
                handler.sendEmptyMessageDelayed(0, 5 * 1000);
        }
    };

    /**
     * 初始化FilterView
     */
    private void initFilterDropDownView() {
        // These titles label the province and department columns before any choice is made.
        String titles[] = {"全国", "全部科室"};

        // Called only from the department callback, so both lists have been appended to by the
        // time the menu exists.
        dropDownMenu.setMenuAdapter(new DropMenuAdapter(getActivity(), mProvinceList, mDepartmentList, titles, this));
    }


    /**
     * Ignores its arguments: the header text comes from the FilterUrl singleton, and the choices
     * come from indexes stored in SharePCache.
     */
    @Override
    public void onFilterDone(int position, String positionTitle, String urlValue) {
        //动态设定DropDownMenu的顶部文字
        dropDownMenu.setPositionIndicatorText(FilterUrl.instance().position, FilterUrl.instance().positionTitle);

        int provinceIndex = SharePCache.loadIntCach("provinceIndex");
        int cityIndex = SharePCache.loadIntCach("cityIndex");
        int departmentIndex = SharePCache.loadIntCach("departmentIndex");

        dropDownMenu.close();

        // The indexes map straight into the lists given to the menu. Province id "1" has no city
        // lookup, so cityId is cleared and the city_id key is left out of the request.
        ProvinceBean provinceBean=mProvinceList.get(provinceIndex);
        provinceId = provinceBean.getProvinceId();
        if(provinceId.equals("1")){
            cityId = null;
        } else {
            // Otherwise the city index points into the chosen province's own city list.
            mCityList = provinceBean.getCityBeanList();
            cityId = mCityList.get(cityIndex).getCityId();
        }

        departmentId = mDepartmentList.get(departmentIndex).getDepartmentId();
        // An empty department id becomes null, which drops specialty_gid from the request JSON.
        if(departmentId.equals("")){
            departmentId = null;
        }

        // A new filter always restarts at page 1.
        getExpertList(false);
    }

    /**
     * Clears the shared FilterUrl state so the next instance starts unfiltered. Auto-scroll stops
     * both by clearing the flag and by dropping any pending message.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //退出时 清空url参数
        FilterUrl.instance().clear();
        isRunning = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * flg true appends the next page and false reloads page 1. The query holds a single params
     * value: the JSON object, Base64-encoded and then URL-encoded.
     */
    private void getExpertList(boolean flg) {

        String orderby = null;
        String keyword = null;

        if(flg){
            page=page+1;
        } else {
            page =1;
        }

        JSONObject obj = new JSONObject();
        String params = null;
        try {
            // JSONObject.put does not store null values, so orderby, keyword and any unset filter
            // are absent from the JSON instead of being null.
            obj.put("page", String.valueOf(page));
            obj.put("count",  String.valueOf(pageNum));
            obj.put("city_id", cityId);
            LogUtils.i("返回城市id：》》》" + cityId);

            obj.put("specialty_gid", departmentId);

            obj.put("orderby", orderby);
            obj.put("keyword", keyword);
            // Example: page 2 with no filters gives JSON like {"page":"2","count":"10"} before
            // encoding.
            params = new String(Base64Coder.encode(obj.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils httpUtils=new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                Urls.getExpertList+"?params="+Uri.encode(params),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        loading.closeLoading();
                        // Rolls back the page increase so the next footer load asks for the same
                        // page again, for example from 3 back to 2.
                        if (flg) {
                            page--;
                            abPullToRefreshView.onFooterLoadFinish();
                        } else {
                            abPullToRefreshView.onHeaderRefreshFinish();
                        }
                        Toast.makeText(mListView.getContext(), "网络不给力啊！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loading.closeLoading();
                        String result = responseInfo.result;
                        LogUtils.i("返回专家列表："+"》》》"+result);
                        // The raw response is saved in SharePCache under expertList before it is
                        // parsed.
                        SharePCache.saveStringCach("expertList", result);

                        List<ExpertListBean> returnList = parser.getExpertList(result);
                        // A footer load adds the new rows to the end; a fresh load replaces every
                        // row.
                        if (flg) {
                            mExpertList.addAll(returnList);
                        } else {
                            mExpertList.clear();
                            mExpertList.addAll(returnList);
                        }
                        adapter.notifyDataSetChanged();
                        // Ends whichever pull animation started this request.
                        if (flg) {
                            abPullToRefreshView.onFooterLoadFinish();
                        } else {
                            abPullToRefreshView.onHeaderRefreshFinish();
                        }
                    }
                });
    }

    /**
     * Also shows the drop-down menu, which dragging the list down may have hidden.
     */
    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        getExpertList(true);
        dropDownMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        getExpertList(false);
    }

    /*获取省列表*/
    private void getProvinceList() {
        // On success the provinces are appended and department loading starts; on failure the
        // chain stops and the filter menu is never built.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                Urls.getCityList,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtils.e("返回省列表："+"》》》"+result);

                        List<ProvinceBean> returnList = parser.getProvinceList(result);
                        LogUtils.e("返回省列表数据："+"》》》"+returnList.toString());
                        mProvinceList.addAll(returnList);
                        LogUtils.e("返回全国各省市列表数据："+"》》》"+ String.valueOf(mProvinceList));
                        getDepartmentList();
                    }
                });
    }


    /*获取科室列表*/
    private void getDepartmentList() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                Urls.getDepartmentList,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (getActivity() == null) return;//页面已离开
                        String result = responseInfo.result;
                        LogUtils.e("返回科室列表："+"》》》"+result);

                        List<DepartmentBean> returnList = parser.getDepartmentList(result);
                        LogUtils.e("返回科室列表数据："+"》》》"+returnList.toString());
                        mDepartmentList.addAll(returnList);
                        LogUtils.e("返回科室列表数据："+"》》》"+ String.valueOf(mDepartmentList));

                        // The menu is built only after both lists have arrived, since
                        // DropMenuAdapter receives them here.
                        initFilterDropDownView();
                    }
                });
    }

}
