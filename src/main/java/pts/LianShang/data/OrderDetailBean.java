/*
 * Details of one order: the payment fields inherited from AlipayOrderBean, then id, status,
 * contact, tel, address, code, time, post and the product lines. The common status fields come
 * through AlipayOrderBean from ResultBean.
 */
package pts.LianShang.data;

import java.util.List;

/** 订单详情，post为运费 */
public class OrderDetailBean extends AlipayOrderBean {

	private String id;
	private String status;
	private String contact;
	private String tel;
	private String address;
	private String code;
	private String time;
	private String post;
	/**
	 * Unlike SureOrderBean, this class is not a ListBean, so the product lines live in its own
	 * field and its getList hides nothing. The rows are plain PdcLineBean fields, with no id per
	 * row.
	 */
	private List<OrderDetailPdcItemBean> list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public List<OrderDetailPdcItemBean> getList() {
		return list;
	}

	public void setList(List<OrderDetailPdcItemBean> list) {
		this.list = list;
	}
}
