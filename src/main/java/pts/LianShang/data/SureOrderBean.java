/*
 * Order confirmation reply. The product lines come through ListBean's list, alongside price, post,
 * the delivery address split into four fields and the delivery options.
 */
package pts.LianShang.data;

import java.util.List;

/** 确认订单：price为商品总价，post为运费 */
public class SureOrderBean extends ListBean<SureOrderListItemBean> {

	private String price;
	private String post;
	/**
	 * address_id, address_name, address_tel and address_address flatten one address record into
	 * four separate fields.
	 */
	private String address_id;
	private String address_name;
	private String address_tel;
	private String address_address;
	/**
	 * Delivery choices, each with its own price and price_max; post holds the shipping figure sent
	 * with the reply.
	 */
	private List<PostListItemBean> list_post;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getAddress_name() {
		return address_name;
	}

	public void setAddress_name(String address_name) {
		this.address_name = address_name;
	}

	public String getAddress_tel() {
		return address_tel;
	}

	public void setAddress_tel(String address_tel) {
		this.address_tel = address_tel;
	}

	public String getAddress_address() {
		return address_address;
	}

	public void setAddress_address(String address_address) {
		this.address_address = address_address;
	}

	public List<PostListItemBean> getList_post() {
		return list_post;
	}

	public void setList_post(List<PostListItemBean> list_post) {
		this.list_post = list_post;
	}
}
