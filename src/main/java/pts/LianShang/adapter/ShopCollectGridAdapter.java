/*
 * Shop favourites grid that passes its context, items and delete listener straight to
 * PdcCollectGridAdapter and adds no behaviour of its own.
 */
package pts.LianShang.adapter;

import android.content.Context;

import java.util.List;

import pts.LianShang.data.PdcCollectListItemBean;

/**
 * 商铺收藏宫格
 */
public class ShopCollectGridAdapter extends PdcCollectGridAdapter {

	public ShopCollectGridAdapter(Context context,
			List<PdcCollectListItemBean> list,
			OnCollectListDeleteListener listener) {
		super(context, list, listener);
	}
}
