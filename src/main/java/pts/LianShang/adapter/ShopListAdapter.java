/*
 * Binds shop list rows from ShopListItemBean entries and reuses inflated rows through a ViewHolder
 * kept in each row's tag. Each bind loads the logo through the shared ImageLoader, picks a level
 * badge from the level code, and fills in name, industry and place. updata swaps in a new list and
 * redraws.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

import pts.LianShang.data.ShopListItemBean;
import pts.LianShang.yjtgw1268.R;

// 商铺列表适配器
public class ShopListAdapter extends BaseAdapter {

	/**
	 * Held weakly, and the constructor reads it only once, to build the inflater.
	 */
	private WeakReference<Context> wr;

	private LayoutInflater inflater;

	private List<ShopListItemBean> list_shopListItemBeans;

	private ImageLoader imageLoader;

	public ShopListAdapter(Context context, List<ShopListItemBean> list) {
		wr = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(wr.get());
		list_shopListItemBeans = list;
		imageLoader = ImageLoader.getInstance();
	}

	public int getCount() {
		// A null list counts as empty, which is how updata(null) clears the list.
		return list_shopListItemBeans != null ? list_shopListItemBeans.size() : 0;
	}

	public Object getItem(int position) {
		return list_shopListItemBeans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a freshly inflated row looks up its child views; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_shop, null);
			viewHolder = new ViewHolder();
			viewHolder.image_logo = (ImageView) convertView.findViewById(R.id.image_item_shop);
			viewHolder.image_level = (ImageView) convertView.findViewById(R.id.image_item_shop_level);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_shop_title);
			viewHolder.tv_industry = (TextView) convertView.findViewById(R.id.tv_item_shop_industry);
			viewHolder.tv_place = (TextView) convertView.findViewById(R.id.tv_item_shop_place);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ShopListItemBean bean = list_shopListItemBeans.get(position);
		imageLoader.displayImage(bean.getLogo(), viewHolder.image_logo);
		// 等级图标, 与商铺详情相同
		if (!TextUtils.isEmpty(bean.getLevel())) {
			viewHolder.image_level.setVisibility(View.VISIBLE);
			// When not empty, level must be a decimal integer string, since Integer.valueOf throws
			// NumberFormatException otherwise. Code 20 gives the diamond badge, 21 gives platinum,
			// and any other number, say 5, gives the gold badge.
			switch (Integer.valueOf(bean.getLevel())) {
			case 20:
				viewHolder.image_level.setImageResource(R.drawable.level_diamond);
				break;
			case 21:
				viewHolder.image_level.setImageResource(R.drawable.level_platinum);
				break;
			default:
				viewHolder.image_level.setImageResource(R.drawable.leve_gold);
				break;
			}
		} else {
			// INVISIBLE keeps the badge's space in the layout. Visibility is set in both branches
			// because a recycled row may carry the previous shop's state.
			viewHolder.image_level.setVisibility(View.INVISIBLE);
		}
		viewHolder.tv_title.setText(bean.getName());
		viewHolder.tv_industry.setText(bean.getIndustry());
		viewHolder.tv_place.setText(bean.getPlace());
		return convertView;
	}

	/**
	 * 更新, 无数据时清空列表
	 */
	public void updata(List<ShopListItemBean> list) {
		list_shopListItemBeans = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public ImageView image_logo;
		public ImageView image_level;
		public TextView tv_title;
		public TextView tv_industry;
		public TextView tv_place;
	}
}
