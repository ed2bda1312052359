/*
 * Shows a grid of collected product images, each square with a side of one third of the screen
 * width less a margin, and each with a delete button whose visibility is switched for all cells at
 * once. A tap on a cell's button reports that cell's position to the OnCollectListDeleteListener,
 * and delete removes the entry at a given position and redraws. updata replaces the list, addmore
 * appends to it, and release empties it together with the shared image loader's memory cache and
 * the fade-in record.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pts.LianShang.data.PdcCollectListItemBean;
import pts.LianShang.yjtgw1268.R;

public class PdcCollectGridAdapter extends BaseAdapter {

	/**
	 * Read in every getView, so changing it and calling notifyDataSetChanged shows or hides the
	 * button in every visible cell.
	 */
	private boolean isDelBtnVisible = false;

	private WeakReference<Context> wr;

	private LayoutInflater inflater;

	private ImageLoader imageLoader;

	private List<PdcCollectListItemBean> list_collect;

	private OnCollectListDeleteListener deleteListener;

	private DisplayMetrics displayMetrics;

	/**
	 * Screen width in pixels minus 40; each image's side is a third of it.
	 */
	private int dpwidth;
	
	private AnimateFirstDisplayListener animateFirstDisplayListener=new AnimateFirstDisplayListener();

	/**
	 * Leaves the list null, so the grid has no cells until updata supplies one.
	 */
	public PdcCollectGridAdapter(Context context) {
		imageLoader = ImageLoader.getInstance();
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Example: a 1080-pixel-wide screen gives 1040, and each image side becomes 1040 / 3 = 346
		// after integer division.
		dpwidth = displayMetrics.widthPixels - 40;
		if (context instanceof OnCollectListDeleteListener) {// 界面自身监听删除
			deleteListener = (OnCollectListDeleteListener) context;
		}
	}

	public PdcCollectGridAdapter(Context context,
			List<PdcCollectListItemBean> list,
			OnCollectListDeleteListener listener) {
		imageLoader = ImageLoader.getInstance();
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels - 40;
		// Kept by reference, so addmore, delete and release also change the caller's list.
		list_collect = list;
		deleteListener = listener;
	}

	@Override
	public int getCount() {
		return list_collect != null ? list_collect.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list_collect.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridview_shop_collect,
					null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image_item_shopcollect);
			viewHolder.btn_del = (Button) convertView
					.findViewById(R.id.btn_item_shopcollect);
			ViewGroup.LayoutParams params = viewHolder.imageView
					.getLayoutParams();
			// Equal width and height give square images; this is set only when a cell is inflated,
			// since a recycled cell keeps its params.
			params.width = dpwidth / 3;
			params.height = dpwidth / 3;
			viewHolder.imageView.setLayoutParams(params);
			// One listener per inflated button; it reads the position from the button's tag at
			// click time rather than capturing it, so recycling does not leave it stale.
			viewHolder.btn_del.setOnClickListener(new DeleteBtnOnClickListener());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (isDelBtnVisible) {
			viewHolder.btn_del.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space reserved, so cells do not shift
			// when the mode changes.
			viewHolder.btn_del.setVisibility(View.INVISIBLE);
		}
		// Set on every bind because a recycled button otherwise still carries the position of the
		// item it showed before.
		viewHolder.btn_del.setTag(R.integer.tag_pos, position);
		PdcCollectListItemBean pdcCollectListItemBean = list_collect
				.get(position);
		if (pdcCollectListItemBean != null) {
			imageLoader.displayImage(pdcCollectListItemBean.getImg(), viewHolder.imageView, animateFirstDisplayListener);
		}
		return convertView;
	}

	public void setDeleteBtnVisible() {
		isDelBtnVisible = true;
		notifyDataSetChanged();
	}

	public void setDeleteBtnInvisible() {
		isDelBtnVisible = false;
		notifyDataSetChanged();
	}

	/**
	 * 释放
	 */
	public void release() {
		AnimateFirstDisplayListener.displayedImages.clear();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
		}
		if (list_collect != null) {
			list_collect.clear();
		}
	}

	public void updata(List<PdcCollectListItemBean> list) {
		// Unlike addmore, a null list is accepted here; getCount then reports zero cells.
		list_collect = null;
		list_collect = list;
		notifyDataSetChanged();
	}

	public void addmore(List<PdcCollectListItemBean> list) {
		// Appends only to an existing list, so nothing is added while the grid has never been
		// given one.
		if (list != null && list.size() > 0 && list_collect != null) {
			for (int i = 0; i < list.size(); i++) {
				list_collect.add(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * pos must lie within the list; removal shifts later entries down by one, and the redraw
	 * re-tags every visible button with its new position.
	 */
	public void delete(int pos) {
		if (list_collect != null && list_collect.size() > 0) {
			list_collect.remove(pos);
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		public ImageView imageView;
		public Button btn_del;
	}

	private class DeleteBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Unboxes the Integer position stored by getView and hands it to the listener.
			deleteListener.onDelete((Integer) v.getTag(R.integer.tag_pos));
		}
	}

	public static interface OnCollectListDeleteListener {
		public void onDelete(int pos);
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Each adapter's nested listener class has its own static list, so this record is separate
		 * from the ones in the other adapters.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a URI fades in over 300 ms and is recorded;
				// a later load of the same URI appears at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
