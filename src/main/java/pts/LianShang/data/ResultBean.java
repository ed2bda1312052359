/*
 * Base of the reply beans: the reply classes here inherit returns and message from it, directly or
 * through ListBean, AlipayOrderBean or LoginBean.
 */
package pts.LianShang.data;

/** 服务器的应答：returns为"0"时失败，message为原因 */
public class ResultBean {

	private String returns;
	private String message;

	public String getReturns() {
		return returns;
	}

	public void setReturns(String returns) {
		this.returns = returns;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
