/*
 * Paged list of collected shops.
 */
package pts.LianShang.data;

import java.util.ArrayList;
import java.util.List;

public class ShopCollectListBean extends ListBean<ShopCollectListItemBean> {

	public List<PdcCollectListItemBean> getList_collectList() {
		// Builds a new list typed as the parent row class, so changes made to it do not reach the
		// stored list.
		return new ArrayList<PdcCollectListItemBean>(getList());
	}
}
