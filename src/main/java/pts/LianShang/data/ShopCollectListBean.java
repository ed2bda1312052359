package pts.LianShang.data;

import java.util.List;

public class ShopCollectListBean extends ListBean<ShopCollectListItemBean> {

	public List<ShopCollectListItemBean> getList_collectList() {
		return getList();
	}
}
