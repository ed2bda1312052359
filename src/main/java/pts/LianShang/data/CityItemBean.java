package pts.LianShang.data;

/**
 * A city of the city picker, under its province ({@code parentCity}).
 */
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
