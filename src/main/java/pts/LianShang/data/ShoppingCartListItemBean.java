package pts.LianShang.data;

/**
 * A line of the member's cart; {@code select} marks it chosen on the cart screen (not from the server).
 */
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
