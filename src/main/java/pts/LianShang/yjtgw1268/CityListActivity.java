/*
 * City picker. onCreate reads every city from the local database, sorts them by the spelled
 * province and then the city, and shows them. The search button filters the full list by a
 * substring of the city name. Choosing "全部" or tapping a row returns the name and id with
 * RESULT_OK and closes the screen. list_shown mirrors what the adapter currently displays, so a
 * tap maps to the right city.
 */
package pts.LianShang.yjtgw1268;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pts.LianShang.adapter.CityListAdapter;
import pts.LianShang.control.GetFirstSpell;
import pts.LianShang.data.CityItemBean;
import pts.LianShang.database.CityDBAdapter;

/** 城市选择（商铺页 301）：按省分组、按拼音排序的城市，可按名称查找 */
public class CityListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View relative_title;
	private EditText edit_search;
	private ListView listView;
	/**
	 * Read once and never changed. Each search filters this full list, so a new search can widen
	 * the results again.
	 */
	private List<CityItemBean> list_all;
	/**
	 * Whatever the adapter currently displays, either the full list or the last search result.
	 */
	private List<CityItemBean> list_shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citylist);
		relative_title = findViewById(R.id.relative_citylist_title);
		findViewById(R.id.image_back).setOnClickListener(this);
		findViewById(R.id.btn_search_city).setOnClickListener(this);
		findViewById(R.id.btn_citylist_whole).setOnClickListener(this);
		edit_search = (EditText) findViewById(R.id.edit_search_city);
		listView = (ListView) findViewById(R.id.listview_citylist);
		listView.setOnItemClickListener(this);
		themeChange();
		list_all = readCities();
		showCities(list_all);
	}

	/** 地区表里的城市，挂在各自的省下，按省、城市的拼音排序 */
	private List<CityItemBean> readCities() {
		List<CityItemBean> list = new ArrayList<CityItemBean>();
		CityDBAdapter cityDBAdapter = new CityDBAdapter(this, "pts_lscy.db", "pts_city");
		cityDBAdapter.open();
		Cursor cursor = cityDBAdapter.selectCities();
		while (cursor.moveToNext()) {
			// Cursor columns 1, 2 and 4 feed the bean's constructor in that order, so reordering
			// the query's columns would mix up the fields.
			list.add(new CityItemBean(cursor.getString(1), cursor.getString(2), cursor.getString(4)));
		}
		// The cursor and database are closed before sorting, since all rows are already in memory.
		cursor.close();
		cityDBAdapter.close();
		Collections.sort(list, new Comparator<CityItemBean>() {
			@Override
			public int compare(CityItemBean lhs, CityItemBean rhs) {
				// The key is the province spelling, a space, then the city spelling, so cities
				// group under their province and sort within it. The space sorts below letters and
				// digits, so a province whose spelling is a prefix of another's stays ahead of it.
				return spell(lhs).compareTo(spell(rhs));
			}
		});
		return list;
	}

	private static String spell(CityItemBean bean) {
		return GetFirstSpell.getSpells(bean.getParentCity()) + " " + GetFirstSpell.getSpells(bean.getCity());
	}

	private void showCities(List<CityItemBean> list) {
		list_shown = list;
		listView.setAdapter(new CityListAdapter(this, list));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_search_city:
			// The text is trimmed, and an empty query matches every city because contains("") is
			// true, which restores the full list.
			String name = edit_search.getText().toString().trim();
			List<CityItemBean> found = new ArrayList<CityItemBean>();
			for (CityItemBean bean : list_all) {
				if (bean.getCity().contains(name)) {
					found.add(bean);
				}
			}
			showCities(found);
			break;
		case R.id.btn_citylist_whole:
			// The empty id is how the caller receives a choice with no specific city.
			choose("全部", "");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Indexes list_shown rather than list_all, because after a search the positions refer to
		// the filtered rows.
		CityItemBean bean = list_shown.get(position);
		choose(bean.getCity(), bean.getId());
	}

	private void choose(String city, String id) {
		Intent intent = new Intent();
		intent.putExtra("city", city);
		intent.putExtra("id", id);
		// The caller receives "city" and "id" extras in onActivityResult.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}
}
