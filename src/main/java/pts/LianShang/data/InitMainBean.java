package pts.LianShang.data;

/**
 * A tab name from the server's navigation answer: position 0-4 and its label.
 */
public class InitMainBean {

	private String positionID;
	private String value;

	public InitMainBean(String positionID, String value) {
		this.positionID = positionID;
		this.value = value;
	}

	public String getPositionID() {
		return positionID;
	}

	public String getValue() {
		return value;
	}
}
