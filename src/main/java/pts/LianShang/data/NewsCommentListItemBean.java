/*
 * One comment row made of the name, pinglun and time strings. PdcCommentListItemBean extends it by
 * adding num.
 */
package pts.LianShang.data;

public class NewsCommentListItemBean {

	private String name;
	private String pinglun;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinglun() {
		return pinglun;
	}

	public void setPinglun(String pinglun) {
		this.pinglun = pinglun;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
