package pts.LianShang.data;

/**
 * The answer to adding a line to the cart; {@code id} is the new cart line's id.
 */
public class AddShoppingCartResultBean extends ResultBean {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
