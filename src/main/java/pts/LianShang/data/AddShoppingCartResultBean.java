/*
 * Reply to adding a cart row, with the common status fields.
 */
package pts.LianShang.data;

/** id为新加的购物车行 */
public class AddShoppingCartResultBean extends ResultBean {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
