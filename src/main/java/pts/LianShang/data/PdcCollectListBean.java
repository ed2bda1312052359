/*
 * Paged list of collected products.
 */
package pts.LianShang.data;

import java.util.List;

public class PdcCollectListBean extends ListBean<PdcCollectListItemBean> {

	/**
	 * Returns the same list object as getList, not a copy.
	 */
	public List<PdcCollectListItemBean> getList_collectList() {
		return getList();
	}
}
