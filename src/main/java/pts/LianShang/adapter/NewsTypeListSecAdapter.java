/*
 * Binds news summaries, each with a thumbnail, title, digest and time, to recycled list rows,
 * fetching thumbnails through the shared image loader singleton. The caller replaces the backing
 * list with updata or appends a page with addmore, and both call notifyDataSetChanged so the list
 * redraws; release empties the list and the loader's memory cache. The nested listener fades an
 * image in only the first time its URI finishes loading, tracked in a static list shared by every
 * instance of this adapter.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import pts.LianShang.data.NewsListItemBean;
import pts.LianShang.yjtgw1268.R;

public class NewsTypeListSecAdapter extends BaseAdapter {

	private WeakReference<Context> wr;

	private LayoutInflater inflater;

	/**
	 * Held by reference, not copied: the list given to a constructor or to updata is the same
	 * object that addmore appends to and release clears.
	 */
	private List<NewsListItemBean> list_newsListItemBeans;

	private ImageLoader imageLoader;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public NewsTypeListSecAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		// Starting with an empty list lets addmore append before any updata has run.
		list_newsListItemBeans = new ArrayList<NewsListItemBean>();
		imageLoader = ImageLoader.getInstance();
	}

	public NewsTypeListSecAdapter(Context context,
			List<NewsListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		list_newsListItemBeans = list;
		imageLoader = ImageLoader.getInstance();
	}

	public int getCount() {
		return list_newsListItemBeans != null ? list_newsListItemBeans.size()
				: 0;
	}

	public Object getItem(int position) {
		return list_newsListItemBeans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row stores its four views in a ViewHolder tag, so recycled rows reuse them without
		// lookups.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_listview_news_type_list_sec, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_news_typelist_sec);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_item_news_typelist_sec_1);
			viewHolder.tv_intro = (TextView) convertView
					.findViewById(R.id.tv_item_news_typelist_sec_2);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_item_news_typelist_sec_3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NewsListItemBean newsListItemBean = list_newsListItemBeans.get(position);
		if (newsListItemBean != null) {
			// A null or empty photo URL skips the loader and goes to the clearing branch instead.
			if (!TextUtils.isEmpty(newsListItemBean.getPhoto())) {
				imageLoader.displayImage(newsListItemBean.getPhoto(),
						viewHolder.imageView, animateFirstListener);
			} else {// 无图：清掉复用行的旧图
				// Cancelling the pending task stops an image still loading for the row's previous
				// item from landing here after the view is blanked.
				imageLoader.cancelDisplayTask(viewHolder.imageView);
				viewHolder.imageView.setImageDrawable(null);
			}
			viewHolder.tv_title.setText(newsListItemBean.getName());
			viewHolder.tv_intro.setText(newsListItemBean.getDigest());
			viewHolder.tv_time.setText(newsListItemBean.getTime());
		}
		return convertView;
	}

	/**
	 * 更新数据
	 * 
	 * @param list
	 */
	public void updata(List<NewsListItemBean> list) {
		// A null or empty list is ignored, so the rows shown before stay on screen, for example
		// when a refresh returns no items.
		if (list != null && list.size() > 0) {
			list_newsListItemBeans = null;
			list_newsListItemBeans = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * 加载更多
	 * 
	 * @param list
	 */
	public void addmore(List<NewsListItemBean> list) {
		if (list != null && list.size() > 0) {
			// New items go after the current last row, in the order given.
			for (int i = 0; i < list.size(); i++) {
				list_newsListItemBeans.add(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Emptying the record makes every image fade in again the next time it loads.
		AnimateFirstDisplayListener.displayedImages.clear();
		if (imageLoader != null) {
			// The loader is the shared singleton, so this empties its memory cache for every user
			// of it, not only this list.
			imageLoader.clearMemoryCache();
		}
		if (list_newsListItemBeans != null) {
			list_newsListItemBeans.clear();
		}
	}

	private class ViewHolder {

		public ImageView imageView;

		public TextView tv_title;

		public TextView tv_intro;

		public TextView tv_time;

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so one record serves all instances of this adapter; it gains one entry per
		 * distinct URI until release clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Nothing is animated when no bitmap arrived.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a URI fades in over 300 ms and is recorded;
				// a later load of the same URI, as when the row scrolls back, appears without the
				// fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
