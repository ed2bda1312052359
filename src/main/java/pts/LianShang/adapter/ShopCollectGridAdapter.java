package pts.LianShang.adapter;

import android.content.Context;

import java.util.List;

import pts.LianShang.data.ShopCollectListItemBean;

/**
 * 商铺收藏宫格
 */
public class ShopCollectGridAdapter extends CollectGridAdapter<ShopCollectListItemBean> {

	public ShopCollectGridAdapter(Context context,
			List<ShopCollectListItemBean> list,
			OnCollectListDeleteListener listener) {
		super(context, list, listener);
	}

	@Override
	protected String getImageUrl(ShopCollectListItemBean item) {
		return item.getImg();
	}
}
