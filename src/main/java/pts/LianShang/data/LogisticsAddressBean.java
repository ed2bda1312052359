/*
 * Paged list of saved delivery addresses.
 */
package pts.LianShang.data;

import java.util.List;

public class LogisticsAddressBean extends ListBean<LogisticsAddressListItemBean> {

	/**
	 * Returns the same list object as getList, not a copy.
	 */
	public List<LogisticsAddressListItemBean> getList_itemBeans() {
		return getList();
	}
}
