/*
 * Plain holder of five strings for one news list row. It has no status fields, because it sits
 * inside NewsListBean's list, and that list reply carries the status.
 */
package pts.LianShang.data;

public class NewsListItemBean {

	private String id;
	private String name;
	private String digest;
	private String photo;
	private String time;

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

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
