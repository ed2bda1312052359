/*
 * Feeds a ListView with city rows from a list of CityItemBean, showing the parent-city label only
 * on the first row of each run of rows that share a parent. The two-argument constructor supplies
 * the rows that getCount, getItem and getView read. The one-argument constructor instead loads a
 * string-array resource and builds a separate list of city and spell pairs sorted by spell. Row
 * views are recycled through a ViewHolder kept in each view's tag.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pts.LianShang.control.GetFirstSpell;
import pts.LianShang.data.CityItemBean;
import pts.LianShang.yjtgw1268.R;

public class CityListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Rows shown by the list; it stays null under the one-argument constructor, and getCount then
	 * reports 0.
	 */
	private List<CityItemBean> list_cityBeans;
	private WeakReference<Context> wr;
	private String[] array;
	/**
	 * City names from the resource array, each paired with its spell and sorted by spell; filled
	 * only by initValue.
	 */
	private List<CityItemValue> list_city;

	public class CityItemValue {
		public String spell = "";
		public String city = "";
	}

	private class ViewHolder {
		TextView tv_spell;
		TextView tv_city;
	}

	public CityListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		array = wr.get().getResources().getStringArray(R.array.citylist);
		initValue();
	}

	public CityListAdapter(Context context, List<CityItemBean> list_city) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		this.list_cityBeans = list_city;
	}

	/**
	 * Builds one CityItemValue per array entry, then sorts with String.compareTo, which orders by
	 * char values; Collections.sort is stable, so cities with equal spells keep their array order.
	 */
	private void initValue() {
		list_city = new ArrayList<CityItemValue>();
		for (int i = 0; i < array.length; i++) {
			String s = GetFirstSpell.getSpells(array[i]);
			CityItemValue cityItemValue = new CityItemValue();
			cityItemValue.city = array[i];
			cityItemValue.spell = s;
			list_city.add(cityItemValue);
		}
		Comparator<CityItemValue> comparator = new Comparator<CityItemValue>() {

			@Override
			public int compare(CityItemValue lhs, CityItemValue rhs) {
				return lhs.spell.compareTo(rhs.spell);
			}

		};
		Collections.sort(list_city, comparator);
	}

	@Override
	public int getCount() {
		return null != list_cityBeans ? list_cityBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_cityBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_listview_citylist,
					null);
			viewHolder = new ViewHolder();
			viewHolder.tv_city = (TextView) convertView
					.findViewById(R.id.tv_item_citylist_city);
			viewHolder.tv_spell = (TextView) convertView
					.findViewById(R.id.tv_item_citylist_spell);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CityItemBean bean = list_cityBeans.get(position);
		viewHolder.tv_spell.setText(bean.getParentCity());
		viewHolder.tv_city.setText(bean.getCity());

		// The label shows only when the parent city differs from the previous row's, so rows must
		// arrive grouped by parent: parents A, A, B show it at rows 0 and 2 and hide it at row 1.
		if (position > 0) {
			CityItemBean bean_pre = list_cityBeans.get(position - 1);
			if (bean_pre.getParentCity().contentEquals(bean.getParentCity())) {
				viewHolder.tv_spell.setVisibility(View.GONE);
			} else {
				viewHolder.tv_spell.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.tv_spell.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
