/*
 * Shows logistics addresses with a single-choice marker and removes the marked entry on request.
 * The list comes from the constructor, updataList or addMore. getView binds the name, phone,
 * address and marker icon, and stores each row's position on its marker button. A marker click
 * clears every bean's del flag except the clicked one and records that position in pos_del, which
 * del() then uses to remove that row.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pts.LianShang.data.LogisticsAddressListItemBean;
import pts.LianShang.yjtgw1268.R;

public class LogisticListAdapter extends BaseAdapter {
	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	/**
	 * -1 means no row is marked, and del() does nothing while it holds -1.
	 */
	private int pos_del = -1;

	private class ViewHolder {
		public ImageView btn_isDelete;
		public TextView tv_name, tv_address;
	}

	/**
	 * Null until a list is given; getCount treats null as empty.
	 */
	private List<LogisticsAddressListItemBean> list_address;

	public LogisticListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
	}

	public LogisticListAdapter(Context context, List<LogisticsAddressListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		// Stored by reference, so removals, additions and del flags change the caller's list too.
		this.list_address = list;
	}

	@Override
	public int getCount() {
		return list_address != null ? list_address.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_address.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_listview_logistics_manger, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_logistic_name);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_item_logistic_address);
			viewHolder.btn_isDelete = (ImageView) convertView.findViewById(R.id.btn_item_logistic_isdelete);
			// One listener per inflated row; it reads the position from the button's tag, so reuse
			// does not break it.
			viewHolder.btn_isDelete.setOnClickListener(new IsDeleteBtnOnClickListener());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Re-tagged on every bind so a recycled button reports its current position.
		viewHolder.btn_isDelete.setTag(R.integer.tag_pos, position);

		LogisticsAddressListItemBean bean = list_address.get(position);
		// A null bean skips all binding for this row.
		if (bean != null) {
			// A non-empty phone is appended after a full-width comma, e.g. name "A", tel "123"
			// gives "A，123".
			if (!TextUtils.isEmpty(bean.getTel())) {
				viewHolder.tv_name.setText(bean.getName() + "，" + bean.getTel());
			}else{
				viewHolder.tv_name.setText(bean.getName());
			}
			viewHolder.tv_address.setText(bean.getAddress());
			// The icon mirrors the bean's del flag, with choose_on for the marked row.
			if (!bean.isDel()) {
				viewHolder.btn_isDelete.setImageDrawable(wr.get().getResources().getDrawable(R.drawable.choose_off));
			} else {
				viewHolder.btn_isDelete.setImageDrawable(wr.get().getResources().getDrawable(R.drawable.choose_on));
			}
		}

		return convertView;
	}

	/**
	 * A null or empty list is ignored; otherwise the held list is replaced by the given reference.
	 */
	public void updataList(List<LogisticsAddressListItemBean> list) {
		if (list != null && list.size() > 0) {
			if (list_address == null) {
				list_address = new ArrayList<LogisticsAddressListItemBean>();
			}
			list_address = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends in order onto the held list, which may be the caller's own list.
	 */
	public void addMore(List<LogisticsAddressListItemBean> list) {
		if (list != null && list.size() > 0) {
			if (list_address == null) {
				list_address = new ArrayList<LogisticsAddressListItemBean>();
			}
			for (int i = 0; i < list.size(); i++) {
				list_address.add(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes the row whose marker was last chosen or set through setDelPos.
	 */
	public void del() {
		if (list_address != null && list_address.size() > 0 && pos_del != -1) {
			list_address.remove(pos_del);
			notifyDataSetChanged();
		}
	}

	/**
	 * Set by the marker click listener, or from outside.
	 */
	public void setDelPos(int pos) {
		pos_del = pos;
	}

	public int getDelPos() {
		return pos_del;
	}

	private class IsDeleteBtnOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the position that getView stored under the tag_pos key.
			int pos = (Integer) v.getTag(R.integer.tag_pos);
			// For example, clicking row 2 of 4 leaves the flags false, false, true, false and sets
			// pos_del to 2. A position at or past the list size changes nothing but still
			// refreshes.
			if (list_address != null && pos < list_address.size()) {
				for (int i = 0; i < list_address.size(); i++) {
					if (pos != i) {
						list_address.get(i).setDel(false);
					} else {
						list_address.get(i).setDel(true);
						setDelPos(pos);
					}
				}

			}
			notifyDataSetChanged();
		}

	}

}
