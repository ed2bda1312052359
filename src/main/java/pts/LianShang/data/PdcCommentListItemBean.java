package pts.LianShang.data;

/**
 * A comment on a product: a comment with a rating ({@code num}, 0-10).
 */
public class PdcCommentListItemBean extends NewsCommentListItemBean {

	private String num;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
