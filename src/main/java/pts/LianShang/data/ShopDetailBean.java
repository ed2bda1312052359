/*
 * Shop detail reply: name, logo, level, images, concent, the uname and utel pair, tel, net,
 * address and location_x/location_y, plus the common status. Every value is a string, or a string
 * array, stored as given.
 */
package pts.LianShang.data;

/** 店铺详情：concent为简介，img[1]为横幅 */
public class ShopDetailBean extends ResultBean {

	private String id;
	private String name;
	private String logo;
	private String level;
	/**
	 * Stored as given, so an array with fewer than two entries has no index 1, and a reader of
	 * index 1 must check the length first.
	 */
	private String[] img;
	private String concent;
	/**
	 * uname and utel form one name and phone pair that is separate from tel.
	 */
	private String uname;
	private String utel;
	private String tel;
	private String net;
	private String address;
	/**
	 * Coordinates are kept as strings, so they must be parsed before any numeric use.
	 */
	private String location_x;
	private String location_y;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String[] getImg() {
		return img;
	}

	public void setImg(String[] img) {
		this.img = img;
	}

	public String getConcent() {
		return concent;
	}

	public void setConcent(String concent) {
		this.concent = concent;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUtel() {
		return utel;
	}

	public void setUtel(String utel) {
		this.utel = utel;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getNet() {
		return net;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocation_x() {
		return location_x;
	}

	public void setLocation_x(String location_x) {
		this.location_x = location_x;
	}

	public String getLocation_y() {
		return location_y;
	}

	public void setLocation_y(String location_y) {
		this.location_y = location_y;
	}
}
