/*
 * Immutable city row holding an id, a name and a province name. All three are fixed in the
 * constructor, and the class has no setters.
 */
package pts.LianShang.data;

/** 城市，parentCity为所属省 */
public class CityItemBean {

	private String id;
	private String city;
	private String parentCity;

	public CityItemBean(String id, String city, String parentCity) {
		this.id = id;
		this.city = city;
		this.parentCity = parentCity;
	}

	public String getId() {
		return id;
	}

	public String getCity() {
		return city;
	}

	public String getParentCity() {
		return parentCity;
	}
}
