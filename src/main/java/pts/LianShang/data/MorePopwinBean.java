package pts.LianShang.data;

/**
 * An entry of the "more" popup: its type id, icon and label.
 */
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
