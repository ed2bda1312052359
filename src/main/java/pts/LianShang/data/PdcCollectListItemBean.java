/*
 * Plain holder for one collected product's id and image value; both fields stay null until their
 * setters are called.
 */
package pts.LianShang.data;

public class PdcCollectListItemBean {

	private String id;
	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
