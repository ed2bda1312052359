/*
 * One order row holding the id, price, num and status_id strings and an array of images. It has no
 * status fields of its own, because it sits inside MyOrderBean's list.
 */
package pts.LianShang.data;

/** img为商品图片 */
public class MyOrderListItemBean {

	private String id;
	private String price;
	private String num;
	private String status_id;
	/**
	 * The setter keeps the array reference it is given, without copying it.
	 */
	private String[] img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getStatus_id() {
		return status_id;
	}

	public void setStatus_id(String status_id) {
		this.status_id = status_id;
	}

	public String[] getImg() {
		return img;
	}

	public void setImg(String[] img) {
		this.img = img;
	}
}
