/*
 * Feeds a ListView with comments, each row showing a star rating, a name, a time and the comment
 * text. The list of beans is shared state: updata swaps it wholesale, addone puts a bean at the
 * front and addmore appends a batch. Each change calls notifyDataSetChanged so the list redraws.
 * Row views are recycled through a ViewHolder kept in each view's tag.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pts.LianShang.data.PdcCommentListItemBean;
import pts.LianShang.yjtgw1268.R;

public class CommentListAdapter extends BaseAdapter {
	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private List<PdcCommentListItemBean> list_commentItemBeans;
	private DisplayMetrics displayMetrics;
	private int dpwidth;

	private class ViewHolder {
		public RatingBar ratingBar;
		public TextView tv_name, tv_time, tv_content;
	}

	public CommentListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Screen width in pixels minus 20, read from the default display's metrics; both
		// constructors compute it the same way.
		dpwidth = displayMetrics.widthPixels - 20;
		
	}

	public CommentListAdapter(Context context, List<PdcCommentListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels - 20;
		this.list_commentItemBeans = list;
	}

	@Override
	public int getCount() {
		return null != list_commentItemBeans ? list_commentItemBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_commentItemBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_listview_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_item_comment);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_comment_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_item_comment_time);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_item_comment_content);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PdcCommentListItemBean bean = list_commentItemBeans.get(position);
		// A null bean writes nothing, so a recycled row keeps whatever an earlier item put into
		// it.
		if (bean != null) {
			// The stored number is halved for the bar, so 7 shows as 3.5 stars.
			viewHolder.ratingBar.setRating(Float.valueOf(bean.getNum()) / 2);
			viewHolder.tv_name.setText(bean.getName());
			viewHolder.tv_content.setText(bean.getPinglun());
			viewHolder.tv_time.setText(bean.getTime());
		}

		return convertView;
	}

	// 更新list的数据
	public void updata(List<PdcCommentListItemBean> list) {
		// Null or empty input is ignored and the current rows stay. Otherwise the caller's list
		// itself becomes the backing list, so later addone or addmore calls write into that same
		// list.
		if (list != null && list.size() > 0) {
			list_commentItemBeans = null;
			list_commentItemBeans = list;
			notifyDataSetChanged();
		}
	}

	// 添加评论
	public void addone(PdcCommentListItemBean bean) {
		if (bean != null) {
			if (list_commentItemBeans == null) {
				list_commentItemBeans = new ArrayList<PdcCommentListItemBean>();
			}
			// Index 0 puts the new comment above all existing ones.
			list_commentItemBeans.add(0, bean);
			notifyDataSetChanged();
		}
	}

	// 添加更多
	public void addmore(List<PdcCommentListItemBean> list) {
		// Appends in the given order after the existing rows, creating the backing list first if
		// none was set.
		if (list != null && list.size() > 0) {
			if (list_commentItemBeans == null) {
				list_commentItemBeans = new ArrayList<PdcCommentListItemBean>();
			}

			for (int i = 0; i < list.size(); i++) {
				list_commentItemBeans.add(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

}
