/*
 * One shop row holding string fields stored as sent. It shares id, logo, level, name and
 * location_x/location_y with ShopDetailBean and adds industry, place and nearme_amounts. It has no
 * status fields, because it sits inside ShopListBean's list.
 */
package pts.LianShang.data;

/** 店铺列表（也用于附近）的一项 */
public class ShopListItemBean {

	private String id;
	private String logo;
	private String level;
	private String name;
	private String industry;
	private String place;
	/**
	 * Both coordinates are text, so a distance or map use has to parse them first.
	 */
	private String location_x;
	private String location_y;
	private String nearme_amounts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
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

	public String getNearme_amounts() {
		return nearme_amounts;
	}

	public void setNearme_amounts(String nearme_amounts) {
		this.nearme_amounts = nearme_amounts;
	}
}
