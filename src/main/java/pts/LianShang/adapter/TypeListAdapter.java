/*
 * Lists category names with one TextView per row, inflating a row only when no recycled view is
 * given. release drops the list and notifies, which leaves the list view empty.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import pts.LianShang.data.PdcTypeItemBean;
import pts.LianShang.yjtgw1268.R;

// 分类列表适配器
public class TypeListAdapter extends BaseAdapter {

	private WeakReference<Context> wr;

	private LayoutInflater inflater;

	/**
	 * Category beans; may be null, which counts as empty.
	 */
	private List<PdcTypeItemBean> list_pdcTypeItemBeans;

	public TypeListAdapter(Context context, List<PdcTypeItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		list_pdcTypeItemBeans = list;
	}

	public int getCount() {
		return list_pdcTypeItemBeans != null ? list_pdcTypeItemBeans.size() : 0;
	}

	public Object getItem(int position) {
		return list_pdcTypeItemBeans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_type;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_type, null);
			tv_type = (TextView) convertView.findViewById(R.id.tv_item_type);
			// The tag holds the TextView itself, since it is the only child view needed.
			convertView.setTag(tv_type);
		} else {
			tv_type = (TextView) convertView.getTag();
		}
		tv_type.setText(list_pdcTypeItemBeans.get(position).getName());
		return convertView;
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// With the list null, getCount returns 0, so the redraw shows no rows and no getView call
		// touches the list.
		list_pdcTypeItemBeans = null;
		notifyDataSetChanged();
	}
}
