/*
 * Supplies a list of seven news rows, each inflated from one layout with its image sized from the
 * screen width. The constructor reads the display metrics once and keeps the pixel width. getView
 * inflates and sizes a row only when no recycled view is passed in. Otherwise it returns the
 * recycled view as it is.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import pts.LianShang.yjtgw1268.R;

public class HomeNewsListAdapter extends BaseAdapter {
	private WeakReference<Context> wr;
	private DisplayMetrics displayMetrics;
	private LayoutInflater inflater;
	/**
	 * Holds displayMetrics.widthPixels, so it is in pixels.
	 */
	private int dpwidth;

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title, tv_introduce, tv_time;
	}
	
	

	public HomeNewsListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) wr.get().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);

		dpwidth = displayMetrics.widthPixels;

		inflater = LayoutInflater.from(wr.get());
	}


	@Override
	public int getCount() {
		// The row count is fixed and does not depend on any data; getItem and getItemId just echo
		// the position.
		return 7;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sizing and holder setup happen only on a fresh inflation, and a recycled row keeps what
		// it got then.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_home_news, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview_listitem_home_news);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_listitme_home_news_title);
			viewHolder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_listitme_home_news_introduce);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_listitme_home_news_time);

			// This cast requires the image's parent in the layout to be a RelativeLayout. Width is
			// screen width minus 31 scaled pixels, divided by 3.5, and height keeps the 120/149
			// ratio. For example, 1080 px at scaledDensity 3 gives (1080-93)/3.5 = 282 wide and
			// 282*120/149 ≈ 227 high.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
			// 149 120
			params.width = (int) ((dpwidth - 31 * displayMetrics.scaledDensity) / 3.5);
			params.height = (int) ((dpwidth - 31 * displayMetrics.scaledDensity) / 3.5 * 120 / 149);
			viewHolder.imageView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		}

		return convertView;
	}

}
