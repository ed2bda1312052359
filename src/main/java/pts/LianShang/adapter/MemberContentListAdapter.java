/*
 * Feeds a ListView with a fixed set of icon-and-title rows taken from two resource arrays, which
 * the constructor reads once, and reuses row views through a ViewHolder kept in each view's tag.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import pts.LianShang.yjtgw1268.R;

public class MemberContentListAdapter extends BaseAdapter {
	private WeakReference<Context> wr;
	private TypedArray array_imgs;
	private TypedArray array_title;
	private LayoutInflater inflater;

	private class ViewHolder {
		public ImageView imageView;
		public TextView tv_title;
	}

	public MemberContentListAdapter(Context context) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());

		array_imgs = wr.get().getResources().obtainTypedArray(R.array.array_member_content_image);
		array_title = wr.get().getResources().obtainTypedArray(R.array.array_member_content_title);
	}

	@Override
	public int getCount() {
		// The count comes from the image array alone; the title array is read at the same
		// positions, so it needs at least as many entries.
		return array_imgs.length();
	}

	@Override
	public Object getItem(int position) {
		// The item is just its position, boxed as an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_listview_member_content, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_item_member_content);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_member_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both arrays are indexed by the row position, so the image and the title at index i form
		// one row.
		viewHolder.imageView.setImageDrawable(array_imgs.getDrawable(position));
		viewHolder.tv_title.setText(array_title.getString(position));

		return convertView;
	}

}
