/*
 * One price tier row: num and price as text, with no parsing or checks.
 */
package pts.LianShang.data;

/** 阶梯价：num件起每件price */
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
