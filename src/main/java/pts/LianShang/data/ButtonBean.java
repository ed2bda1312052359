package pts.LianShang.data;

/**
 * A bottom tab of the main screen: its label and its type (home, option, partner, user, more).
 */
public class ButtonBean {

	private String name;
	private String type;

	public ButtonBean(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
