/*
 * User profile reply: the name, company and tel strings, plus the common status fields.
 */
package pts.LianShang.data;

public class UserInfoBean extends ResultBean {

	private String name;
	private String company;
	private String tel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
