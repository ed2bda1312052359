/*
 * Product comment row: NewsCommentListItemBean's name, pinglun and time, plus num.
 */
package pts.LianShang.data;

/** num为评分（0-10） */
public class PdcCommentListItemBean extends NewsCommentListItemBean {

	private String num;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
