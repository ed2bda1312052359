/*
 * One delivery option; SureOrderBean holds these in list_post. price and price_max stay as text,
 * so the caller has to parse them before comparing them with a goods total.
 */
package pts.LianShang.data;

/** 快递：price为运费，商品满price_max免运费 */
public class PostListItemBean {

	private String id;
	private String name;
	private String price;
	private String price_max;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice_max() {
		return price_max;
	}

	public void setPrice_max(String price_max) {
		this.price_max = price_max;
	}
}
