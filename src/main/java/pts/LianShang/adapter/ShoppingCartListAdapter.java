/*
 * Shows shopping cart rows and keeps the cart activity's totals in step with them. Every change to
 * the list, to a row's selection or to a quantity goes through changed(), which redraws the list
 * and hands the whole list to the activity's alterHappen. Quantity labels pass clicks to the
 * activity, with the item id and row position in their tags, while the select icon toggles the
 * row's selected flag here.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import pts.LianShang.data.ShoppingCartListItemBean;
import pts.LianShang.yjtgw1268.MemberShoppingCartActivity;
import pts.LianShang.yjtgw1268.R;

/**
 * 购物车列表
 */
public class ShoppingCartListAdapter extends BaseAdapter {

	/**
	 * 选择或数量发生变化时通知，以便重新计算总额
	 */
	public interface OnAlterHappenListener {
		void alterHappen(List<ShoppingCartListItemBean> list);
	}

	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private List<ShoppingCartListItemBean> list;
	/**
	 * Receives alterHappen calls and clicks on the quantity labels.
	 */
	private MemberShoppingCartActivity activity;
	private ImageLoader imageLoader;

	private class ViewHolder {
		ImageView image, btn_select;
		TextView tv_title, tv_price, tv_number;
	}

	public ShoppingCartListAdapter(Context context, List<ShoppingCartListItemBean> list,
			MemberShoppingCartActivity activity) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		imageLoader = ImageLoader.getInstance();
		this.list = list;
		this.activity = activity;
		// alterHappen runs before the constructor returns, so the activity computes totals for the
		// initial list during construction.
		changed();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_shopping_cart, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image_item_shopping_cart);
			viewHolder.btn_select = (ImageView) convertView.findViewById(R.id.btn_item_shopping_cart);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_shopping_cart_title);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_item_shopping_cart_price);
			viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_item_shopping_cart_number);
			// Listeners are attached once per inflated row; the position tags set below tell them
			// which row a recycled view currently shows.
			viewHolder.tv_number.setOnClickListener(activity);
			viewHolder.btn_select.setOnClickListener(new SelectOnClickListener());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ShoppingCartListItemBean bean = list.get(position);
		imageLoader.displayImage(bean.getImg(), viewHolder.image);
		viewHolder.tv_title.setText(bean.getName());
		viewHolder.tv_price.setText("￥" + bean.getPrice());
		viewHolder.tv_number.setText("数量:" + bean.getNum());
		// setTag with a key needs an app resource id, hence the string and integer resource ids
		// used as keys. The activity reads the item id and position back from them.
		viewHolder.tv_number.setTag(R.string.tag_id, bean.getId());
		viewHolder.tv_number.setTag(R.integer.tag_pos, position);
		viewHolder.btn_select.setTag(R.integer.tag_pos, position);
		viewHolder.btn_select.setImageResource(bean.isSelect() ? R.drawable.choose_on : R.drawable.choose_off);
		return convertView;
	}

	public List<ShoppingCartListItemBean> getListContent() {
		return list;
	}

	public void updata(List<ShoppingCartListItemBean> list) {
		this.list = list;
		changed();
	}

	/**
	 * 修改某一行的数量
	 */
	public void alter(int pos, String num) {
		// Out-of-range positions are ignored: with three rows, alter(3, "2") changes nothing and
		// fires no notification.
		if (list != null && pos < list.size()) {
			list.get(pos).setNum(num);
			changed();
		}
	}

	/**
	 * 删除选中的行
	 */
	public void delete() {
		if (list != null) {
			// Iterator.remove is used because removing from the list inside a for-each loop would
			// throw ConcurrentModificationException.
			Iterator<ShoppingCartListItemBean> iterator = list.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().isSelect()) {
					iterator.remove();
				}
			}
			// Fires even when nothing was selected, so totals are recomputed either way.
			changed();
		}
	}

	private void changed() {
		notifyDataSetChanged();
		// A null list still redraws as empty, but the activity is not notified.
		if (list != null) {
			activity.alterHappen(list);
		}
	}

	private class SelectOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The position comes from the tag written in getView, so it matches the row this
			// recycled icon currently shows.
			ShoppingCartListItemBean bean = list.get((Integer) v.getTag(R.integer.tag_pos));
			bean.setSelect(!bean.isSelect());
			changed();
		}
	}
}
