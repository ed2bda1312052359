package pts.LianShang.data;

/**
 * A price tier of a product: from {@code num} pieces, {@code price} per piece.
 */
public class PdcPCSItemBean {

	private String num;
	private String price;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
