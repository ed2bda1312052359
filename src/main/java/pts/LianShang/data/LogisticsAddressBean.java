package pts.LianShang.data;

import java.util.List;

/**
 * The member's delivery addresses.
 */
public class LogisticsAddressBean extends ListBean<LogisticsAddressListItemBean> {

	public List<LogisticsAddressListItemBean> getList_itemBeans() {
		return getList();
	}
}
