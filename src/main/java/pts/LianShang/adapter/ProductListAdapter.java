/*
 * Binds product entries to recycled list rows showing image, name, price, a struck-through
 * original price, recent sales and popularity, with images fetched through the shared image loader
 * singleton. updata swaps in a new list, even an empty one, and addmore appends a page, and both
 * redraw via notifyDataSetChanged. release clears the list, the loader's memory cache and the
 * static record of URIs that have already faded in.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pts.LianShang.data.PdcListItemBean;
import pts.LianShang.yjtgw1268.R;

public class ProductListAdapter extends BaseAdapter {

	private WeakReference<Context> wr;

	private LayoutInflater inflater;

	/**
	 * Held by reference, so the list passed to a constructor or to updata is the one that addmore
	 * grows and release clears.
	 */
	private List<PdcListItemBean> list_pdcListItemBeans;

	private ImageLoader imageLoader;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ProductListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		// Starting with an empty list lets addmore append before any updata has run.
		list_pdcListItemBeans = new ArrayList<PdcListItemBean>();
		imageLoader = ImageLoader.getInstance();
	}

	public ProductListAdapter(Context context, List<PdcListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		list_pdcListItemBeans = list;
		imageLoader = ImageLoader.getInstance();
	}

	public int getCount() {
		return list_pdcListItemBeans != null ? list_pdcListItemBeans.size() : 0;
	}

	public Object getItem(int position) {
		return list_pdcListItemBeans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row stores its six views in a ViewHolder tag, so recycled rows skip the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_product_list,
					null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_product_list);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_title);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_price);
			viewHolder.tv_sale = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_shouchu);
			viewHolder.tv_moods = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_renqi);
			viewHolder.tv_price_yj = (TextView) convertView
					.findViewById(R.id.tv_item_product_list_price_yj);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PdcListItemBean pdcListItemBean = list_pdcListItemBeans.get(position);
		if (pdcListItemBean != null) {
			// Only a non-empty image URL is passed to the loader.
			if (!TextUtils.isEmpty(pdcListItemBean.getImg())) {
				imageLoader.displayImage(pdcListItemBean.getImg(),
						viewHolder.imageView, animateFirstListener);
			}
			viewHolder.tv_title.setText(pdcListItemBean.getName());
			// The price gets a yen sign and a space in front, e.g. 99.00 is shown as ￥ 99.00.
			viewHolder.tv_price.setText("￥ " + pdcListItemBean.getPrice());
			// Applied on every bind, so the original price renders struck through whichever row
			// view is reused.
			viewHolder.tv_price_yj.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			// Visibility is set on every branch because a recycled row may still show a previous
			// item's original price.
			if(!TextUtils.isEmpty(pdcListItemBean.getPrice_yj())){
				// Trimming first means " 0.00 " also counts as no original price; e.g. "0.00"
				// hides the view while "120.00" shows ￥ 120.00.
				if(!pdcListItemBean.getPrice_yj().trim().equals("0.00")){
					viewHolder.tv_price_yj.setVisibility(View.VISIBLE);
					viewHolder.tv_price_yj.setText("￥ " + pdcListItemBean.getPrice_yj());
				}else {
					// INVISIBLE keeps the view's space, so rows keep the same layout whether or
					// not an original price exists.
					viewHolder.tv_price_yj.setVisibility(View.INVISIBLE);
				}
			}else {
				viewHolder.tv_price_yj.setVisibility(View.INVISIBLE);
			}
			// Fixed labels go in front of the recent-sales and popularity values.
			viewHolder.tv_sale.setText("最近售出:" + pdcListItemBean.getShiyong());
			viewHolder.tv_moods.setText("人气:" + pdcListItemBean.getRenqi());
		}
		return convertView;
	}

	/**
	 * 更新
	 * 
	 * @param list
	 */
	public void updata(List<PdcListItemBean> list) {
		if (list != null) { // 空列表也替换，不留上次的结果
			list_pdcListItemBeans = null;
			list_pdcListItemBeans = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * 加载更多
	 * 
	 * @param list
	 */
	public void addmore(List<PdcListItemBean> list) {
		// A null or empty page is ignored, so nothing redraws when a load-more returns no items.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				list_pdcListItemBeans.add(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Emptying the record makes images fade in again the next time they load.
		AnimateFirstDisplayListener.displayedImages.clear();
		if (imageLoader != null) {
			// The loader is the shared singleton, so this clears its memory cache for every user
			// of it, not only this list.
			imageLoader.clearMemoryCache();
		}
		if (list_pdcListItemBeans != null) {
			list_pdcListItemBeans.clear();
		}
	}

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
		public TextView tv_price;
		public TextView tv_sale;
		public TextView tv_moods;
		public TextView tv_price_yj;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so one record serves all instances of this adapter and gains one entry per
		 * distinct URI until release.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a URI fades in over 300 ms and is recorded;
				// when the row scrolls back, the same URI shows without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
