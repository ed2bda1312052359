/*
 * Holds one delivery address as the server returns it: contact name and tel, the sheng, city and
 * quyu ids, the street address, code and the common status fields. Every setter stores its string
 * as given and checks nothing.
 */
package pts.LianShang.data;

/** sheng、city、quyu为地区id */
public class LogisticsAddressDetailBean extends ResultBean {

	private String name;
	private String tel;
	private String sheng;
	private String city;
	private String quyu;
	private String address;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSheng() {
		return sheng;
	}

	public void setSheng(String sheng) {
		this.sheng = sheng;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getQuyu() {
		return quyu;
	}

	public void setQuyu(String quyu) {
		this.quyu = quyu;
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
}
