/*
 * Immutable pair of a position and the label given for it. Both are set only in the constructor.
 */
package pts.LianShang.data;

/** 服务器给的底部按钮名，positionID为0-4 */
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
