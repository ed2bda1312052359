/*
 * Builds popup menu rows, each a text view showing a bean's text with an icon drawn above it.
 * getView reuses the holder from a recycled view. It falls back to the launcher icon when the
 * bean's image id is 0, then sets text and icon on every bind.
 */
package pts.LianShang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pts.LianShang.data.MorePopwinBean;
import pts.LianShang.yjtgw1268.R;

public class MorePopwinAdepter extends BaseAdapter {
	private Context context;
	private List<MorePopwinBean> list;
	private LayoutInflater inflater;

	/**
	 * The list is held by reference and must not be null, since getCount calls size() on it.
	 */
	public MorePopwinAdepter(Context context, List<MorePopwinBean> list) {
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Silences lint's minimum-API check for the relative compound-drawable call below.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HodleView holder;
		if (convertView == null) {
			holder = new HodleView();
			convertView = inflater.inflate(R.layout.morepopwin_item, null);
			holder.btn1 = (TextView) convertView.findViewById(R.id.bt_morepopwin);

			convertView.setTag(holder);
		} else {
			holder = (HodleView) convertView.getTag();
		}
		Drawable dr;
		// 0 is never a valid resource id, so it marks a bean without an image.
		if(list.get(position).getImage()!=0){
			 dr = context.getResources().getDrawable(list.get(position).getImage());
		}else{
			 dr = context.getResources().getDrawable(R.drawable.ic_launcher);
		}
		holder.btn1.setText(list.get(position).getText());
			// Arguments are start, top, end and bottom, so the icon sits above the text at its
			// intrinsic size.
			holder.btn1.setCompoundDrawablesRelativeWithIntrinsicBounds(null, dr, null, null);
		return convertView;
	}

	class HodleView {
		private TextView btn1;

	}
}
