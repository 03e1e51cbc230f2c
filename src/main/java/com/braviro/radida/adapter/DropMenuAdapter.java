/*
 * The city panel keeps its state in shared, mutable pieces. The city column's ArrayAdapter is
 * backed by the same cityNames list that province clicks clear and refill. The chosen province
 * position is kept in the province list view's tag until a city is picked. Each panel is built
 * fresh whenever the menu asks for it.
 */
package com.braviro.radida.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baiiu.filter.adapter.MenuAdapter;
import com.baiiu.filter.interfaces.OnFilterDoneListener;
import com.braviro.radida.bean.CityBean;
import com.braviro.radida.bean.DepartmentBean;
import com.braviro.radida.bean.ProvinceBean;
import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.entity.FilterUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选菜单：省/市两列选择（菜单0），科室选择（菜单1，仅有科室列表时）。
 * 选中后写入FilterUrl和SharePCache的provinceIndex、cityIndex、departmentIndex，再回调onFilterDone。
 */
public class DropMenuAdapter implements MenuAdapter {

	private Context context;
	private List<ProvinceBean> provinceList;
	/**
	 * Null when the four-argument constructor is used.
	 */
	private List<DepartmentBean> departmentList;
	/**
	 * Its length sets the number of menus and its entries are the titles shown before any pick.
	 */
	private String[] titles;
	private OnFilterDoneListener onFilterDoneListener;

	public DropMenuAdapter(Context context, List<ProvinceBean> provinceList, String[] titles,
			OnFilterDoneListener onFilterDoneListener) {
		// Use this form only with a single title, because every menu position other than 0 builds
		// its panel from the department list, which is null here.
		this(context, provinceList, null, titles, onFilterDoneListener);
	}

	public DropMenuAdapter(Context context, List<ProvinceBean> provinceList, List<DepartmentBean> departmentList,
			String[] titles, OnFilterDoneListener onFilterDoneListener) {
		this.context = context;
		this.provinceList = provinceList;
		this.departmentList = departmentList;
		this.titles = titles;
		this.onFilterDoneListener = onFilterDoneListener;
		// 初始标题对应第一项（全国/全部科室）
		SharePCache.saveIntCach("provinceIndex", 0);
		SharePCache.saveIntCach("cityIndex", 0);
		SharePCache.saveIntCach("departmentIndex", 0);
	}

	@Override
	public int getMenuCount() {
		return titles.length;
	}

	@Override
	public String getMenuTitle(int position) {
		return titles[position];
	}

	@Override
	public int getBottomMargin(int position) {
		// No panel gets a bottom margin.
		return 0;
	}

	@Override
	public View getView(int position, FrameLayout parentContainer) {
		// Every position other than 0 gets the department panel, so titles beyond two would each
		// show the same department list.
		if (position == 0) {
			return createCityView();
		}
		return createDepartmentView();
	}

	private ListView createList(List<String> names) {
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		// Single choice with the activated row layout keeps the tapped row highlighted.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_activated_1, names));
		return listView;
	}

	private View createCityView() {
		LinearLayout layout = new LinearLayout(context);
		List<String> provinceNames = new ArrayList<String>();
		for (ProvinceBean province : provinceList) {
			provinceNames.add(province.getProvinceName());
		}
		// This list backs the city column's ArrayAdapter, so clearing and refilling it and then
		// calling notifyDataSetChanged updates the column in place.
		final List<String> cityNames = new ArrayList<String>();
		final ListView provinceListView = createList(provinceNames);
		final ListView cityListView = createList(cityNames);
		// Overrides the white set in createList, so the province column stands out from the city
		// column.
		provinceListView.setBackgroundColor(Color.parseColor("#F2F2F2"));
		// A width of 0 with weight 1 on each column gives the two columns equal halves.
		layout.addView(provinceListView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		layout.addView(cityListView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProvinceBean province = provinceList.get(position);
				// Stored before the cities are filled in; the city column is empty until some
				// province is clicked, so a city click always finds this tag set.
				provinceListView.setTag(position);
				cityNames.clear();
				for (CityBean city : province.getCityBeanList()) {
					cityNames.add(city.getCityName());
				}
				// Clearing the choices keeps the highlight of the city row picked under the
				// previous province from carrying over to the new list.
				cityListView.clearChoices();
				((ArrayAdapter<?>) cityListView.getAdapter()).notifyDataSetChanged();
				// 没有下属城市的省份（如全国）直接选定
				if (cityNames.isEmpty()) {
					// For example, a province at position 0 with no cities saves provinceIndex 0
					// and cityIndex 0 and uses the province name as the title.
					onPicked(province.getProvinceName(), position, 0);
				}
			}
		});
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, city 2 under province 3 saves provinceIndex 3 and cityIndex 2 and
				// uses the city's name as the title.
				onPicked(cityNames.get(position), (Integer) provinceListView.getTag(), position);
			}
		});
		return layout;
	}

	private View createDepartmentView() {
		List<String> names = new ArrayList<String>();
		for (DepartmentBean department : departmentList) {
			names.add(department.getDepartmentName());
		}
		ListView listView = createList(names);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is saved before done runs, so the listener already sees it in
				// SharePCache.
				SharePCache.saveIntCach("departmentIndex", position);
				done(1, departmentList.get(position).getDepartmentName());
			}
		});
		return listView;
	}

	/**
	 * Both indexes are saved before notifying, so they always describe the same pick the listener
	 * receives.
	 */
	private void onPicked(String title, int provinceIndex, int cityIndex) {
		SharePCache.saveIntCach("provinceIndex", provinceIndex);
		SharePCache.saveIntCach("cityIndex", cityIndex);
		done(0, title);
	}

	private void done(int position, String title) {
		// The city panel passes 0 and the department panel passes 1, whatever menu position the
		// panel was built for.
		FilterUrl.instance().position = position;
		FilterUrl.instance().positionTitle = title;
		// The third argument is always an empty string.
		onFilterDoneListener.onFilterDone(position, title, "");
	}

}
