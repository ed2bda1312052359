package pts.LianShang.data;

/**
 * An about-us page (pages 1-4 of URL_ABOUT_US): its HTML content.
 */
public class AboutUsBean extends ResultBean {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
