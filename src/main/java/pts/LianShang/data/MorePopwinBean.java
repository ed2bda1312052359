/*
 * Immutable popup entry: an id, an int image value and a label, all fixed at construction.
 */
package pts.LianShang.data;

/** 更多弹出框的一项 */
public class MorePopwinBean {

	private String id;
	private int image;
	private String text;

	public MorePopwinBean(String id, int image, String text) {
		this.id = id;
		this.image = image;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public int getImage() {
		return image;
	}

	public String getText() {
		return text;
	}
}
