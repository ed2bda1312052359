/*
 * One row of the address list. id, name, tel and address come from parsed data, and del holds
 * local UI state.
 */
package pts.LianShang.data;

/** del：选中待删除（非服务器数据） */
public class LogisticsAddressListItemBean {

	private String id;
	private String name;
	private String tel;
	private String address;
	/**
	 * Defaults to false, so every new or parsed row starts unmarked.
	 */
	private boolean del;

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

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}
}
