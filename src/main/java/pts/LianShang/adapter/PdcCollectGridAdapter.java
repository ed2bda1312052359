package pts.LianShang.adapter;

import android.content.Context;

import java.util.List;

import pts.LianShang.data.PdcCollectListItemBean;

public class PdcCollectGridAdapter extends CollectGridAdapter<PdcCollectListItemBean> {

	public PdcCollectGridAdapter(Context context) {
		super(context);
	}

	public PdcCollectGridAdapter(Context context,
			List<PdcCollectListItemBean> list,
			OnCollectListDeleteListener listener) {
		super(context, list, listener);
	}

	@Override
	protected String getImageUrl(PdcCollectListItemBean item) {
		return item.getImg();
	}
}
