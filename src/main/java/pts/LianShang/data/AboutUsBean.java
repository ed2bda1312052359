/*
 * Server reply with the about page content plus the common status fields.
 */
package pts.LianShang.data;

/** 关于我们的一页，content为HTML */
public class AboutUsBean extends ResultBean {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
