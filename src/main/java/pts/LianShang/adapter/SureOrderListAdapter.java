/*
 * Shows the read-only product lines of an order being confirmed, with image, name, price with a ￥
 * prefix and quantity, using a ViewHolder in each row's tag. updata replaces the list and redraws,
 * and release empties the image loader's memory cache when the screen closes.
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
import java.util.List;

import pts.LianShang.data.SureOrderListItemBean;
import pts.LianShang.yjtgw1268.R;

/**
 * 确认订单的商品列表
 */
public class SureOrderListAdapter extends BaseAdapter {
	/**
	 * Weak reference read only once, to create the inflater.
	 */
	private WeakReference<Context> wr;
	private LayoutInflater inflater;
	private List<SureOrderListItemBean> list;
	private ImageLoader imageLoader;

	private class ViewHolder {
		ImageView image;
		TextView tv_title, tv_price, tv_number;
	}

	public SureOrderListAdapter(Context context, List<SureOrderListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		imageLoader = ImageLoader.getInstance();
		this.list = list;
	}

	@Override
	public int getCount() {
		// Null counts as empty, so updata(null) clears the list.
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
		// Recycled rows skip inflation and view lookups and reuse the holder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_sureorder, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image_item_sureorder);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_sureorder_title);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_item_sureorder_price);
			viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_item_sureorder_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SureOrderListItemBean bean = list.get(position);
		imageLoader.displayImage(bean.getImg(), viewHolder.image);
		viewHolder.tv_title.setText(bean.getName());
		// Price and number are shown as received: price "12.50" and num "3" display as ￥12.50 and
		// 数量:3.
		viewHolder.tv_price.setText("￥" + bean.getPrice());
		viewHolder.tv_number.setText("数量:" + bean.getNum());
		return convertView;
	}

	public void updata(List<SureOrderListItemBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 页面关闭时释放图片缓存
	 */
	public void release() {
		// ImageLoader.getInstance() is a single shared instance, so this empties cached images for
		// every screen that uses it, not only for this list.
		imageLoader.clearMemoryCache();
	}
}
