/*
 * Product line shared by the cart, order confirmation and order details, holding the img, name,
 * num and price strings. Three subclasses in this package extend it.
 */
package pts.LianShang.data;

/** 购物车、确认订单、订单中的商品行 */
public class PdcLineBean {

	private String img;
	private String name;
	private String num;
	private String price;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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
