/*
 * Holds the payment fields of a server reply on top of the common status. Both AddOrderBean and
 * OrderDetailBean extend it, so both order replies carry the same payment data.
 */
package pts.LianShang.data;

/** 支付宝支付所需：type为支付方式，partner_rsa为加盐的私钥 */
public class AlipayOrderBean extends ResultBean {

	private String type;
	/**
	 * Kept as the text the server sent, because nothing in this class parses it into a number.
	 */
	private String price;
	private String partner;
	private String body;
	private String alipay_pid;
	private String partner_rsa;
	private String http_return;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getAlipay_pid() {
		return alipay_pid;
	}

	public void setAlipay_pid(String alipay_pid) {
		this.alipay_pid = alipay_pid;
	}

	public String getPartner_rsa() {
		return partner_rsa;
	}

	public void setPartner_rsa(String partner_rsa) {
		this.partner_rsa = partner_rsa;
	}

	public String getHttp_return() {
		return http_return;
	}

	public void setHttp_return(String http_return) {
		this.http_return = http_return;
	}
}
