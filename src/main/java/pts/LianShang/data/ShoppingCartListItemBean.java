/*
 * Cart row: the product line fields plus the cart row id, and a select flag that starts false.
 */
package pts.LianShang.data;

/** select：购物车界面中选中（非服务器数据） */
public class ShoppingCartListItemBean extends PdcLineBean {

	private String id;
	private boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
