/*
 * Feeds a list view one text row per news type, showing each bean's name; rows are recycled
 * through a ViewHolder kept in the row's tag, and the backing list is set only by the two-argument
 * constructor and only read afterwards.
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

import pts.LianShang.data.NewsTypeItemBean;
import pts.LianShang.yjtgw1268.R;

public class NewsTypeListFirAdapter extends BaseAdapter {

	private WeakReference<Context> wr;

	private LayoutInflater inflater;

	private ArrayList<NewsTypeItemBean> list_newsType;

	public NewsTypeListFirAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
	}

	public NewsTypeListFirAdapter(Context context,
			ArrayList<NewsTypeItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		list_newsType = list;
	}

	public int getCount() {
		// A null list, as left by the one-argument constructor, shows as zero rows rather than
		// failing.
		return list_newsType != null ? list_newsType.size() : 0;
	}

	public Object getItem(int position) {
		return list_newsType.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row looks its title view up once and stores it as the tag, so recycled rows skip
		// findViewById on every scroll.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_listview_news_type_list_fir, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_new_typelist_fir);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NewsTypeItemBean itemBean = list_newsType.get(position);
		// A null entry leaves the row's text as it was.
		if (itemBean != null) {
			viewHolder.tv_title.setText(itemBean.getName());
		}
		return convertView;
	}

	private class ViewHolder {

		public TextView tv_title;

	}
}
